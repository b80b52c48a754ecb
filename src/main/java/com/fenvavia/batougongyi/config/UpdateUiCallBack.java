package com.fenvavia.batougongyi.config;

/**
 * 定义一个回调接口
 */
public interface UpdateUiCallBack {
    /**
     * 更新ui
     * @param num
     */
    void updateUi(int num);
}
