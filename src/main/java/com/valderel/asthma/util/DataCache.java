/*
 * Stores string values as files in one directory per cache, each named by its key's hash code. It
 * keeps the directory under a byte limit and a file-count limit by deleting the file with the
 * oldest recorded access time. openCache returns one instance per directory and process. DiskCache
 * tracks sizes, counts and access times in memory; a background scan fills them in at creation,
 * and putString, getString and eviction update them. A value read back may start with an expiry
 * prefix, which ExpiryHelper checks and strips.
 */
package com.valderel.asthma.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DataCache {
    private static Map<String, DataCache> instances = new HashMap();
    private DiskCache diskCache;

    /**
     * Parses an optional prefix at the start of a stored value: 13 bytes of save time in
     * milliseconds, byte 45 at index 13, then a lifetime in seconds up to the first space, after
     * which the actual value starts.
     */
    private static class ExpiryHelper {
        private static int indexOfByte(byte[] data, char key) {
            for (int i = 0; i < data.length; i++) {
                if (data[i] == key) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * A value is expired once now is past save time plus lifetime: saved at time T with
         * lifetime 60, it expires once the clock passes T + 60000 ms. A value without a valid
         * prefix is never expired.
         */
        private static boolean isExpired(byte[] data) {
            String[] times = splitExpiry(data);
            if (times != null && times.length == 2) {
                String expireStr = times[0];
                while (expireStr.startsWith("0")) {
                    expireStr = expireStr.substring(1, expireStr.length());
                }
                Long expireTime = Long.valueOf(expireStr);
                if (System.currentTimeMillis() > expireTime.longValue() + (Long.valueOf(times[1]).longValue() * 1000)) {
                    return true;
                }
            }
            return false;
        }

        private static boolean isExpired(String saveTime) {
            return isExpired(saveTime.getBytes());
        }

        private static byte[] copyRange(byte[] original, int from, int to) {
            int newLength = to - from;
            if (newLength < 0) {
                throw new IllegalArgumentException(from + " > " + to);
            }
            byte[] copy = new byte[newLength];
            // Copies at most what remains after from, so a to beyond the array end leaves trailing
            // zero bytes in the result instead of throwing.
            System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
            return copy;
        }

        private static boolean hasExpiryPrefix(byte[] data) {
            // Requires more than 15 bytes, byte 45 at index 13 and the first space after index 14,
            // so at least one lifetime digit sits between index 13 and the space.
            if (data == null || data.length <= 15 || data[13] != (byte) 45 || indexOfByte(data, ' ') <= 14) {
                return false;
            }
            return true;
        }

        private static String[] splitExpiry(byte[] data) {
            if (hasExpiryPrefix(data)) {
                return new String[]{new String(copyRange(data, 0, 13)), new String(copyRange(data, 14, indexOfByte(data, ' ')))};
            }
            return null;
        }

        private static String stripExpiry(String value) {
            if (value == null || !hasExpiryPrefix(value.getBytes())) {
                return value;
            }
            // Keeps everything after the first char 32; a value without a prefix is returned as it
            // is.
            return value.substring(value.indexOf(32) + 1, value.length());
        }
    }

    /**
     * Holds the running size and count of cached files and each file's last access time;
     * recordFile checks these against maxSize and maxCount, and evictOldest uses the times to pick
     * a victim.
     */
    public class DiskCache {
        protected File cacheDir;
        private final AtomicInteger currentCount;
        private final AtomicLong currentSize;
        /**
         * Wrapped with Collections.synchronizedMap, so single calls are locked, but iteration must
         * hold the map's own lock, as evictOldest does.
         */
        private final Map<File, Long> lastModifiedTimes = Collections.synchronizedMap(new HashMap());
        private final int maxCount;
        private final long maxSize;

        private DiskCache(File cacheDir, long maxSize, int maxCount) {
            this.cacheDir = cacheDir;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            this.currentSize = new AtomicLong();
            this.currentCount = new AtomicInteger();
            scanExistingFiles();
        }

        /**
         * Counts the directory on a separate thread, so the constructor returns before the totals
         * are known. The counters stay at zero until the scan ends, and set() then replaces
         * whatever they hold. Access times are seeded from each file's last-modified time.
         */
        private void scanExistingFiles() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = cacheDir.listFiles();
                    if (files != null) {
                        int totalSize = 0;
                        int totalCount = 0;
                        for (File file : files) {
                            totalSize = (int) (((long) totalSize) + fileSize(file));
                            totalCount++;
                            lastModifiedTimes.put(file, Long.valueOf(file.lastModified()));
                        }
                        currentSize.set((long) totalSize);
                        currentCount.set(totalCount);
                    }
                }
            }).start();
        }

        private File getFile(String key) {
            if (!this.cacheDir.exists()) {
                this.cacheDir.mkdirs();
            }
            // The file name is the key's hash code in decimal, so two keys with the same hashCode
            // share one file; getString builds the same name to test whether the file exists.
            File file = new File(this.cacheDir, "" + key.hashCode());
            // A directory at that path is deleted and replaced by an empty file; a failed create
            // is only printed, and the File is still returned.
            if (!file.isFile()) {
                DataCache.deleteRecursively(file);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return file;
        }

        /**
         * Marks the key as just used, both on disk and in the map, so evictOldest treats it as the
         * newest entry; through getFile this also creates an empty file for an absent key.
         */
        private File touch(String key) {
            File file = getFile(key);
            Long now = Long.valueOf(System.currentTimeMillis());
            file.setLastModified(now.longValue());
            this.lastModifiedTimes.put(file, now);
            return file;
        }

        /**
         * Makes room before counting the new file. It first evicts until one more file fits under
         * maxCount, then until the file's length fits under maxSize. Example: with maxSize 100,
         * current size 90 and a new file of 20, it evicts oldest files until the current size is
         * at most 80. When putString calls this, the file is not in the map, so it cannot evict
         * itself.
         */
        private void recordFile(File file) {
            int count = this.currentCount.get();
            while (count + 1 > this.maxCount) {
                this.currentSize.addAndGet(-evictOldest());
                count = this.currentCount.addAndGet(-1);
            }
            this.currentCount.addAndGet(1);
            long recordSize = fileSize(file);
            long size = this.currentSize.get();
            while (size + recordSize > this.maxSize) {
                long freedSize = evictOldest();
                size = this.currentSize.addAndGet(-freedSize);
            }
            this.currentSize.addAndGet(recordSize);
            Long now = Long.valueOf(System.currentTimeMillis());
            file.setLastModified(now.longValue());
            this.lastModifiedTimes.put(file, now);
        }

        private long fileSize(File file) {
            return file.length();
        }

        /**
         * Goes through touch, which creates the file if it is absent and records an access time,
         * then deletes the file; the size and count counters are left as they are.
         */
        private boolean remove(String key) {
            return touch(key).delete();
        }

        /**
         * Scans every entry for the smallest recorded time and returns 0 when nothing is tracked.
         * It measures the victim's length before deleting it, so the caller can subtract that from
         * currentSize. The map entry is dropped only if the delete succeeds.
         */
        private long evictOldest() {
            if (this.lastModifiedTimes.isEmpty()) {
                return 0;
            }
            Set<Map.Entry<File, Long>> fileAndTimeSet = this.lastModifiedTimes.entrySet();
            Long eldestTime = null;
            File eldestFile = null;
            synchronized (this.lastModifiedTimes) {
                for (Map.Entry<File, Long> item : fileAndTimeSet) {
                    if (eldestFile == null) {
                        eldestFile = item.getKey();
                        eldestTime = item.getValue();
                    } else {
                        Long tmpTime = item.getValue();
                        if (tmpTime.longValue() < eldestTime.longValue()) {
                            eldestFile = item.getKey();
                            eldestTime = tmpTime;
                        }
                    }
                }
            }
            long size = fileSize(eldestFile);
            if (eldestFile.delete()) {
                this.lastModifiedTimes.remove(eldestFile);
            }
            return size;
        }
    }

    private DataCache(File cacheDir, long maxSize, int maxCount) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        this.diskCache = new DiskCache(cacheDir, maxSize, maxCount);
    }

    public static DataCache getCache(Context ctx) {
        return getNamedCache(ctx, "ACache");
    }

    public static DataCache getNamedCache(Context ctx, String cacheName) {
        // Default limits: 50,000,000 bytes, and Integer.MAX_VALUE as the file count, so in
        // practice no count limit.
        return openCache(new File(ctx.getCacheDir(), cacheName), 50000000, Integer.MAX_VALUE);
    }

    /**
     * One instance per absolute directory path and process id; if one already exists, it keeps its
     * original limits and the maxSize and maxCount passed here are ignored.
     */
    public static DataCache openCache(File dir, long maxSize, int maxCount) {
        DataCache cache = instances.get(dir.getAbsoluteFile() + processSuffix());
        if (cache != null) {
            return cache;
        }
        cache = new DataCache(dir, maxSize, maxCount);
        instances.put(dir.getAbsolutePath() + processSuffix(), cache);
        return cache;
    }

    private static String processSuffix() {
        return "_" + android.os.Process.myPid();
    }

    public void putString(String key, String value) {
        File file = this.diskCache.getFile(key);
        // The old file's length is subtracted and its entry removed before the writer truncates
        // it, so recordFile can add the new length without counting the old one twice; a new key
        // has no entry yet and leaves the counters alone.
        if (this.diskCache.lastModifiedTimes.remove(file) != null) {
            this.diskCache.currentSize.addAndGet(-file.length());
            this.diskCache.currentCount.addAndGet(-1);
        }
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(file), 1024);
            out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs in finally, so the file is recorded, and may trigger eviction, even when
            // writing failed.
            this.diskCache.recordFile(file);
        }
    }

    public String getString(String key) {
        // Tested without getFile, because getFile and touch would create an empty file for a
        // missing key.
        if (!new File(this.diskCache.cacheDir, "" + key.hashCode()).isFile()) {
            return null;
        }
        // Reading refreshes the access time, so an entry that was just read is the last one
        // evicted.
        File file = this.diskCache.touch(key);
        BufferedReader in = null;
        boolean expired;
        String value;
        try {
            in = new BufferedReader(new FileReader(file));
            String readString = "";
            while (true) {
                String currentLine = in.readLine();
                if (currentLine == null) {
                    break;
                }
                // Lines are joined with no separator, so line breaks in a stored value are not
                // returned.
                readString = readString + currentLine;
            }
            expired = ExpiryHelper.isExpired(readString);
            value = expired ? null : ExpiryHelper.stripExpiry(readString);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An expired entry is deleted after the reader is closed, and null is returned for it.
        if (expired) {
            remove(key);
        }
        return value;
    }

    public boolean remove(String key) {
        return this.diskCache.remove(key);
    }

    /**
     * Deletes children before their directory, because a non-empty directory cannot be deleted;
     * the final delete also runs for plain files, where it has nothing left to remove.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        int i = 0;
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            while (i < files.length) {
                deleteRecursively(files[i]);
                i++;
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Removes the whole app cache directory, including every cache opened here; the in-memory
     * counters and access times of existing instances are not reset.
     */
    public static void clearCache(Context context) {
        deleteRecursively(context.getCacheDir());
    }
}
