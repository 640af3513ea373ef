/*
 * Receives the feedback upload response and discards its body, any error and completion alike.
 */
package com.lorrelix.setting

import io.reactivex.observers.DisposableObserver
import okhttp3.ResponseBody

internal class FeedbackObserver : DisposableObserver<ResponseBody>() {
    override fun onNext(entity: ResponseBody) {
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }
}
