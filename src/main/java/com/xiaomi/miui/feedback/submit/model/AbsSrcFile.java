/*
 * Gives file-handling code one interface over either a java.io.File or an already opened
 * FileDescriptor, chosen through the fromFile and fromFileDescriptor factories at the bottom.
 * SrcRealFile forwards each call to the wrapped File. SrcFileDescriptor answers size and time from
 * fstat where the platform has it and otherwise returns fixed values. Callers that may receive
 * either kind cannot use exists or isFile to tell them apart.
 */
package com.xiaomi.miui.feedback.submit.model;

import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 文件类型抽象类，用于区分文件描述符和通用文件类型。
 *
 */
public abstract class AbsSrcFile {

    public abstract boolean isFile();

    public abstract long lastModified();

    public abstract long length();

    /**
     * Returns null for a descriptor-backed source, so code walking directories must check for null
     * before iterating.
     */
    public abstract File[] listFiles();

    public abstract FileInputStream openFileInputStream() throws FileNotFoundException;

    public abstract boolean exists();

    /**
     * 传入File时候的包装类
     */
    static class SrcRealFile extends AbsSrcFile {
        private final File mFile;

        SrcRealFile(File file) {
            this.mFile = file;
        }

        @Override
        public boolean isFile() {
            return mFile.isFile();
        }

        @Override
        public long lastModified() {
            return mFile.lastModified();
        }

        @Override
        public long length() {
            return mFile.length();
        }

        @Override
        public File[] listFiles() {
            return mFile.listFiles();
        }

        @Override
        public FileInputStream openFileInputStream() throws FileNotFoundException {
            return new FileInputStream(mFile);
        }

        @Override
        public boolean exists() {
            return mFile.exists();
        }
    }

    /**
     * 传入文件描述符时候的包装类，需要传入文件fd
     */
    static class SrcFileDescriptor extends AbsSrcFile {
        private final FileDescriptor mFileDescriptor;

        public SrcFileDescriptor(FileDescriptor fileDescriptor) {
            this.mFileDescriptor = fileDescriptor;
        }

        @Override
        public boolean isFile() {
            // A descriptor is always reported as an existing regular file; nothing checks what it
            // actually refers to.
            return true;
        }

        @Override
        public long lastModified() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // fstat gives the modification time in seconds, and multiplying by 1000 turns
                    // it into milliseconds to match File.lastModified, so an st_mtime of 5 becomes
                    // 5000. A failed fstat returns 0.
                    return Os.fstat(mFileDescriptor).st_mtime * 1000L;
                } catch (ErrnoException e) {
                    return 0;
                }
            } else {
                // Os.fstat needs Lollipop, so older devices report the current time instead of the
                // real modification time.
                return System.currentTimeMillis();
            }
        }

        @Override
        public long length() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // Both an fstat error and an older device yield 0, so a length of 0 does not
                    // separate an empty file from an unknown size.
                    return Os.fstat(mFileDescriptor).st_size;
                } catch (ErrnoException e) {
                    return 0;
                }
            } else {
                return 0;
            }
        }

        @Override
        public File[] listFiles() {
            return null;
        }

        @Override
        public FileInputStream openFileInputStream() {
            // Each call wraps the same descriptor in a new stream, and streams on one descriptor
            // share its file position, so a second stream continues where the first stopped.
            return new FileInputStream(mFileDescriptor);
        }

        @Override
        public boolean exists() {
            return true;
        }
    }


    public static AbsSrcFile fromFile(File file) {
        return new SrcRealFile(file);
    }

    public static AbsSrcFile fromFileDescriptor(FileDescriptor fileDescriptor) {
        return new SrcFileDescriptor(fileDescriptor);
    }

}
