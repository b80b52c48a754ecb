// Stand-in for PictureSelector 2.0 PictureSelectionModel (not the real library): the options chain, ending in the platform picker (ACTION_GET_CONTENT). Options for the library's own gallery, camera, crop and compress screens have no platform counterpart; they are accepted and leave the pick unchanged.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;

/**
 * The limit goes into a static field read later by obtainMultipleResult, which trims the returned
 * items to it, because the platform picker cannot stop the user at the limit as the library's
 * gallery does.
 */
public class PictureSelectionModel {
    private final Activity activity;
    private final int mimeType;
    private int maxSelectNum = 9;
    private int selectionMode = PictureConfig.MULTIPLE;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        maxSelectNum = max;
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    public void forResult(int requestCode) {
        PictureSelector.maxSelectNum = selectionMode == PictureConfig.SINGLE ? 1 : maxSelectNum;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(mimeType == PictureConfig.TYPE_IMAGE ? "image/*" : "*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, PictureSelector.maxSelectNum > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Ignored here, whereas the library's gallery refuses to confirm fewer picks than this.
     */
    public PictureSelectionModel minSelectNum(int min) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int count) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean enabled) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enabled) {
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean enabled) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean enabled) {
        return this;
    }

    public PictureSelectionModel setOutputCameraPath(String path) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enabled) {
        return this;
    }

    public PictureSelectionModel compress(boolean enabled) {
        return this;
    }

    public PictureSelectionModel compressMode(int mode) {
        return this;
    }

    public PictureSelectionModel compressGrade(int grade) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean hide) {
        return this;
    }

    public PictureSelectionModel isGif(boolean enabled) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enabled) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean enabled) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean enabled) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean enabled) {
        return this;
    }

    public PictureSelectionModel openClickSound(boolean enabled) {
        return this;
    }

    public PictureSelectionModel previewEggs(boolean enabled) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean enabled) {
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean enabled) {
        return this;
    }
}
