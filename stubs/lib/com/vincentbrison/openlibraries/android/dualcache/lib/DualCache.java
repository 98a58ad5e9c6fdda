/*
 * Stand-in for the dualcache 2.x library (not served by any registry): a two-level cache. The RAM
 * level is a least-recently-used map bounded by size; the disk level keeps one JSON file a key under
 * <cache dir>/dualcache/<id>-<version>, bounded by total bytes, oldest files going first.
 */
package com.vincentbrison.openlibraries.android.dualcache.lib;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DualCache<T> {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson gson = new Gson();

    private final String folder;
    private final TypeToken<T> type;
    private final int maxRamSize;
    private final SizeOf<T> sizeOf;
    private final boolean serializeInRam;
    private final int maxDiskSize;
    private final boolean usePrivateFiles;
    private final LinkedHashMap<String, Object> ram = new LinkedHashMap<>(16, 0.75f, true);
    private int ramSize;

    DualCache(String id, int appVersion, TypeToken<T> type, int maxRamSize, SizeOf<T> sizeOf,
              boolean serializeInRam, int maxDiskSize, boolean usePrivateFiles) {
        this.folder = id + "-" + appVersion;
        this.type = type;
        this.maxRamSize = maxRamSize;
        this.sizeOf = sizeOf;
        this.serializeInRam = serializeInRam;
        this.maxDiskSize = maxDiskSize;
        this.usePrivateFiles = usePrivateFiles;
    }

    public synchronized T get(String key) {
        Object inRam = ram.get(key);
        if (inRam != null) {
            return serializeInRam ? fromJson((String) inRam) : cast(inRam);
        }
        File file = file(key);
        if (file == null || !file.isFile()) {
            return null;
        }
        String json = read(file);
        if (json == null) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        T value = fromJson(json);
        putInRam(key, value, json);
        return value;
    }

    public synchronized void put(String key, T value) {
        String json = gson.toJson(value, type.getType());
        putInRam(key, value, json);
        File file = file(key);
        if (file != null) {
            write(file, json);
            trimDisk();
        }
    }

    public synchronized void delete(String key) {
        removeFromRam(key);
        File file = file(key);
        if (file != null) {
            file.delete();
        }
    }

    public synchronized void invalidate() {
        ram.clear();
        ramSize = 0;
        File dir = dir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private T cast(Object o) {
        return (T) o;
    }

    private T fromJson(String json) {
        return gson.fromJson(json, type.getType());
    }

    private int ramSizeOf(Object stored) {
        if (serializeInRam) {
            return ((String) stored).length();
        }
        return sizeOf == null ? 1 : sizeOf.sizeOf(cast(stored));
    }

    private void putInRam(String key, T value, String json) {
        if (maxRamSize <= 0 || value == null) {
            return;
        }
        removeFromRam(key);
        Object stored = serializeInRam ? json : value;
        ram.put(key, stored);
        ramSize += ramSizeOf(stored);
        Iterator<Map.Entry<String, Object>> it = ram.entrySet().iterator();
        while (ramSize > maxRamSize && it.hasNext()) {
            Map.Entry<String, Object> eldest = it.next();
            ramSize -= ramSizeOf(eldest.getValue());
            it.remove();
        }
    }

    private void removeFromRam(String key) {
        Object old = ram.remove(key);
        if (old != null) {
            ramSize -= ramSizeOf(old);
        }
    }

    private File dir() {
        Context context = DualCacheContextUtils.getContext();
        if (context == null) {
            return null;
        }
        File base = usePrivateFiles ? context.getCacheDir() : context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(new File(base, "dualcache"), folder);
        dir.mkdirs();
        return dir;
    }

    private File file(String key) {
        File dir = dir();
        if (dir == null) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        for (char c : key.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == '-' || c == '.') {
                name.append(c);
            } else {
                name.append('_').append(Integer.toHexString(c)).append('_');
            }
        }
        return new File(dir, name.toString());
    }

    private void trimDisk() {
        File dir = dir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > maxDiskSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static String read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, UTF8);
        } catch (IOException e) {
            return null;
        }
    }

    private static void write(File file, String json) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(UTF8));
        } catch (IOException e) {
            file.delete();
        }
    }
}
