/*
 * Subclasses the system notification listener but ignores both posted and removed notifications,
 * since both callbacks are empty.
 */
package com.fenvavia.batougongyi.services;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class NotificationService extends NotificationListenerService {
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }
}
