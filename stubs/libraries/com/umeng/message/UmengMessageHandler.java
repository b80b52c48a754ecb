// Stand-in for Umeng push UmengMessageHandler (not the real library): builds the notification for a push message.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    /** As in the SDK: null means the default notification style. */
    public Notification getNotification(Context context, UMessage message) {
        return null;
    }
}
