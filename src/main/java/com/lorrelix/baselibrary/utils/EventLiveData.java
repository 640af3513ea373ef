/*
 * A MutableLiveData that delivers each set value to each observer once: setValue bumps a version,
 * and each wrapped observer remembers the last version it passed on.
 */
package com.lorrelix.baselibrary.utils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/** A LiveData for one-off events: each value set reaches the observers once, not again on re-subscribe. */
public class EventLiveData<T> extends MutableLiveData<T> {
    private boolean pending;
    private int version;

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        // When a value is pending at subscription, starting one version behind lets this observer
        // still receive it; otherwise the current value is skipped.
        final int[] seen = {pending ? version - 1 : version};
        super.observe(owner, value -> {
            if (seen[0] != version) {
                seen[0] = version;
                pending = false;
                observer.onChanged(value);
            }
        });
    }

    @Override
    public void setValue(T value) {
        pending = true;
        version++;
        super.setValue(value);
    }
}
