/*
 * Builds the list of skins shown on the my-skin screen once, when the view model is created. It
 * merges downloaded and local skins into one user group, moves in system skins whose name contains
 * new_design, sorts the group newest first, and brackets it with two marker Skin entries. The
 * default skin, the remaining system skins and any substitute skin follow, in an order that
 * depends on SkinHelper.isDefaultSkinLast.
 */
package com.lorrelix.fragment.skin

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.DimenUtils
import com.lorrelix.baselibrary.utils.FileUtils
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.softkeyboard.skin.Skin
import com.lorrelix.softkeyboard.skin.SkinHelper
import com.lorrelix.softkeyboard.skin.SkinManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MySkinModel : ViewModel() {
    /**
     * Starts as an empty list, so observers see an empty list until the background build posts its
     * result.
     */
    val skins: MutableLiveData<List<Skin>> = MutableLiveData(ArrayList())

    init {
        // The list is built on the IO dispatcher. If building it throws, the error is logged and
        // skins falls back to a list holding only the default skin.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                skins.postValue(buildSkinList())
            } catch (e: Exception) {
                Log.e("MySkinModel", "Failed to build skin list", e)
                skins.postValue(listOf(SkinManager.defaultSkin))
            }
        }
    }

    private fun buildSkinList(): List<Skin> {
        // getDownloadSkins returns a mutable list, which is extended in place to become the whole
        // user group.
        val downloadSkinList = SkinManager.getDownloadSkins(
            BaseApp.appContext
        )
        val localSkinList = SkinManager.getLocalSkins(
            BaseApp.appContext, FileUtils.getSkinDir(
                BaseApp.appContext
            )
        )
        downloadSkinList.addAll(localSkinList)
        val systemSkinList = SkinManager.getSystemSkins(
            BaseApp.appContext
        )
        //兼容旧的新设计皮肤，使排列不那么难看
        run {
            // Walking backwards keeps removeAt from shifting entries not yet visited; the moved
            // skins are appended in reverse order, which the sort below then reorders.
            var i = systemSkinList.size - 1
            while (i >= 0) {
                val skin = systemSkinList[i]
                if (skin.name.contains("new_design")) {
                    systemSkinList.removeAt(i)
                    downloadSkinList.add(skin)
                }
                i--
            }
        }


        // Newest publish_time first: a skin with a larger time sorts earlier. Ties keep their
        // current order, because sortWith is stable.
        downloadSkinList.sortWith { it, t -> if (t!!.publish_time > it!!.publish_time) 1 else if (t.publish_time < it.publish_time) -1 else 0 }
        //添加我制作和我下载的皮肤
        val skinList: MutableList<Skin> = ArrayList()
        // The marker entries, whose author is selfDesign and whose names come from string
        // resources, are added only when the group is non-empty, so an empty group adds no
        // markers.
        if (downloadSkinList.size > 0) {
            val skin = Skin()
            skin.author = "selfDesign"
            skin.name = DimenUtils.getString(R.string.my_skin_i_make)
            skinList.add(skin)
            skinList.addAll(downloadSkinList)
            val downloadSkin = Skin()
            downloadSkin.author = "selfDesign"
            downloadSkin.name = DimenUtils.getString(R.string.my_skin_download)
            skinList.add(downloadSkin)
        }
        //添加默认皮肤
        if (!SkinHelper.isDefaultSkinLast()) {
            val defaultSkin = SkinManager.defaultSkin
            skinList.add(defaultSkin)
        }
        //添加首发皮肤
        skinList.addAll(systemSkinList)
        //判断是否默认皮肤被设为代替主题
        if (!TextUtils.isEmpty(SkinManager.substituteSkinName)) {
            // Only the names pic1, pic2 and default have an effect; any other non-empty name adds
            // nothing.
            if ("pic1" == SkinManager.substituteSkinName) {
                val pic1Skin = SkinManager.Pic1
                skinList.add(pic1Skin)
            } else if ("pic2" == SkinManager.substituteSkinName) {
                val pic2Skin = SkinManager.Pic2
                skinList.add(pic2Skin)
            }
            if (SkinHelper.isDefaultSkinLast() && "default" == SkinManager.substituteSkinName) {
                //将默认主题添加到末尾
                val defaultSkin = SkinManager.defaultSkin
                skinList.add(defaultSkin)
            }
        }
        return skinList
    }
}
