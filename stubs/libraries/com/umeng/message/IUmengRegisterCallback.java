// Stand-in for Umeng push IUmengRegisterCallback (not the real library): the outcome of registering this device for push.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
