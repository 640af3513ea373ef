package com.lorrelix.hand;

import com.lorrelix.keyboard.config.KeyboardConfig;

import java.util.ArrayList;
import java.util.List;

/** Handwriting input: the keyboards it may write into, as the keyboard list was last built. */
public class HandWriteConfig {
    public static final HandWriteConfig INSTANCE = new HandWriteConfig();

    private final List<KeyboardConfig> keyboards = new ArrayList<>();

    public void attachKeyboards(List<KeyboardConfig> list) {
        keyboards.clear();
        keyboards.addAll(list);
    }
}
