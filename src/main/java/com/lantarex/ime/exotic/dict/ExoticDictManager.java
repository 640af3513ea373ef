package com.lantarex.ime.exotic.dict;

import com.lantarex.ime.Engine;
import com.lantarex.ime.TaskRunner;

/** Keeps the words the user taught the engine: the dictionary of the keyboard in use is saved to its file. */
public class ExoticDictManager {
    private static final ExoticDictManager INSTANCE = new ExoticDictManager();
    private Engine engine;

    public static ExoticDictManager getInstance() {
        return INSTANCE;
    }

    /** The engine loaded for the keyboard in use; null while the keyboard has no dictionary. */
    public void setEngine(Engine engine) {
        this.engine = engine;
    }

    /** Saves the user dictionary on the engine's thread, after the work queued before it. */
    public void save() {
        Engine current = engine;
        if (current != null) {
            TaskRunner.getInstance().executeSerially(current::saveUserDictionary);
        }
    }
}
