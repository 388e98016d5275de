/*
 * Every request is a BillingRequest subclass whose run sends one Bundle to the bound
 * IMarketBillingService. runRequest either runs a request at once or queues it and binds, and
 * onServiceConnected drains the queue. A request whose run returns a real id is kept in
 * sSentRequests until a RESPONSE_CODE broadcast removes it and calls its responseCodeReceived. A
 * PURCHASE_STATE_CHANGED broadcast is verified by Security, forwarded to ResponseHandler and
 * answered with CONFIRM_NOTIFICATIONS. A started instance stops itself by start id once no request
 * is waiting.
 */
package com.zaltador.agweather.subscription.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.subscription.helper.Consts;
import com.zaltador.agweather.subscription.helper.ResponseHandler;
import com.zaltador.agweather.subscription.helper.Security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Talks to the Market's in-app billing service (version 1). The activity uses an instance as a
 * plain object on its own context (setContext) to check billing and to request a purchase; the
 * Market's broadcasts reach a started instance through BillingReceiver. Each instance binds the
 * Market's service itself, and requests made before it is connected wait for the connection. Sent
 * requests are kept for all instances, so that a RESPONSE_CODE finds the request it answers.
 */
public class BillingService extends Service implements ServiceConnection {
    private static final String TAG = "BillingService";

    /**
     * Static so that the instance that sent a request and the started instance that later gets its
     * RESPONSE_CODE share the same map; an entry leaves only when a matching RESPONSE_CODE
     * arrives.
     */
    private static HashMap<Long, BillingRequest> sSentRequests = new HashMap<Long, BillingRequest>();

    /**
     * Null until onServiceConnected, and null again after a disconnect, a RemoteException or
     * unbind; runIfConnected treats null as not connected.
     */
    private IMarketBillingService mService = null;
    /**
     * Requests waiting for the binding, run in arrival order by onServiceConnected; while this
     * list is non-empty, onStart does not stop the service.
     */
    private LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

    abstract class BillingRequest {
        /**
         * The start id of the onStart call that created this request, or -1 for a request the
         * activity makes; a -1 never stops the service.
         */
        private final int mStartId;

        BillingRequest(int startId) {
            mStartId = startId;
        }

        int getStartId() {
            return mStartId;
        }

        /**
         * Runs now when connected, else binds the Market's service and runs once connected.
         * Returns false only when the service cannot be bound.
         */
        boolean runRequest() {
            if (runIfConnected()) {
                return true;
            }
            if (bindToMarketBillingService()) {
                // A true from bindService only means the connection is under way, so the request
                // runs later, when onServiceConnected drains the queue.
                mPendingRequests.add(this);
                return true;
            }
            return false;
        }

        /**
         * True once run has completed, even when run yields no request id. False when there is no
         * binder or when the remote call threw.
         */
        boolean runIfConnected() {
            if (mService == null) {
                return false;
            }
            try {
                long requestId = run();
                // Only a real id is stored. BILLING_RESPONSE_INVALID_REQUEST_ID marks a request
                // answered inline, such as CHECK_BILLING_SUPPORTED, or one refused at once.
                if (requestId != Consts.BILLING_RESPONSE_INVALID_REQUEST_ID) {
                    sSentRequests.put(requestId, this);
                }
                return true;
            } catch (RemoteException e) {
                AndroidLog.printStackTrace(TAG, e);
                // When called from runRequest, dropping the binder makes runRequest bind again and
                // queue this request. onServiceConnected does not look at the result.
                mService = null;
                return false;
            }
        }

        /**
         * Sends the request and returns its request id, or BILLING_RESPONSE_INVALID_REQUEST_ID
         * when no RESPONSE_CODE will follow.
         */
        abstract long run() throws RemoteException;

        /**
         * Does nothing by default; only RequestPurchase and RestoreTransactions pass the code on
         * to ResponseHandler.
         */
        void responseCodeReceived(Consts.ResponseCode responseCode) {
        }

