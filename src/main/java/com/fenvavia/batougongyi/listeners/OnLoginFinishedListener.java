/*
 * Two-outcome callback used by login and registration: success or network error.
 */
package com.fenvavia.batougongyi.listeners;

public interface OnLoginFinishedListener{

    void onSuccess();

    void onNetworkError();
}
