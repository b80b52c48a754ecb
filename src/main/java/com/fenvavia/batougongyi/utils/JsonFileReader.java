/*
 * Reads an asset file as UTF-8 text so it can be parsed elsewhere.
 */
package com.fenvavia.batougongyi.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a JSON file from the assets as text.
 */
public class JsonFileReader {
    public static String getJson(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks, so lines are joined directly; on an IOException,
                // whatever was read so far, possibly nothing, is returned.
                builder.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
