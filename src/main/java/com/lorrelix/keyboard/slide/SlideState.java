package com.lorrelix.keyboard.slide;

/**
 * Whether a glide across the keys is under way.
 */
public class SlideState {
    public static volatile boolean isSliding;
}
