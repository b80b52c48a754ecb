/*
 * Second registration step contract: load two option lists, submit the profile fields with a
 * callback, handle the raw reply, and release on destroy.
 */
package com.fenvavia.batougongyi.presenters.presenter;

import com.fenvavia.batougongyi.listeners.OnLoginFinishedListener;

public interface RegisterNextPresenter {
    void loadUserLb();
    void loadUserZZmm();
    void commitInfo(String name, String userId, String sex, String idCard, String userLb, String userZzmm, String address, OnLoginFinishedListener callBack);

    void responseRegisterInfo(String responseJson, OnLoginFinishedListener callBack);

    void onRegisterDestroy();
}
