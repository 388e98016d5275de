/*
 * Stands for the C2DM client library's C2DMBroadcastReceiver, declared in the app's manifest for
 * the RECEIVE and REGISTRATION broadcasts: it starts the app's <package>.C2DMReceiver service
 * with the intent.
 */
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context.getPackageName(), context.getPackageName() + ".C2DMReceiver");
        // Unlike the library, this takes no wake lock before starting the service.
        context.startService(service);
    }
}
