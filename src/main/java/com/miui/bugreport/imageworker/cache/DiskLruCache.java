/*
 * Wraps Glide's disk LRU cache so callers use plain string keys and stream-based writes. Every key
 * is hashed by toFileKey before it reaches Glide. Each entry has exactly one file (value count 1,
 * index 0). put drives Glide's edit, write and commit steps through an EntryWriter callback, and
 * reads hand back a Snapshot that opens files on demand and must be closed by the caller.
 */
package com.miui.bugreport.imageworker.cache;

import com.miui.bugreport.imageworker.common.CommonUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A size-bounded disk cache of one file per key, least recently used entries evicted first. The
 * journal and eviction are Glide's disk LRU cache; keys of any form are mapped to file names by
 * their md5.
 */
public class DiskLruCache {
    /**
     * Recorded in Glide's journal; opening with a different value than a journal was written with
     * makes Glide discard the existing cache.
     */
    private static final int APP_VERSION = 1;

    private final com.bumptech.glide.disklrucache.DiskLruCache cache;

    private DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache cache) {
        this.cache = cache;
    }

    public static DiskLruCache open(File directory, long maxSize) throws IOException {
        return new DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache.open(directory, APP_VERSION, 1, maxSize));
    }

    /**
     * The same key always maps to the same fixed-length hex name whatever characters it holds;
     * lower-casing keeps the name independent of the case CommonUtils.md5 returns.
     */
    private static String toFileKey(String key) {
        return CommonUtils.md5(key).toLowerCase(Locale.ROOT);
    }

    /**
     * The entry for key, or null when there is none.
     */
    public Snapshot get(String key) throws IOException {
        com.bumptech.glide.disklrucache.DiskLruCache.Value value = cache.get(toFileKey(key));
        return value == null ? null : new Snapshot(value);
    }

    /**
     * Writes the entry for key through writer; nothing is stored if the writer fails or another
     * write of the same key is in progress.
     */
    public void put(String key, EntryWriter writer) throws IOException {
        // edit gives null while another editor holds this key, and the write is then dropped
        // without an exception.
        com.bumptech.glide.disklrucache.DiskLruCache.Editor editor = cache.edit(toFileKey(key));
        if (editor == null) {
            return;
        }
        try {
            // The stream is closed before commit, so all bytes are on disk when Glide records the
            // entry and its size.
            try (OutputStream out = new FileOutputStream(editor.getFile(0))) {
                writer.writeTo(out);
            }
            editor.commit();
        } finally {
            // After a successful commit this does nothing; if writeTo or commit threw, it aborts,
            // removing the partial file and freeing the key for the next edit, and the exception
            // still propagates.
            editor.abortUnlessCommitted();
        }
    }

    /**
     * Called once per put with a stream on the entry's file; throwing IOException makes put store
     * nothing and rethrow it.
     */
    public interface EntryWriter {
        void writeTo(OutputStream out) throws IOException;
    }

    /**
     * A read of one entry; close it to release the streams it opened.
     */
    public static class Snapshot implements Closeable {
        private final com.bumptech.glide.disklrucache.DiskLruCache.Value value;
        private final List<InputStream> streams = new ArrayList<>();

        Snapshot(com.bumptech.glide.disklrucache.DiskLruCache.Value value) {
            this.value = value;
        }

        /**
         * Each call opens a new stream, kept in streams so that close releases all of them; only
         * index 0 exists, because open asks for one value per entry.
         */
        public InputStream getInputStream(int index) throws IOException {
            InputStream in = new FileInputStream(value.getFile(index));
            streams.add(in);
            return in;
        }

        @Override
        public void close() {
            for (InputStream in : streams) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing left to do with a stream that fails to close
                }
            }
            streams.clear();
        }
    }
}
