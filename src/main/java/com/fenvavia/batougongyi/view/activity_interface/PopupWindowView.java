/*
 * Callbacks a screen implements to show and hide a popup window.
 */
package com.fenvavia.batougongyi.view.activity_interface;

public interface PopupWindowView {
    void showPopupWindow();

    void hidePopupWindow();
}
