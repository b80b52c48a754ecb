package com.fenvavia.batougongyi.presenters.presenter;

import com.fenvavia.batougongyi.listeners.OnLoginFinishedListener;

public interface RegisterPresenter {
    void commitInfo(String enTel, String password, String tel, OnLoginFinishedListener callBack);

    void responseRegisterInfo(String responseJson, OnLoginFinishedListener callBack);

    void onRegisterDestroy();
}
