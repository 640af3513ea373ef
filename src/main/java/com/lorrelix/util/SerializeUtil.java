/*
 * Writes a single Java-serialized object to a file path and reads it back. All I/O and class
 * errors are passed on to the caller.
 */
package com.lorrelix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Tool class: serialize and deserialize
 */
public class SerializeUtil {

    /**
     * Deserialize objects
     */
    public static Serializable readObjectFromFile(String file) throws Exception {
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(
                    file);
            ois = new ObjectInputStream(fis);
            Object object = ois.readObject();
            // A stored null comes back as null.
            return object != null ? (Serializable) object : null;

        } finally {
            // Closing the object stream also closes the file stream it wraps, so the file stream
            // is closed directly only when the object stream was never created, e.g. when reading
            // the stream header failed.
            if (ois != null)
                ois.close();
            else if (fis != null)
                fis.close();
        }
    }

    /**
     * Object serialization
     *
     * @param <T>    Serializable interface subclass
     * @param object object to write
     * @param file   File
     */
    public static <T extends Serializable> void writeObjectToFile(T object,
                                                                  String file) throws Exception {
        ObjectOutputStream oos = null;
        try {
            File file1 = new File(file);
            // Creates any missing parent directories before the stream is opened.
            if (!file1.getParentFile().exists()) {
                file1.getParentFile().mkdirs();
            }
            oos = new ObjectOutputStream(new FileOutputStream(
                    new File(file)));
            oos.writeObject(object);
        } finally {
            // Closing flushes and releases the file, and any existing file at the path is
            // overwritten, not appended to.
            if (oos != null)
                oos.close();
        }
    }
}
