/*
 * Saves one Serializable object to a file with Java serialization and reads it back; readObject
 * expects a file that writeObject made.
 */
package com.lorrelix.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Caches serializable objects in files. */
public class FileCacheUtil {
    public static void writeObject(Serializable object, String path) throws IOException {
        // Any file already at path is overwritten, and try-with-resources closes the stream even
        // when writing throws.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(object);
        }
    }

    public static Object readObject(String path) throws IOException, ClassNotFoundException {
        // The caller casts the result; a missing file throws an IOException, and a class not on
        // the classpath throws ClassNotFoundException.
        try (FileInputStream file = new FileInputStream(path); ObjectInputStream in = new ObjectInputStream(file)) {
            return in.readObject();
        }
    }
}
