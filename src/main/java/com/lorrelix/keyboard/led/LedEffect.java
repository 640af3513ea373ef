package com.lorrelix.keyboard.led;

/** The light effect of the current skin, taken again after it was edited. */
public class LedEffect {
    public static void refresh() {
        LedController.instance.reset();
    }
}
