package com.lorrelix.softkeyboard.skin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * How keys move when pressed, read from an effect's keyAnimator.json: the scale a pressed key
 * grows to and how long it takes. The scales worked out per key while drawing are kept apart and
 * dropped by clearData.
 */
public class KeyAnimator implements Serializable {
    public float scale = 1f;
    public long duration;
    private transient Map<String, Float> keyScales = new HashMap<>();

    public void clearData() {
        if (keyScales != null) {
            keyScales.clear();
        }
    }
}
