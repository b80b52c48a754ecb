/*
 * Callbacks a registration screen implements to show and hide its progress.
 */
package com.fenvavia.batougongyi.view.activity_interface;

public interface RegisterView {
    void showProgress();

    void hideProgress();
}
