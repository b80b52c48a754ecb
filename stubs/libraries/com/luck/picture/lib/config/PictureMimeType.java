// Stand-in for PictureSelector 2.0 PictureMimeType (not the real library): the media kind to pick.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }
}
