/*
 * Subclasses implement the four callbacks, and ResponseHandler calls them while this observer is
 * registered. Billing support and response codes arrive on whatever thread calls ResponseHandler.
 * Purchase state changes are re-posted through the handler, so only onPurchaseStateChange is sure
 * to run on the handler's thread. The activity is held only to launch the Market's pending buy
 * intent.
 */
package com.zaltador.agweather.subscription.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.subscription.service.BillingService.RequestPurchase;
import com.zaltador.agweather.subscription.service.BillingService.RestoreTransactions;

/**
 * Receives the answers of the Market through ResponseHandler while it is registered there. It
 * starts the Market's buy page with its activity, and it hands purchase state changes to its
 * handler's thread.
 */
public abstract class PurchaseObserver {
    private static final String TAG = "PurchaseObserver";

    private final Activity mActivity;
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(RestoreTransactions request,
            Consts.ResponseCode responseCode);

    /**
     * Launches the buy page from the stored activity with no flag changes. A failed send is only
     * logged, so no callback hears of it.
     */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        try {
            mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            AndroidLog.printStackTrace(TAG, e);
        }
    }

    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
            final long purchaseTime, final String developerPayload) {
        // Posting defers the callback until after purchaseResponse has returned, which is why the
        // arguments are captured as final values.
        mHandler.post(new Runnable() {
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, purchaseTime, developerPayload);
            }
        });
    }
}
