// Stand-in for Umeng share 6.x UMShareAPI (not the real library): the sign-in service; with no WeChat account here it answers "not signed in", unless a test has handed it the platform info to return.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static Map<String, String> platformInfo;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** For tests: the signed-in user's info that getPlatformInfo returns; null means not signed in. */
    public static void setPlatformInfo(Map<String, String> info) {
        platformInfo = info;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> info = platformInfo;
        listener.onStart(platform);
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (info != null) {
                    listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, info);
                } else {
                    listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, new Throwable(platform.getShowWord() + "未登录"));
                }
            }
        });
    }
}
