/*
 * Callbacks a login screen implements to show and hide its progress.
 */
package com.fenvavia.batougongyi.view.activity_interface;

public interface LoginView {
    void showProgress();

    void hideProgress();
}
