/*
 * Collects Rx subscriptions in one shared static CompositeDisposable, so clear() can dispose them
 * all at once and dispose() can end one and drop it from the set.
 */
package com.lorrelix.baselibrary.utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/** Keeps the running Rx subscriptions so they can be disposed together. */
public class RxUtils {
    private static CompositeDisposable disposables = new CompositeDisposable();

    public static void add(Disposable disposable) {
        if (disposable != null) {
            // A disposed composite disposes anything added to it at once, so a fresh one takes its
            // place before the add.
            if (disposables.isDisposed()) {
                disposables = new CompositeDisposable();
            }
            disposables.add(disposable);
        }
    }

    public static void addDisposable(Disposable disposable) {
        add(disposable);
    }

    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (disposable != null) {
            disposables.delete(disposable);
        }
    }

    public static void clear() {
        disposables.clear();
    }
}
