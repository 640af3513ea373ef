package com.lorrelix.expressmaker

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File

/**
 * The pictures of each maker page, in ExpressMkrHelper.getTitleList()'s order: the part's
 * emoji-<part>-N.png by N from high to low (the font page has none). The pages reorder and delete
 * in these lists themselves.
 */
class ExpressEditModel : ViewModel() {

    val lists: LiveData<List<List<String>>> = MutableLiveData(ExpressMkrHelper.getTitleList().map { pictures(it) })

    private fun pictures(title: String): List<String> {
        val part = File(ExpressMkrHelper.dataDir(), File(title).nameWithoutExtension)
        return part.listFiles().orEmpty()
            .sortedByDescending { it.name.substringAfterLast('-').substringBefore('.').toLong() }
            .mapTo(ArrayList()) { it.absolutePath }
    }
}
