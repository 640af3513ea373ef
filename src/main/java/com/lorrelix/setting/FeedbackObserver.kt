package com.lorrelix.setting

import io.reactivex.observers.d_2
import okhttp3.a0_2

/**
 * Every callback is empty, so responses and errors are silently dropped.
 */
internal class FeedbackObserver : d_2<a0_2>() {
    override fun onNext(entity: a0_2) {
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }
}