        /**
         * Every request carries the method name, API version 1 and this package's name.
         * getPackageName needs a base context, so an instance used as a plain object must have
         * setContext called before any request.
         */
        Bundle makeRequestBundle(String method) {
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, method);
            request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
            request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
            return request;
        }
    }

    class CheckBillingSupported extends BillingRequest {
        CheckBillingSupported() {
            super(-1);
        }

        @Override
        long run() throws RemoteException {
            Bundle response = mService.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
            // The code is compared by ordinal, so Consts.ResponseCode's declaration order must
            // match the Market's numbers. An absent code counts as RESULT_ERROR and so as
            // unsupported.
            int responseCode = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE,
                    Consts.ResponseCode.RESULT_ERROR.ordinal());
            ResponseHandler.checkBillingSupportedResponse(
                    responseCode == Consts.ResponseCode.RESULT_OK.ordinal());
            // The answer came back in the returned Bundle, so no RESPONSE_CODE is waited for.
            return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
        }
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        private final String mDeveloperPayload;

        RequestPurchase(String productId, String developerPayload) {
            super(-1);
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }

        @Override
        long run() throws RemoteException {
            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            if (mDeveloperPayload != null) {
                request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            }
            Bundle response = mService.sendBillingRequest(request);
            PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
            // With no purchase intent, the code in the Bundle goes straight to the observer, and
            // nothing is stored for a later RESPONSE_CODE.
            if (pendingIntent == null) {
                responseCodeReceived(Consts.ResponseCode.valueOf(response.getInt(
                        Consts.BILLING_RESPONSE_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal())));
                return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
            }
            // An empty Intent is the fill-in intent for startIntentSender.
            ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
            // A later RESPONSE_CODE broadcast is matched to this request by this id in
            // sSentRequests.
            return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID,
                    Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    /**
     * Asks the Market to send the purchase states again. Nothing in the app starts it.
     */
    public class RestoreTransactions extends BillingRequest {
        RestoreTransactions() {
            super(-1);
        }

        @Override
        long run() throws RemoteException {
            Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
            request.putLong(Consts.BILLING_REQUEST_NONCE, Security.generateNonce());
            Bundle response = mService.sendBillingRequest(request);
            return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID,
                    Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    /**
     * Fetches the purchase states behind notification ids; the Market answers with a
     * PURCHASE_STATE_CHANGED broadcast that carries the nonce.
     */
    class GetPurchaseInformation extends BillingRequest {
        private final String[] mNotifyIds;

        /**
         * startId comes from the IN_APP_NOTIFY onStart call, so running this request after the
         * binding completes can stop the service.
         */
        GetPurchaseInformation(int startId, String[] notifyIds) {
            super(startId);
            mNotifyIds = notifyIds;
        }

        @Override
        long run() throws RemoteException {
            Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
            request.putLong(Consts.BILLING_REQUEST_NONCE, Security.generateNonce());
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
            Bundle response = mService.sendBillingRequest(request);
            return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID,
                    Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }
    }

    /**
     * Acknowledges the notification ids that purchaseStateChanged collected. The RESPONSE_CODE
     * that answers it finds this request in sSentRequests, but the default responseCodeReceived
     * does nothing with it.
     */
    class ConfirmNotifications extends BillingRequest {
        private final String[] mNotifyIds;

        ConfirmNotifications(int startId, String[] notifyIds) {
            super(startId);
            mNotifyIds = notifyIds;
        }

        @Override
        long run() throws RemoteException {
            Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
            Bundle response = mService.sendBillingRequest(request);
            return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID,
                    Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }
    }

    /**
     * Lets the service be used as a plain object on the given context.
     */
    public void setContext(Context context) {
        // Attaching the activity's context gives this never-started instance a working
        // getPackageName, bindService and unbindService.
        attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service; it is only ever started.
        return null;
    }

    /**
     * Handles a Market broadcast passed on by BillingReceiver.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        String action = intent.getAction();
        // IN_APP_NOTIFY carries a single notification id, which is wrapped into a one-element
        // array.
        if (Consts.ACTION_NOTIFY.equals(action)) {
            String notifyId = intent.getStringExtra(Consts.NOTIFICATION_ID);
            new GetPurchaseInformation(startId, new String[] { notifyId }).runRequest();
        } else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            purchaseStateChanged(startId, intent.getStringExtra(Consts.INAPP_SIGNED_DATA),
                    intent.getStringExtra(Consts.INAPP_SIGNATURE));
        } else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
            long requestId = intent.getLongExtra(Consts.INAPP_REQUEST_ID,
                    Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
            int responseCode = intent.getIntExtra(Consts.INAPP_RESPONSE_CODE,
                    Consts.ResponseCode.RESULT_ERROR.ordinal());
            // The entry is removed rather than read, so each request hears at most one response
            // code. An unknown or absent id finds nothing and is ignored.
            BillingRequest request = sSentRequests.remove(requestId);
            if (request != null) {
                request.responseCodeReceived(Consts.ResponseCode.valueOf(responseCode));
            }
        }
        // While requests are waiting for the binding, the service is not stopped here;
        // onServiceConnected stops it instead. stopSelf(startId) stops the service only when
        // startId is the latest start, so an earlier call cannot end the work of a newer
        // broadcast.
        if (mPendingRequests.isEmpty()) {
            stopSelf(startId);
        }
    }

    @Override
    public void onDestroy() {
        unbind();
        super.onDestroy();
    }

    /**
     * Only purchases that Security.verifyPurchase returns reach the observer; their notifications
     * are then confirmed. Security throws IllegalArgumentException for a signature that it cannot
     * check (it has no key): the whole data is dropped.
     */
    private void purchaseStateChanged(int startId, String signedData, String signature) {
        ArrayList<Security.VerifiedPurchase> purchases;
        try {
            purchases = Security.verifyPurchase(signedData, signature);
        } catch (IllegalArgumentException e) {
            AndroidLog.printStackTrace(TAG, e);
            return;
        }
        // A null list is dropped the same way as the exception: nothing is forwarded and nothing
        // is confirmed.
        if (purchases == null) {
            return;
        }
        ArrayList<String> notifyList = new ArrayList<String>();
        for (Security.VerifiedPurchase purchase : purchases) {
            // A purchase without a notification id still reaches the observer but is not
            // confirmed.
            if (purchase.notificationId != null) {
                notifyList.add(purchase.notificationId);
            }
            ResponseHandler.purchaseResponse(purchase.purchaseState, purchase.productId,
                    purchase.purchaseTime, purchase.developerPayload);
        }
        // For example, two verified purchases with ids "a" and null send one CONFIRM_NOTIFICATIONS
        // with ["a"]. When no purchase has an id, none is sent.
        if (!notifyList.isEmpty()) {
            new ConfirmNotifications(startId, notifyList.toArray(new String[notifyList.size()])).runRequest();
        }
    }

    private boolean bindToMarketBillingService() {
        try {
            Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
            intent.setPackage(Consts.MARKET_PACKAGE_NAME);
            // setPackage restricts resolution to the Market's package, and BIND_AUTO_CREATE
            // creates its service if needed. A SecurityException counts as not bound.
            return bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            AndroidLog.printStackTrace(TAG, e);
            return false;
        }
    }

    /**
     * Returns false when the Market's billing service cannot be bound; its answer reaches the
     * observer's onBillingSupported.
     */
    public boolean checkBillingSupported() {
        return new CheckBillingSupported().runRequest();
    }

    /**
     * Returns false when the Market's billing service cannot be bound; the buy page and the
     * answers reach the observer.
     */
    public boolean requestPurchase(String productId, String developerPayload) {
        return new RequestPurchase(productId, developerPayload).runRequest();
    }

    public void unbind() {
        try {
            unbindService(this);
        } catch (IllegalArgumentException e) {
            // this instance never bound the Market's service
        }
        // mService is cleared even when nothing was bound, so the next request binds again instead
        // of using a released binder.
        mService = null;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMarketBillingService.Stub.asInterface(service);
        // Starts at -1 so that a queue holding only activity requests (start id -1) stops nothing.
        // For example, queued start ids -1, 3 and 5 stop the service with 5.
        int maxStartId = -1;
        BillingRequest request;
        while ((request = mPendingRequests.poll()) != null) {
            // Runs each queued request once, in arrival order; the boolean result is not used
            // here.
            request.runIfConnected();
            maxStartId = Math.max(maxStartId, request.getStartId());
        }
        if (maxStartId >= 0) {
            stopSelf(maxStartId);
        }
    }

    public void onServiceDisconnected(ComponentName name) {
        // Only the binder is dropped. The next runRequest finds no binder and binds again.
        mService = null;
    }
}
