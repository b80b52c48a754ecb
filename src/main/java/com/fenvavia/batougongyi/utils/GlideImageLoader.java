package com.fenvavia.batougongyi.utils;

/**
 * Banner picture loader, the same as BannerImageLoad.
 */
public class GlideImageLoader extends BannerImageLoad {
}
