package com.lorrelix.quicktext

import com.lorrelix.api.model.QuickTextBean
import io.reactivex.Observable

/** The quick-text panel's tabs beyond the clipboard and quick-text pages: none are kept on this device. */
class QuickRepository {
    fun observeQuickTexts(): Observable<List<QuickTextBean>> = Observable.just(emptyList())
}
