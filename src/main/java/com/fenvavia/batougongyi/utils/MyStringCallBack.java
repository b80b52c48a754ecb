package com.fenvavia.batougongyi.utils;

import android.app.Activity;
import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * String callback that tells the user when the request failed; callers handle only the success.
 */
public abstract class MyStringCallBack extends StringCallback {
    private Activity activity;

    public MyStringCallBack(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Response<String> response) {
        // Subclasses that override onError must call super to keep the toast.
        super.onError(response);
        Toast.makeText(activity, "网络开小差了！", Toast.LENGTH_SHORT).show();
    }
}
