/*
 * Stands for the C2DM client library's C2DMessaging: asks the push service on the device to
 * register or unregister this app for pushes from a sender.
 */
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class C2DMessaging {
    static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
    static final String REQUEST_UNREGISTRATION_INTENT = "com.google.android.c2dm.intent.UNREGISTER";
    static final String EXTRA_APPLICATION_PENDING_INTENT = "app";
    static final String EXTRA_SENDER = "sender";
    static final String GSF_PACKAGE = "com.google.android.gsf";

    /**
     * The answer comes later as a REGISTRATION broadcast to the app.
     */
    public static void register(Context context, String senderId) {
        Intent registrationIntent = new Intent(REQUEST_REGISTRATION_INTENT);
        registrationIntent.setPackage(GSF_PACKAGE);
        registrationIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT,
                PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        registrationIntent.putExtra(EXTRA_SENDER, senderId);
        context.startService(registrationIntent);
    }

    public static void unregister(Context context) {
        Intent unregistrationIntent = new Intent(REQUEST_UNREGISTRATION_INTENT);
        unregistrationIntent.setPackage(GSF_PACKAGE);
        unregistrationIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT,
                PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        context.startService(unregistrationIntent);
    }
}
