package com.lorrelix.softkeyboard.skin;

/**
 * One state of a skin icon: the view states it is drawn for, its file name in the skin folder,
 * and what is drawn when the skin has no such file (a drawable resource id or a Drawable).
 */
public class StateIcon<T> {
    final int[] states;
    final String name;
    final T fallback;

    public StateIcon(int[] states, String name, T fallback) {
        this.states = states;
        this.name = name;
        this.fallback = fallback;
    }
}
