package com.fenvavia.batougongyi.utils;

import android.app.Activity;

/**
 * String callback that tells the user when the request failed, the same as MyStringCallBack.
 */
public abstract class RequestStringCallBack extends MyStringCallBack {
    /**
     * This adds nothing to MyStringCallBack.
     */
    public RequestStringCallBack(Activity activity) {
        super(activity);
    }
}
