/*
 * Handler bound to a looper that holds its owner only through a weak reference, so getOwner
 * returns null once the owner has been collected.
 */
package com.lorrelix.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * 释放 Handler 所在的 Activity
 */

public class WeakHandler<T> extends Handler {

    private final WeakReference<T> mOwner;

    public WeakHandler(@NonNull final T owner) {
        // Uses the calling thread's looper.
        this(owner, Looper.myLooper());
    }

    public WeakHandler(@NonNull final T owner, final Looper looper) {
        super(looper);
        mOwner = new WeakReference<T>(owner);
    }

    @Nullable
    public T getOwner() {
        return mOwner.get();
    }
}
