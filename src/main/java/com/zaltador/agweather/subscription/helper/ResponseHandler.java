/*
 * A single static slot holds the observer: register fills it and unregister empties it, and every
 * response method checks the slot and forwards to whatever observer is in it. All methods lock the
 * class, so a callback runs with the lock held. A register or unregister from another thread waits
 * until that callback returns.
 */
package com.zaltador.agweather.subscription.helper;

import android.app.PendingIntent;
import android.content.Intent;

import com.zaltador.agweather.subscription.service.BillingService.RequestPurchase;
import com.zaltador.agweather.subscription.service.BillingService.RestoreTransactions;

/**
 * Passes BillingService's results to the one registered PurchaseObserver. Results that arrive
 * while no observer is registered are dropped.
 */
public class ResponseHandler {

    private static PurchaseObserver sPurchaseObserver;

    /**
     * Replaces any observer already registered, so only the latest one hears results.
     */
    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        // Clears the slot only when this exact observer is in it, so an older observer that
        // unregisters late cannot remove a newer one.
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    public static synchronized void checkBillingSupportedResponse(boolean supported) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onBillingSupported(supported);
        }
    }

    public static synchronized void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        // The buy page can only open while an observer, and so an activity, is registered.
        if (sPurchaseObserver != null) {
            sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
        }
    }

    /**
     * Called for each purchase that Security.verifyPurchase returned; the observer hears it on its
     * handler.
     */
    public static synchronized void purchaseResponse(Consts.PurchaseState purchaseState,
            String productId, long purchaseTime, String developerPayload) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, purchaseTime,
                    developerPayload);
        }
    }

    public static synchronized void responseCodeReceived(RequestPurchase request,
            Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
        }
    }

    public static synchronized void responseCodeReceived(RestoreTransactions request,
            Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
        }
    }
}
