package com.cyvator.yiweike.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Small string store: one file per key in the folder "ACache" of the app's cache dir, so the
 * values outlive a restart.
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        // Every call builds a new ACache on the same folder, so all instances see the same files.
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        // A null value deletes the key instead of storing text.
        if (value == null) {
            remove(key);
            return;
        }
        dir.mkdirs();
        // The key becomes the file name, so it must be a valid name without path separators. A
        // write replaces the whole old value, and a failure is only logged.
        try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** @return the value, null when the key has none */
    public String getAsString(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean remove(String key) {
        // Returns false when the key had no file or the file could not be deleted.
        return new File(dir, key).delete();
    }
}
