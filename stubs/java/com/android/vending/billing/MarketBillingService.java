/*
 * Stands for the Market's in-app billing service (version 1), answering unpaid: billing is
 * supported, and every purchase ends canceled by the user. It holds no key, so it signs nothing,
 * and it knows no paid order. The app's manifest does not declare it, so the app cannot bind it;
 * a test binds it with Robolectric's ShadowApplication (setComponentNameAndServiceForBindService).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

public class MarketBillingService extends Service {

    // The buy page that a purchase request hands out; starting it cancels that purchase.
    private static final String ACTION_CHECKOUT = "com.android.vending.billing.CHECKOUT";

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_DEVELOPER_ERROR = 5;

    private long mNextRequestId = 1;

    private final BroadcastReceiver mCheckoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // No IN_APP_NOTIFY follows, unlike the Market, which sends one when a purchase's state
            // changes; the app learns of this cancel only through the RESPONSE_CODE broadcast.
            sendResponseCode(intent.getStringExtra("PACKAGE_NAME"),
                    intent.getLongExtra("REQUEST_ID", -1), RESULT_USER_CANCELED);
        }
    };

    private final IMarketBillingService.Stub mBinder = new IMarketBillingService.Stub() {
        @Override
        public Bundle sendBillingRequest(Bundle request) {
            return answer(request);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mCheckoutReceiver, new IntentFilter(ACTION_CHECKOUT));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mCheckoutReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private synchronized Bundle answer(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        String packageName = request.getString("PACKAGE_NAME");
        Bundle response = new Bundle();
        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            response.putInt("RESPONSE_CODE", RESULT_OK);
        } else if ("REQUEST_PURCHASE".equals(method)) {
            long requestId = mNextRequestId++;
            Intent checkout = new Intent(ACTION_CHECKOUT).setPackage(getPackageName());
            checkout.putExtra("PACKAGE_NAME", packageName);
            checkout.putExtra("REQUEST_ID", requestId);
            response.putInt("RESPONSE_CODE", RESULT_OK);
            response.putLong("REQUEST_ID", requestId);
            // Unlike the Market's PURCHASE_INTENT, which opens its checkout screen, this is a
            // broadcast PendingIntent to mCheckoutReceiver, so nothing is shown.
            response.putParcelable("PURCHASE_INTENT",
                    PendingIntent.getBroadcast(this, (int) requestId, checkout, 0));
        } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
            // The NOTIFY_IDS that the Market reads from this request are ignored here; the reply
            // lists no orders whatever ids were sent.
            long requestId = mNextRequestId++;
            response.putInt("RESPONSE_CODE", RESULT_OK);
            response.putLong("REQUEST_ID", requestId);
            sendResponseCode(packageName, requestId, RESULT_OK);
            // No order was paid: the data lists none, and without a key it has no signature.
            Intent changed = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
            changed.setPackage(packageName);
            changed.putExtra("inapp_signed_data",
                    "{\"nonce\":" + request.getLong("NONCE") + ",\"orders\":[]}");
            changed.putExtra("inapp_signature", "");
            sendBroadcast(changed);
        } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
            long requestId = mNextRequestId++;
            response.putInt("RESPONSE_CODE", RESULT_OK);
            response.putLong("REQUEST_ID", requestId);
            sendResponseCode(packageName, requestId, RESULT_OK);
        } else {
            response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
        }
        return response;
    }

    private void sendResponseCode(String packageName, long requestId, int responseCode) {
        Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
        intent.setPackage(packageName);
        intent.putExtra("request_id", requestId);
        intent.putExtra("response_code", responseCode);
        sendBroadcast(intent);
    }
}
