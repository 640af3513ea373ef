package com.lorrelix.baselibrary.cache;

import android.content.Context;

import androidx.annotation.Nullable;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** An Rx observer of a request named by its key: subclasses take its value and its error. */
public class CacheObserver<T> implements Observer<T> {
    protected final Context context;
    protected final String key;

    public CacheObserver(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(@Nullable T t) {
    }

    @Override
    public void onError(@Nullable Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
