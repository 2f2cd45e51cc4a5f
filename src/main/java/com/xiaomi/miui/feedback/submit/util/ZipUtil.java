/*
 * Writes a zip archive from a map of files or folders and a map of open descriptors, each mapped
 * to its name inside the archive. Both sources are wrapped as AbsSrcFile and merged, then written
 * entry by entry. Folders are walked recursively, and files are added only when forced or modified
 * within the last 30 days. zipFiles, zipFilesForced and zipFilesWithDescriptors all delegate to
 * zipFilesWithDescriptorsForced, passing an empty descriptor map or false for isForced where they
 * lack one.
 */
package com.xiaomi.miui.feedback.submit.util;

import android.os.ParcelFileDescriptor;

import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.submit.model.AbsSrcFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * The private constructor blocks instances; only the static methods are used.
     */
    private ZipUtil() {
    }

    public static void zipFiles(Map<File, String> files, File target) throws IOException {
        zipFilesWithDescriptorsForced(files, new HashMap<ParcelFileDescriptor, String>(), target, false);
    }

    public static void zipFilesForced(Map<File, String> files, File target, boolean isForced) throws IOException {
        zipFilesWithDescriptorsForced(files, new HashMap<ParcelFileDescriptor, String>(), target, isForced);
    }

    public static void zipFilesWithDescriptors(
            Map<File, String> files, Map<ParcelFileDescriptor, String> fileDescriptorsMap, File target)
            throws IOException {
        zipFilesWithDescriptorsForced(files, fileDescriptorsMap, target, false);
    }

    public static void zipFilesWithDescriptorsForced(
            Map<File, String> files,
            Map<ParcelFileDescriptor, String> fileDescriptorsMap,
            File target,
            boolean isForced)
            throws IOException {
        Map<AbsSrcFile, String> finalFiles = new HashMap<>();
        // Sources are merged before the target is opened, so an empty input still produces an
        // archive with no entries.
        collectSources(files, fileDescriptorsMap, finalFiles);

        // Uses a 16 KB output buffer; FileOutputStream truncates any existing target.
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target), 16384));
        try {
            for (Map.Entry<AbsSrcFile, String> entry : finalFiles.entrySet()) {
                try {
                    writeZipEntry(entry.getKey(), entry.getValue(), isForced, zos);
                } catch (FileNotFoundException e) {
                    Log.error("ZipUtil", "FileNotFoundException when zipFiles", e);
                }
            }
        } finally {
            zos.close();
        }
    }

    public static boolean zipDir(String dir, String zipName) {
        Map<File, String> files = new HashMap<>();
        // The folder gets an empty name, so its files' entry names are built from an empty prefix.
        files.put(new File(dir), "");
        File target = new File(zipName);

        try {
            zipFiles(files, target);
            return true;
        } catch (IOException e) {
            // Returns false on failure; the exception itself is not logged.
            Log.error("ZipUtil", "Failed to zip dir. dir=" + dir);
            return false;
        }
    }

    private static void writeZipEntry(AbsSrcFile source, String output, boolean isForced, ZipOutputStream zos)
            throws IOException {
        // A source that does not exist is skipped without any log.
        if (!source.exists()) {
            return;
        }

        if (source.isFile()) {
            // Files older than 30 days are left out unless isForced is set.
            if (isForced || isRecentlyModified(source)) {
                byte[] data = new byte[4096];
                BufferedInputStream origin = null;
                try {
                    origin = new BufferedInputStream(source.openFileInputStream(), 4096);
                    ZipEntry entry = new ZipEntry(output);
                    zos.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data)) != -1) {
                        zos.write(data, 0, count);
                    }
                } finally {
                    if (origin != null) {
                        origin.close();
                    }
                    zos.flush();
                    zos.closeEntry();
                }
            }
        } else {
            // A null listing, from a non-folder or an unreadable one, adds nothing.
            File[] files = source.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                try {
                    // A child's entry name is the parent's name plus its own name; for example,
                    // output "logs" and file "a.txt" give "logs/a.txt".
                    String path = new File(output, file.getName()).getPath();
                    writeZipEntry(AbsSrcFile.fromFile(file), path, isForced, zos);
                } catch (IOException e) {
                    Log.error("ZipUtil", "IOException when zipFile", e);
                }
            }
        }
    }

    private static void collectSources(Map<File, String> files,
                                       Map<ParcelFileDescriptor, String> fileDescriptorsMap,
                                       Map<AbsSrcFile, String> finalFiles) {
        for (Map.Entry<File, String> entry : files.entrySet()) {
            File file = entry.getKey();
            if (file == null) {
                continue;
            }

            String nameInZip = entry.getValue();

            AbsSrcFile absSrcFile = AbsSrcFile.fromFile(file);
            // A null name falls back to the file's own name, which places it at the top level of
            // the archive.
            if (nameInZip == null) {
                nameInZip = file.getName();
            }
            finalFiles.put(absSrcFile, nameInZip);
        }

        for (Map.Entry<ParcelFileDescriptor, String> entry : fileDescriptorsMap.entrySet()) {
            ParcelFileDescriptor fd = entry.getKey();
            if (fd == null) {
                continue;
            }
            String nameInZip = entry.getValue();
            AbsSrcFile absSrcFile = AbsSrcFile.fromFileDescriptor(fd.getFileDescriptor());
            // A null descriptor name becomes an empty string, since a descriptor has no file name
            // to fall back on.
            if (nameInZip == null) {
                nameInZip = "";
            }
            finalFiles.put(absSrcFile, nameInZip);
        }
    }

    private static boolean isRecentlyModified(AbsSrcFile source) {
        // Compares the age in whole seconds with 2,592,000 (30 days). A modification time in the
        // future gives a negative age, so it counts as recent.
        return (System.currentTimeMillis() - source.lastModified()) / 1000 < (30 * 24 * 60 * 60);
    }
}
