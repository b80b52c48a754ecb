/*
 * Login contract: login takes credentials and a callback, responseJson handles a raw reply with
 * that callback, and onDestroy ends use.
 */
package com.fenvavia.batougongyi.presenters.presenter;

import com.fenvavia.batougongyi.listeners.OnLoginFinishedListener;

public interface LoginActivityPresenter {

    void login(String username, String password, OnLoginFinishedListener callBack);

    void onDestroy();

    void responseJson(String responseJson, OnLoginFinishedListener callBack);
}
