/*
 * Constants only, with no state. The two enums map the integer codes of billing replies to names
 * by position. The strings are the package, intent actions, broadcast extras and bundle keys used
 * with the Market billing service, so each must match the service's own text exactly.
 */
package com.zaltador.agweather.subscription.helper;

/**
 * Codes, actions and bundle keys of the Market in-app billing protocol (version 1).
 */
public class Consts {

    /**
     * The response codes of the Market, in the order of their numbers (0 to 6).
     */
    public enum ResponseCode {
        /**
         * Declaration order is the numeric code: valueOf(int) indexes values(), so inserting or
         * reordering a constant changes how every code is read.
         */
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        /**
         * A number outside the known codes gives RESULT_ERROR.
         */
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            // The range check comes before indexing: valueOf(9) or valueOf(-1) gives RESULT_ERROR
            // rather than an ArrayIndexOutOfBoundsException.
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }

    /**
     * The purchase states of an order, in the order of their numbers (0 to 2).
     */
    public enum PurchaseState {
        /**
         * Also positional: 0 is PURCHASED, 1 CANCELED, 2 REFUNDED.
         */
        PURCHASED,
        CANCELED,
        REFUNDED;

        /**
         * A number outside the known states gives CANCELED.
         */
        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = PurchaseState.values();
            if (index < 0 || index >= values.length) {
                // So an unknown state, e.g. 5 or -1, is read as CANCELED, never as PURCHASED.
                return CANCELED;
            }
            return values[index];
        }
    }

    /**
     * The Market app's package name.
     */
    public static final String MARKET_PACKAGE_NAME = "com.android.vending";
    /**
     * Action of the intent used to bind to the billing service.
     */
    public static final String MARKET_BILLING_SERVICE_ACTION =
            "com.android.vending.billing.MarketBillingService.BIND";

    // Broadcasts from the Market
    public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
    public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
    public static final String ACTION_PURCHASE_STATE_CHANGED =
            "com.android.vending.billing.PURCHASE_STATE_CHANGED";

    // Extras of those broadcasts
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
    public static final String INAPP_SIGNATURE = "inapp_signature";
    public static final String INAPP_REQUEST_ID = "request_id";
    public static final String INAPP_RESPONSE_CODE = "response_code";

    // Keys of a request bundle
    public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
    public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
    public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
    public static final String BILLING_REQUEST_NONCE = "NONCE";

    // Keys of a response bundle
    public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
    public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
    public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;
}
