package com.fenvavia.batougongyi.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small store that keeps each value in a file named after its key, in the app's cache directory.
 */
public class ACache {
    private File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // mkdirs returns false when the folder already exists; that is expected on every call
        // after the first.
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, String value) {
        try {
            // The key is used directly as the file name, and writing replaces any earlier value
            // for that key.
            FileOutputStream out = new FileOutputStream(new File(dir, key));
            out.write(value.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            // On failure the value is not stored and nothing is reported to the caller.
            e.printStackTrace();
        }
    }
}
