/*
 * Builds an explicit intent for BillingService that keeps the broadcast's action and copies all
 * its extras, so onStart can branch on the action and read the same keys; each broadcast becomes
 * its own start with its own start id.
 */
package com.zaltador.agweather.subscription.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Market's IN_APP_NOTIFY, RESPONSE_CODE and PURCHASE_STATE_CHANGED broadcasts and
 * hands each to BillingService as a started service.
 */
public class BillingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent.getAction());
        service.setClass(context, BillingService.class);
        service.putExtras(intent);
        context.startService(service);
    }
}
