/*
 * Static helpers over java.io.File for moving, copying, creating and deleting files and
 * directories, measuring sizes, listing paths, and classifying or naming files by their path.
 * moveFileToDir and moveFileByPath both go through moveFile. moveFile creates the parent
 * directories, copies through copyFile and writeStreamToFile, and deletes the source only after
 * the copy succeeds. Deletion goes through deleteRecursively, which removes children before their
 * directory. Most helpers report failure by returning false, 0 or null; createFile is the only one
 * that declares IOException.
 */
package com.xiaomi.miui.feedback.submit.util;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.miui.feedback.sdk.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    /**
     * 将传入的文件移动到新的目录中去
     *
     * @param fromFile    将被移动的文件
     * @param targetDir   要移动到的目录
     * @param newFileName 移动后文件的新名字
     * @return 如果移动成功，返回新文件的 Uri，否则为 null
     */
    public static Uri moveFileToDir(File fromFile, String targetDir, String newFileName) {
        // A file already at the target name is replaced, because writeStreamToFile deletes it
        // before writing.
        File targetFile = new File(targetDir + File.separator + newFileName);
        return moveFile(fromFile, targetFile);
    }

    /**
     * 移动文件，如果目标文件的父级路径不存则递归创建父级目录，然后 copy 完，看到新生成的文件存在就
     * 将老的源文件删除掉
     * @return 如果移动成功，返回新文件的 Uri，否则为 null
     */
    private static Uri moveFile(File fromFile, File targetFile) {
        // The result of creating the directories is not checked; if it fails, opening the target
        // fails, copyFile returns false and null is returned.
        createParentDirs(targetFile.getAbsolutePath());

        // The source is removed only after a successful copy, so a failed move leaves it in place.
        // A directory source cannot be opened as a stream, so copyFile fails and nothing is
        // deleted.
        if (copyFile(fromFile, targetFile) && targetFile.exists()) {
            deleteRecursively(fromFile);
            return Uri.fromFile(targetFile);
        } else {
            return null;
        }
    }

    /**
     * Logs instead of throwing when delete fails; null or missing files are ignored.
     */
    private static void deleteQuietly(File file) {
        if (file != null && file.exists()) {
            if (!file.delete()) {
                Log.warning("FileUtil", "Failed to delete file. path=" + file.getPath());
            }
        }
    }

    // 向上找到第一个存在的路径，如果它不是目录则删除
    private static void deleteIfNotDirectory(File file) {
        File f = file;
        // Climbs to the nearest existing ancestor. If that ancestor is a plain file, it is deleted
        // so that mkdirs can then build the directory chain through it.
        while (!f.exists()) {
            f = f.getParentFile();
        }
        if (!f.isDirectory()) {
            f.delete();
        }
    }

    /**
     * 获取指定文件大小
     */
    public static long getFileSize(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return 0;
        }

        File file = new File(filename);
        // Directories, missing files and empty or null names all report 0.
        if (file.exists() && file.isFile()) {
            return file.length();
        }
        return 0;
    }

    /**
     * 判断文件是否为图片
     */
    public static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no pixel memory is allocated. outWidth is -1 when the
        // file cannot be decoded as an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth != -1;
    }
    /**
     * 判断文件是否为视频
     */
    public static boolean isVideoFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        boolean isVideo = false;
        // Only the text from the last dot decides, ignoring case: "a/clip.MP4" is a video, but
        // "a.mp4/clip" is not, because its suffix is ".mp4/clip".
        int index = path.lastIndexOf(".");
        if (index > -1) {
            String suffix = path.substring(index);
            if (".mp4".equalsIgnoreCase(suffix) || ".3gp".equalsIgnoreCase(suffix)) {
                isVideo = true;
            }
        }

        return isVideo;
    }

    /**
     * 判断文件是否为 zip 包
     */
    public static boolean isZipFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        int index = path.lastIndexOf(".");
        if (index > -1) {
            String suffix = path.substring(index);
            return ".zip".equalsIgnoreCase(suffix);
        }
        return false;
    }

    public static void createDirectories(String path) {
        File file = new File(path);

        // A plain file at the path makes mkdirs fail. That file, or the nearest existing
        // non-directory ancestor, is deleted, and mkdirs is tried once more with its result
        // ignored.
        if ((!file.exists() || !file.isDirectory()) && !file.mkdirs()) {
            deleteIfNotDirectory(file);
            file.mkdirs();
        }
    }

    public static void createFile(String path) throws IOException {
        File file = new File(path);

        createParentDirs(path);

        // An existing file is kept as it is and not truncated.
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    /**
     * 列出路径下面所有的文件包括子目录
     */
    public static List<String> listFilePaths(String path) {
        List<String> list = new ArrayList<>();
        collectFilePaths(list, path);
        return list;
    }

    private static void createParentDirs(String path) {
        // A bare name such as "a.txt" has no parent, so nothing is created.
        File parentFile = new File(path).getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
    }

    /**
     * 移动文件
     */
    public static Uri moveFileByPath(String fromPath, String toPath) {
        File fromFile = new File(fromPath);
        File targetFile = new File(toPath);
        return moveFile(fromFile, targetFile);
    }

    /**
     * 从文件路径中获取文件名称包含扩展名部分
     */
    public static String getFileNameFromPath(String path) {
        // Cuts off any query after '?' first, then keeps the text after the last '/', so
        // "dir/a.png?x=1" gives "a.png".
        if (TextUtils.isEmpty(path)) return path;

        int index = path.indexOf('?');
        if (index > -1) {
            path = path.substring(0, index);
        }
        int lastSlashIndex = path.lastIndexOf('/');
        if (lastSlashIndex > -1) {
            path = path.substring(lastSlashIndex + 1);
        }
        return path;
    }

    /**
     * 传入路径，例如：abc/test.zip
     * 删除路径的扩展名，返回 abc/test
     *
     * @param fileName 文件名称或者路径
     * @return 返回删除扩展名后的文件名称或者路径
     */
    public static String removeExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        // Cuts at the last dot, so "a.b.zip" gives "a.b".
        int index = fileName.lastIndexOf('.');
        if (index < 0) return fileName;

        return fileName.substring(0, index);
    }

    /**
     * 拷贝文件的输入文件流到目标文件里面
     *
     * @param fromFile 如果输入流正常，则说明该文件存在
     * @param toFile   目标文件
     */
    public static boolean copyFile(File fromFile, File toFile) {
        try {
            // The source is closed in finally whether or not the write succeeds. A missing source
            // throws FileNotFoundException, which is caught as IOException and gives false.
            FileInputStream sourceStream = new FileInputStream(fromFile);
            try {
                return writeStreamToFile(sourceStream, toFile);
            } finally {
                sourceStream.close();
            }
        } catch (IOException exception) {
            return false;
        }
    }

    /**
     * 递归获取所有子目录与简单文件的大小
     */
    public static long getTotalSize(File path) {
        // Sums the lengths of regular files over the whole tree; a directory whose listFiles
        // returns null adds 0.
        if (!path.exists()) {
            return 0;
        }

        long size = 0;
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (File file : files) {
                    size += getTotalSize(file);
                }
            }
        } else {
            size += path.length();
        }
        return size;
    }

    /**
     * 不断写入文件流的内容到目标文件中
     *
     * @param sourceStream 输入流
     * @param targetFile   目标文件
     * @return 所有写入是否全部成功
     */
    public static boolean writeStreamToFile(InputStream sourceStream, File targetFile) {
        // An existing target that cannot be deleted ends the call with false before anything is
        // written.
        if (targetFile.exists() && !targetFile.delete()) {
            return false;
        }

        // try-with-resources closes only the target; the source stream stays open and the caller
        // must close it.
        try (FileOutputStream targetStream = new FileOutputStream(targetFile)) {
            byte[] byteArray = new byte[4096];
            int resultSize;
            // read returns -1 only at end of stream, so a 10000-byte source is typically written
            // in chunks of 4096, 4096 and 1808.
            while ((resultSize = sourceStream.read(byteArray)) >= 0) {
                targetStream.write(byteArray, 0, resultSize);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // After a failure part-way through, the partly written target stays on disk.
            return false;
        }

        return true;
    }

    /**
     * 删除路径下面的文件和文件夹
     */
    public static void deleteDirectoryContents(String parentPath) {
        // Keeps the directory itself and removes only its children.
        if (TextUtils.isEmpty(parentPath)) return;

        File parentFile = new File(parentPath);
        if (!parentFile.exists()) return;

        File[] files = parentFile.listFiles();
        if (files == null) return;

        for (File file : files) {
            deleteRecursively(file);
        }
    }

    public static void deleteFiles(List<String> paths) {
        if (paths != null && !paths.isEmpty()) {
            for (String path : paths) {
                File file = new File(path);
                deleteRecursively(file);
            }
        }
    }

    public static void deleteRecursively(File file) {
        // Children go first because delete only removes an empty directory.
        if (file == null || !file.exists()) return;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteRecursively(f);
                }
            }
            deleteQuietly(file);
        } else {
            deleteQuietly(file);
        }
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        deleteRecursively(file);
    }

    /**
     * 获取 Uri 路径中的文件名称
     *
     * @param uri 文件 Uri
     * @return 如果转换 Uri 失败，则为 null
     */
    public static String getFileNameFromUri(Uri uri) {
        if (uri == null) return null;

        // Takes the text after the last separator of the Uri path, so "/a/b.jpg" gives "b.jpg". A
        // path with no separator gives null, and a path ending in a separator gives "".
        String uriPath = uri.getPath();
        if (TextUtils.isEmpty(uriPath)) return null;

        int index = uriPath.lastIndexOf(File.separator);
        if (index < 0 || index > uriPath.length() - 1) return null;
        return uriPath.substring(index + 1);
    }

    public static void collectFilePaths(List<String> filePathList, String path) {
        final File file = new File(path);
        if (!file.exists()) {
            Log.warning("FileUtil", "file not exist");
            return;
        }

        // listFiles returns null for a plain file, so a file path adds nothing. Files beneath a
        // directory are added depth-first, in the order listFiles returns them.
        final File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                filePathList.add(files[i].getPath());
            } else if (files[i].isDirectory()) {
                collectFilePaths(filePathList, files[i].getPath());
            }

        }
    }

}
