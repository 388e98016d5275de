/*
 * Checks signed purchase data before accepting it. generateNonce puts a random long into a static
 * set shared by all callers; verifyPurchase later requires the data's nonce to be in that set,
 * verifies an RSA signature through generatePublicKey and verify when one is given, and parses
 * each order into a VerifiedPurchase. The nonce is removed only when every order has parsed. A
 * nonce must therefore be generated before the matching data arrives, and a successful call
 * consumes it.
 */
package com.zaltador.agweather.subscription.helper;

import android.text.TextUtils;
import android.util.Log;

import com.soldafen.library.AndroidLog;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Security {

    private static final String TAG = "Security";
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Lives for the process; entries leave only through removeNonce.
     */
    private static HashSet<Long> sKnownNonces = new HashSet<Long>();
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    public static long generateNonce() {
        long nonce = RANDOM.nextLong();
        sKnownNonces.add(nonce);
        return nonce;
    }

    /**
     * Base64 text is decoded and read as an X.509-encoded RSA public key; a bad key or bad Base64
     * is logged and rethrown as IllegalArgumentException, and a missing RSA provider as
     * RuntimeException.
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            Log.e(TAG, "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean isNonceKnown(long nonce) {
        return sKnownNonces.contains(nonce);
    }

    public static void removeNonce(long nonce) {
        sKnownNonces.remove(nonce);
    }

    /**
     * Hashes signedData's bytes in the platform default charset with SHA1withRSA and checks them
     * against the Base64-decoded signature; the result is true only when that check passes, and
     * false on a mismatch or on any caught exception, which is logged.
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        boolean isSignatureValid = false;
        Log.i(TAG, "signature: " + signature);
        Signature signatureAlgorithm;
        try {
            signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
            signatureAlgorithm.initVerify(publicKey);
            signatureAlgorithm.update(signedData.getBytes());
            if (!signatureAlgorithm.verify(Base64.decode(signature))) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            isSignatureValid = true;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        } catch (Base64DecoderException e) {
            Log.e(TAG, "Base64 decoding failed.");
        }
        return isSignatureValid;
    }

    /**
     * Returns null for null data, a failed signature, unparsable JSON, an unknown nonce or a
     * malformed order; otherwise it returns a list that may be empty.
     */
    public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
        JSONArray jArray = null;
        int numOrders = 0;
        if (signedData == null) {
            Log.e(TAG, "data is null");
            return null;
        }

        boolean verified = false;
        Log.i(TAG, "signedData: " + signedData);
        // A null or empty signature skips verification and leaves verified false, which later
        // drops purchased orders instead of rejecting the whole call.
        if (!TextUtils.isEmpty(signature)) {
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            PublicKey key = generatePublicKey(base64EncodedPublicKey);
            verified = verify(key, signedData, signature);
            if (!verified) {
                Log.w(TAG, "signature does not match data.");
                return null;
            }
        }

        long nonce = 0L;

        try {
            JSONObject obj = new JSONObject(signedData);
            AndroidLog.d(TAG, "Signed Data ==> " + signedData);
            // optLong yields 0 when the key is missing, so such data passes only if 0 was itself
            // generated as a nonce.
            nonce = obj.optLong("nonce");
            // Without an orders array numOrders stays 0, so a known nonce then yields an empty
            // list and is removed.
            jArray = obj.optJSONArray("orders");
            if (jArray != null) {
                numOrders = jArray.length();
            }
        } catch (JSONException e) {
            return null;
        }

        if (!isNonceKnown(nonce)) {
            Log.w(TAG, "Nonce not found: " + nonce);
            return null;
        }
        ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
        for (int i = 0; i < numOrders; i++) {
            try {
                // purchaseState, productId, packageName and purchaseTime are required; a missing
                // one throws, which returns null and keeps the nonce. orderId falls back to an
                // empty string, and developerPayload and notificationId to null.
                JSONObject jElement = jArray.getJSONObject(i);
                int response = jElement.getInt("purchaseState");
                Consts.PurchaseState purchaseState = Consts.PurchaseState.valueOf(response);
                String productId = jElement.getString("productId");
                String packageName = jElement.getString("packageName");
                long purchaseTime = jElement.getLong("purchaseTime");
                String orderId = jElement.optString("orderId", "");
                String notificationId = null;
                if (jElement.has("notificationId")) {
                    notificationId = jElement.getString("notificationId");
                }

                String developerPayload = jElement.optString("developerPayload", null);

                // If the purchase state is PURCHASED, key signature
                // should be verified.
                if (purchaseState == Consts.PurchaseState.PURCHASED && !verified) {
                    // Example: with no signature, an order in PURCHASED state is skipped while
                    // orders in other states are still returned.
                    continue;
                }
                purchases.add(new VerifiedPurchase(purchaseState, notificationId, productId,
                        orderId, purchaseTime, developerPayload));
            } catch (JSONException e) {
                Log.e(TAG, "JSON exception: ", e);
                return null;
            }
        }
        removeNonce(nonce);
        return purchases;
    }

    /**
     * Public-field snapshot of one accepted order, with the state converted to the enum and the
     * purchase time held as a long.
     */
    public static class VerifiedPurchase {
        public Consts.PurchaseState purchaseState;
        public String notificationId;
        public String productId;
        public String orderId;
        public long purchaseTime;
        public String developerPayload;

        public VerifiedPurchase(Consts.PurchaseState purchaseState, String notificationId,
                String productId, String orderId, long purchaseTime, String developerPayload) {
            this.purchaseState = purchaseState;
            this.notificationId = notificationId;
            this.productId = productId;
            this.orderId = orderId;
            this.purchaseTime = purchaseTime;
            this.developerPayload = developerPayload;
        }
    }
}
