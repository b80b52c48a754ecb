/*
 * Single callback asking the main screen to show its grid items.
 */
package com.fenvavia.batougongyi.view.activity_interface;

public interface MainActivityView {
    void showGridItem();
}
