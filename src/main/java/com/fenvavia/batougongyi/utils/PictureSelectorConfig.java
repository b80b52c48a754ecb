package com.fenvavia.batougongyi.utils;

import android.app.Activity;
import android.os.Environment;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

public class PictureSelectorConfig {
    /**
     * maxTotal caps how many images one launch can return. With a minimum of 0, confirming with
     * nothing selected is allowed.
     */
    public static void initMultiConfig(Activity context , int maxTotal){
        // The result comes back through the activity's onActivityResult with requestCode
        // PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(maxTotal)// 最大图片选择数量
                .minSelectNum(0)// 最小选择数量
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .previewVideo(false)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .setOutputCameraPath(Environment.getExternalStorageDirectory() + "/image.jpg")// 设置自定义拍照保存路径

                .enableCrop(false)// 是否裁剪（单选 ）
                .compress(true)// 是否压缩
                .compressMode(PictureConfig.SYSTEM_COMPRESS_MODE)//系统自带 or 鲁班压缩 PictureConfig.SYSTEM_COMPRESS_MODE or LUBAN_COMPRESS_MODE
                .compressGrade(3)// 压缩等级 1-10
                .glideOverride(160, 160)// 图片列表宽高值
                .isGif(false)// 是否显示gif图片
                .circleDimmedLayer(false)// 是否圆形裁剪/展示
                .openClickSound(false)// 是否开启点击声音
                .previewEggs(true)// 预览图片 是否增加过度动画
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }
    /**
     * Single pick with cropping. The crop shows a circular dimmed layer with no frame or grid, and
     * rotate and scale are allowed. The result uses the same CHOOSE_REQUEST code as the
     * multi-pick.
     */
    public static void initSingleConfig(Activity context){
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage() 视频.ofVideo() 音频.ofAudio()
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(0)// 最小选择数量
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 MULTIPLE or SINGLE
                .previewImage(true)// 是否可预览图片
                .previewVideo(false)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .enableCrop(true)// 是否裁剪（单选 ）
                .compress(true)// 是否压缩
                .compressGrade(3)// 压缩等级 1-10
                .compressMode(PictureConfig.SYSTEM_COMPRESS_MODE)//系统自带 or 鲁班压缩 PictureConfig.SYSTEM_COMPRESS_MODE or LUBAN_COMPRESS_MODE
                .glideOverride(130, 130)// 图片列表宽高值
                .hideBottomControls(true)// 底部控件 是否显示（单选超短隐藏）
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(false)// 剪裁页面是否可拖动
                .circleDimmedLayer(true)// 是否圆形裁剪/展示
                .showCropFrame(false)// 是否显示裁剪边框
                .showCropGrid(false)// 是否显示裁剪矩阵
                .openClickSound(false)// 是否开启点击声音
                .previewEggs(true)// 预览图片 是否增加过度动画
                .rotateEnabled(true)// 裁剪 旋转
                .scaleEnabled(true)// 裁剪 缩放
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }
}
