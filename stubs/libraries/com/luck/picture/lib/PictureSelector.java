// Stand-in for PictureSelector 2.0 (not the real library): opens the platform image picker and copies each picked image to a local file.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, which returns paths of the chosen files where they already lie, the result
 * here points to copies in the app cache, and a copy that fails gives a null path.
 */
public class PictureSelector {
    static Context appContext;
    static int maxSelectNum;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<LocalMedia> result = new ArrayList<>();
        for (int i = 0; i < uris.size() && i < maxSelectNum; i++) {
            result.add(new LocalMedia(copy(uris.get(i), i)));
        }
        return result;
    }

    private static String copy(Uri uri, int index) {
        String name = uri.getLastPathSegment();
        File file = new File(appContext.getCacheDir(), "picture_" + System.currentTimeMillis() + "_" + index
                + (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg"));
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
