/*
 * First registration step contract: submit nickname, phone and password, handle the raw reply with
 * the callback, and release on destroy.
 */
package com.fenvavia.batougongyi.presenters.presenter;

import com.fenvavia.batougongyi.listeners.OnLoginFinishedListener;

public interface RegisterPresenter {
    void commitInfo(String nickName, String phone, String pwd, OnLoginFinishedListener callBack);

    void responseRegisterInfo(String responseJson, OnLoginFinishedListener callBack);

    void onRegisterDestroy();
}
