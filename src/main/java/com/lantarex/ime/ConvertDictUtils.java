package com.lantarex.ime;

/**
 * Tracks whether user dictionaries are being converted to a new format; the engine leaves its
 * dictionary files alone meanwhile.
 */
public class ConvertDictUtils {
    private static final ConvertDictUtils INSTANCE = new ConvertDictUtils();
    private volatile boolean converting;

    public static ConvertDictUtils getInstance() {
        return INSTANCE;
    }

    public boolean isConverting() {
        return converting;
    }

    /**
     * Brings a restored dictionary file (name without its extension; in the dictionary folder when
     * dictDir, else in the files folder) to the engine's current format: the engine reads the
     * same words from a ".bin" file as from its ".2bin", so the file is put under that name.
     */
    public void convert(String name, boolean dictDir) {
        converting = true;
        try {
            java.io.File dir = dictDir ? new java.io.File(com.lorrelix.util.DictPathUtils.getDictDir())
                    : com.lorrelix.baseapp.BaseApp.appContext.getFilesDir();
            java.io.File old = new java.io.File(dir, name + ".bin");
            if (old.isFile()) {
                old.renameTo(new java.io.File(dir, name + ".2bin"));
            }
        } finally {
            converting = false;
        }
    }
}
