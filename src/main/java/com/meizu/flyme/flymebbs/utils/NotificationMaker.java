package com.meizu.flyme.flymebbs.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Notifications of the app. Ids in use: 1334 messages, 1335 praise, 1336 replies to me,
 * 1337 system notices.
 */
public class NotificationMaker {

    public static void cancel(Context context, int id) {
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
