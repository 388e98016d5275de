/*
 * Stands for the C2DM push service (its part on the device and in the cloud): it answers a
 * REGISTER intent with a registration id for the app and sender, and delivers a sender's push to
 * the registered app as the RECEIVE broadcast. Under Robolectric nothing runs it on its own: a
 * test or the start class passes it the REGISTER intent that C2DMessaging.register started, and
 * calls send for a push.
 */
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.UUID;

public class PushService {

    // package name and sender of each registration id handed out
    private static final HashMap<String, String[]> sRegistrations = new HashMap<String, String[]>();

    /**
     * Answers a REGISTER intent with a REGISTRATION broadcast to the app that sent it, carrying a
     * new registration id, which it returns.
     */
    public static synchronized String register(Context context, Intent registerIntent) {
        PendingIntent app = registerIntent.getParcelableExtra(C2DMessaging.EXTRA_APPLICATION_PENDING_INTENT);
        String packageName = app.getCreatorPackage();
        String registrationId = UUID.randomUUID().toString();
        // Registrations live only in this static map. They vanish when the process ends and are
        // never removed, since nothing here handles UNREGISTER; the C2DM service keeps an app's
        // registration until it unregisters.
        sRegistrations.put(registrationId,
                new String[] { packageName, registerIntent.getStringExtra(C2DMessaging.EXTRA_SENDER) });
        Intent registration = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
        registration.setPackage(packageName);
        registration.addCategory(packageName);
        registration.putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, registrationId);
        context.sendBroadcast(registration, packageName + ".permission.C2D_MESSAGE");
        return registrationId;
    }

    /**
     * Delivers a push from sender to the app that holds registrationId, with the extras message
     * and metadata. Returns false, delivering nothing, when that id was not handed out for this
     * sender.
     */
    public static synchronized boolean send(Context context, String sender, String registrationId,
            String message, String metadata) {
        String[] registration = sRegistrations.get(registrationId);
        if (registration == null || !registration[1].equals(sender)) {
            return false;
        }
        Intent push = new Intent(C2DMBaseReceiver.C2DM_INTENT);
        push.setPackage(registration[0]);
        push.addCategory(registration[0]);
        push.putExtra("message", message);
        push.putExtra("metadata", metadata);
        context.sendBroadcast(push, registration[0] + ".permission.C2D_MESSAGE");
        return true;
    }
}
