package com.lorrelix.baselibrary.base;

import com.lorrelix.util.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Rx Observer whose callbacks do nothing unless overridden; errors go to the log.
 */
public class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Logger.debug("BaseObserver", e == null ? "error" : String.valueOf(e.getMessage()));
    }

    @Override
    public void onComplete() {
    }
}
