/*
 * Callers open a directory, take an Editor for a key, write each value index through
 * newOutputStream, then commit or abort. get returns a Snapshot only when a file exists for every
 * index. Besides the files on disk, the only state is the editing set, which allows one open
 * Editor per key within an instance; the synchronized methods guard it. Recency is each file's
 * modification time: get touches the files it returns, and trim deletes the oldest first.
 */
package com.baidu.game.publish.base.image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Files in one directory, one per key and value index ("key.0"). An edit writes to a temporary
 * file that commit renames into place; after a commit the least recently used files are removed
 * until both the size and the file count are within their limits.
 */
public final class DiskLruCache {
    private final File directory;
    /**
     * Number of files per key; a key is readable only when all of its indices exist.
     */
    private final int valueCount;
    private final long maxSize;
    private final int maxFileCount;
    private final Set<String> editing = new HashSet<String>();

    private DiskLruCache(File directory, int valueCount, long maxSize, int maxFileCount) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
        this.maxFileCount = maxFileCount;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize, int maxFileCount) throws IOException {
        if (maxSize <= 0 || maxFileCount <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize, maxFileCount and valueCount must be positive");
        }
        // mkdirs returns false for an existing directory, so its result is ignored and the check
        // below decides.
        directory.mkdirs();
        if (!directory.isDirectory() || !directory.canWrite()) {
            throw new IOException("cache dir not writable: " + directory);
        }
        return new DiskLruCache(directory, valueCount, maxSize, maxFileCount);
    }

    private File file(String key, int index) {
        return new File(directory, key + "." + index);
    }

    /**
     * Returns null when no committed value exists for the key.
     */
    public synchronized Snapshot get(String key) throws IOException {
        File[] files = new File[valueCount];
        for (int i = 0; i < valueCount; i++) {
            files[i] = file(key, i);
            // One missing index makes the whole key a miss: with valueCount 2 and only key.0
            // present, get returns null.
            if (!files[i].isFile()) {
                return null;
            }
        }
        long now = System.currentTimeMillis();
        for (File f : files) {
            f.setLastModified(now);
        }
        return new Snapshot(files);
    }

    /**
     * Returns null while another edit of the key is open.
     */
    public synchronized Editor edit(String key) throws IOException {
        if (!editing.add(key)) {
            return null;
        }
        return new Editor(key);
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        try {
            for (int i = 0; i < valueCount; i++) {
                File tmp = new File(directory, editor.key + "." + i + ".tmp");
                // On commit, only indices that were written replace their files and the others
                // keep their previous value; on abort, every temp file is deleted.
                if (success && tmp.isFile()) {
                    File dst = file(editor.key, i);
                    // The old file is deleted first so the rename does not depend on overwrite
                    // support.
                    dst.delete();
                    if (!tmp.renameTo(dst)) {
                        throw new IOException("rename failed: " + tmp);
                    }
                } else {
                    tmp.delete();
                }
            }
        } finally {
            // This runs even when a rename throws, so the key can be edited again; trim is then
            // skipped.
            editing.remove(editor.key);
        }
        if (success) {
            trim();
        }
    }

    private void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int count = files.length;
        // Deletes the oldest files until both limits hold. The limits count files, not keys, so
        // with valueCount 2 and maxFileCount 4 at most two keys remain. Temp files count toward
        // size and count but are never deleted here. Four files against a limit of three, with
        // size within bounds, lose only the oldest. Deleting one index of a key makes get miss for
        // that key.
        for (int i = 0; i < files.length && (size > maxSize || count > maxFileCount); i++) {
            if (files[i].getName().endsWith(".tmp")) {
                continue;
            }
            size -= files[i].length();
            count--;
            files[i].delete();
        }
    }

    public final class Snapshot {
        private final File[] files;

        private Snapshot(File[] files) {
            this.files = files;
        }

        public File getFile(int index) {
            return files[index];
        }

        public void close() {
        }
    }

    public final class Editor {
        private final String key;
        /**
         * Makes commit and abort take effect once; any later call does nothing.
         */
        private boolean done;

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            // Each call creates or truncates this key's temp file for the given index.
            return new FileOutputStream(new File(directory, key + "." + index + ".tmp"));
        }

        public void commit() throws IOException {
            if (!done) {
                done = true;
                completeEdit(this, true);
            }
        }

        public void abort() throws IOException {
            if (!done) {
                done = true;
                completeEdit(this, false);
            }
        }
    }
}
