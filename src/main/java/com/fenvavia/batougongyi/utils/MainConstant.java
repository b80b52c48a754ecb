/*
 * Public static final constants: request and result codes 10 and 11, a cap of 8 selected pictures,
 * and three string keys.
 */
package com.fenvavia.batougongyi.utils;

public class MainConstant {
    public static final int REQUEST_CODE_MAIN = 10;

    public static final int RESULT_CODE_VIEW_IMG = 11;

    public static final int MAX_SELECT_PIC_NUM = 8;

    public static final String IMG_LIST = "img_list";

    public static final String POSITION = "position";

    public static final String PIC_PATH = "pic_path";
}
