package com.solvelin.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of bitmaps kept as files in one folder, each at createFilePath(key). The total size of
 * the files it knows stays within maxBytes: the least recently used files are deleted first.
 */
public class DiskCache {
    private static final String CACHE_FILENAME_PREFIX = "cache_";
    private static final int IO_BUFFER_SIZE = 8 * 1024;

    private final File cacheDir;
    private final long maxBytes;
    private long cacheBytes = 0;
    /**
     * Key to file size, in access order, so the first entry is the least recently used.
     */
    private final Map entries = new LinkedHashMap(32, 0.75f, true);
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int compressQuality = 70;

    private DiskCache(File cacheDir, long maxBytes) {
        this.cacheDir = cacheDir;
        this.maxBytes = maxBytes;
    }

    /**
     * The folder uniqueName inside the app's cache folder; an empty name gives the cache folder
     * itself.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }

    /**
     * Opens a cache on the folder, creating it when missing.
     */
    public static DiskCache openCache(Context context, File cacheDir, int maxBytes) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new DiskCache(cacheDir, maxBytes);
    }

    public void setCompressParams(Bitmap.CompressFormat format, int quality) {
        compressFormat = format;
        compressQuality = quality;
    }

    /**
     * Takes in the files already in the folder, oldest first, then trims to the size bound.
     */
    public void initialize() {
        final File[] files = cacheDir.listFiles(new AllFilesFilter());
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                return Long.compare(((File) a).lastModified(), ((File) b).lastModified());
            }
        });
        synchronized (entries) {
            for (int i = 0; i < files.length; i++) {
                final String name = files[i].getName();
                if (files[i].isFile() && name.startsWith(CACHE_FILENAME_PREFIX)) {
                    addEntry(name.substring(CACHE_FILENAME_PREFIX.length()), files[i]);
                }
            }
            trim();
        }
    }

    public String createFilePath(String key) {
        return cacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX + key;
    }

    public boolean containsKey(String key) {
        synchronized (entries) {
            if (entries.containsKey(key)) {
                return true;
            }
            final File file = new File(createFilePath(key));
            if (file.exists()) {
                addEntry(key, file);
                return true;
            }
            return false;
        }
    }

    /**
     * Writes the bitmap to the key's file with the compress parameters.
     */
    public void put(String key, Bitmap data) {
        final File file = new File(createFilePath(key));
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file), IO_BUFFER_SIZE);
            if (!data.compress(compressFormat, compressQuality, out)) {
                return;
            }
        } catch (IOException e) {
            Log.e("DiskCache", "Error in put - " + e);
            return;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e("DiskCache", "Error in put - " + e);
            }
        }
        synchronized (entries) {
            addEntry(key, file);
            trim();
        }
    }

    /**
     * Decodes the key's file, including one written at createFilePath(key) by someone else.
     * Returns null when there is none or it can't be decoded.
     */
    public Bitmap get(String key) {
        final File file = new File(createFilePath(key));
        if (!file.exists()) {
            return null;
        }
        final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            synchronized (entries) {
                addEntry(key, file);
            }
        }
        return bitmap;
    }

    private void addEntry(String key, File file) {
        final Long old = (Long) entries.put(key, Long.valueOf(file.length()));
        if (old != null) {
            cacheBytes -= old.longValue();
        }
        cacheBytes += file.length();
    }

    private void trim() {
        final Iterator it = entries.entrySet().iterator();
        while (cacheBytes > maxBytes && it.hasNext()) {
            final Map.Entry eldest = (Map.Entry) it.next();
            new File(createFilePath((String) eldest.getKey())).delete();
            cacheBytes -= ((Long) eldest.getValue()).longValue();
            it.remove();
        }
    }
}
