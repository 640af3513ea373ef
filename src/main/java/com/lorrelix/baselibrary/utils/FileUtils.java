package com.lorrelix.baselibrary.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Where the app keeps its files.
 */
public class FileUtils {

    /** The skin root: one folder per installed skin, named after the skin. Ends with a separator. */
    public static String getSkinDir(Context context) {
        File dir = new File(context.getFilesDir(), "skins");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Deletes the folder with all it holds. */
    public static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }

    /** Deletes the file or the folder with all it holds; an IOException when it is still there. */
    public static void deleteFile(File file) throws IOException {
        deleteDir(file);
        if (file.exists()) {
            throw new IOException("cannot delete " + file);
        }
    }

    /** Moves everything in from into to (replacing what is there), then deletes from. */
    public static void mergeDirectory(File to, File from) throws IOException {
        File[] children = from.listFiles();
        for (File child : children == null ? new File[0] : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                target.mkdirs();
                mergeDirectory(target, child);
            } else {
                Files.move(child.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        deleteDir(from);
    }

    /** Copies the file, making to's folder when missing. */
    public static boolean copyFile(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return true;
    }

    /** Copies the files that lie in from (not its folders) into to, made when missing; files already in to are kept unless overwrite. */
    public static void copyFolder(File to, File from, boolean overwrite) throws IOException {
        to.mkdirs();
        File[] children = from.listFiles(File::isFile);
        for (File child : children == null ? new File[0] : children) {
            if (overwrite || !new File(to, child.getName()).exists()) {
                copyFile(child, new File(to, child.getName()));
            }
        }
    }

    /** Copies the folder with all it holds into to, made when missing; files already in to are kept unless overwrite. */
    public static void copyDir(File to, File from, boolean overwrite) throws IOException {
        copyFolder(to, from, overwrite);
        File[] children = from.listFiles(File::isDirectory);
        for (File child : children == null ? new File[0] : children) {
            copyDir(new File(to, child.getName()), child, overwrite);
        }
    }

    /** The extension of a file name or URL path with its dot (".png"), or "" when it has none. */
    public static String getFileExtension(String name) {
        String path = name == null ? "" : name.replaceAll("[?#].*$", "");
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot);
    }

    public static String getSkinRootPath(Context context) {
        return getSkinDir(context);
    }

    /** Writes the bitmap as a PNG named name in dir (made when missing). */
    public static void saveBitmap(File dir, String name, android.graphics.Bitmap bitmap) {
        dir.mkdirs();
        try (java.io.OutputStream out = new java.io.FileOutputStream(new File(dir, name))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
