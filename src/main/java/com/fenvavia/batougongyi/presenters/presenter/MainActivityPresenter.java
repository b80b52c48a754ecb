/*
 * Three no-argument load calls for the main screen.
 */
package com.fenvavia.batougongyi.presenters.presenter;

public interface MainActivityPresenter {

    void loadVolunteerNum();//志愿者的个数

    void loadListItem();

    void loadImage();//轮播图轮播的图片
}
