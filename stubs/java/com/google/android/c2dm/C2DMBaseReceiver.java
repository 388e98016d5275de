/*
 * Stands for the C2DM client library's C2DMBaseReceiver: the app's service that hears the push
 * service's REGISTRATION and RECEIVE intents (passed on by C2DMBroadcastReceiver) and calls the
 * app's callbacks.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {
    private static final String TAG = "C2DM";

    static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
    static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
    }

    protected abstract void onMessage(Context context, Intent intent);

    public abstract void onError(Context context, String errorId);

    public void onRegistered(Context context, String registrationId) throws IOException {
    }

    public void onUnregistered(Context context) {
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        // Unlike the C2DM library's version, this holds no wake lock, stores no registration id
        // and schedules no retry on SERVICE_NOT_AVAILABLE; it only calls the callbacks.
        if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(EXTRA_ERROR);
            if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
                onUnregistered(context);
            } else if (error != null) {
                onError(context, error);
            } else {
                try {
                    onRegistered(context, registrationId);
                } catch (IOException e) {
                    Log.e(TAG, "Registration error " + e.getMessage());
                }
            }
        } else if (C2DM_INTENT.equals(intent.getAction())) {
            onMessage(context, intent);
        }
    }
}
