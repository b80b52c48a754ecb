package com.fenvavia.batougongyi.presenters.presenter;

import com.fenvavia.batougongyi.listeners.OnLoginFinishedListener;

public interface RegisterNextPresenter {
    void loadUserLb();
    void loadUserZZmm();
    void commitInfo(String account, String zfbLine, String realName, String sex, String userCard, String hobby, String diqu, OnLoginFinishedListener callBack);

    void responseRegisterInfo(String responseJson, OnLoginFinishedListener callBack);

    void onRegisterDestroy();
}
