/*
 * File copying and zip handling on java.io streams: copy, unzipFile, unzip and zipFiles return
 * false instead of throwing, unzipFile hands its stream to unzip, zipFiles packs a flat list, and
 * zip recurses through zipEntries to pack a folder tree. The methods close their streams with
 * try-with-resources, and every method except zip copies through an 8 KB buffer.
 */
package com.lorrelix.baselibrary.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * File copies.
 */
public class FileCopyUtils {

    /** Copies the file into the directory (created if missing) under its own name. */
    public static boolean copy(String sourcePath, String targetDir) {
        File source = new File(sourcePath);
        File dir = new File(targetDir);
        // Fails when the source is not a regular file or when the target folder can neither be
        // found nor made; an existing file of the same name is overwritten.
        if (!source.isFile() || (!dir.isDirectory() && !dir.mkdirs())) {
            return false;
        }
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(new File(dir, source.getName()))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            // Any I/O failure during the copy gives false.
            return false;
        }
    }

    /** Unpacks the zip file into the directory, replacing files already there. */
    public static boolean unzipFile(String zipPath, String targetDir) {
        try {
            // The stream opened here is closed by unzip's try-with-resources; a missing zip file
            // throws before that and gives false.
            return unzip(new FileInputStream(zipPath), targetDir, true);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unpacks a zip stream into the directory and closes the stream; files already there are
     * kept unless overwrite is set.
     */
    public static boolean unzip(InputStream in, String targetDir, boolean overwrite) {
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(in)) {
            // The canonical path plus a trailing separator is the prefix every extracted file must
            // start with; the separator keeps a sibling such as /data/skins2 from matching
            // /data/skins.
            String base = new File(targetDir).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                // Entries whose names resolve outside the target, such as ../x, are skipped.
                if (!out.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                if (out.exists() && !overwrite) {
                    continue;
                }
                // Entries can arrive without their folder entries, so parent folders are made
                // before writing.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // zip.read stops at the end of the current entry, so each loop writes exactly
                    // one entry.
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Packs the files, each under its own name, into one zip; false when any cannot be read. */
    public static boolean zipFiles(List<File> files, File output) {
        byte[] buffer = new byte[8192];
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(output))) {
            for (File file : files) {
                // Only the file name is stored, so two files with the same name make putNextEntry
                // throw a duplicate-entry ZipException, and the method returns false.
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, n);
                    }
                }
                zip.closeEntry();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Packs the folder with all it holds into one zip, its entries under the folder's own name. */
    public static void zip(File folder, File output) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(output))) {
            zipEntries(zip, folder, folder.getName());
        }
    }

    private static void zipEntries(ZipOutputStream zip, File file, String name) throws IOException {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file, which becomes one entry holding its bytes.
        if (children == null) {
            zip.putNextEntry(new ZipEntry(name));
            Files.copy(file.toPath(), zip);
            zip.closeEntry();
            return;
        }
        // A name ending in / marks a folder entry, which keeps empty folders in the archive;
        // children get paths beneath it, such as skin/img/a.png.
        zip.putNextEntry(new ZipEntry(name + "/"));
        zip.closeEntry();
        for (File child : children) {
            zipEntries(zip, child, name + "/" + child.getName());
        }
    }
}
