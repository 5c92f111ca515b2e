// Stand-in for the Google Play in-app billing helper: no store here, so nothing is bought unless a test sets the next purchase.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Connects (at once, on the main looper) to a store that holds no purchases. startPurchase
 * fails with BILLING_UNAVAILABLE unless setNextPurchase gave one for that product; a delivered
 * purchase is owned until consumePurchase.
 */
public class BillingHelper {
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_ALREADY_OWNED = 7;

    /** Purchases the store will complete next, by product id: the signature. */
    private static final Map<String, String> nextPurchases = new HashMap<String, String>();
    /** Products bought and not yet consumed. */
    private static final Set<String> ownedProducts = new HashSet<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BillingListener listener;
    private String orderId;
    private boolean connected;

    public interface BillingListener {
        void onPurchaseSuccess(String purchaseData, String productId, TransactionDetails details, String signature);

        /** Purchase history restored; this store has none, so it is not raised. */
        void onBillingReset();

        void onBillingError(int errorCode, Throwable error);

        void onBillingReady();
    }

    /**
     * For tests: the next startPurchase of productId succeeds with this signature.
     */
    public static void setNextPurchase(String productId, String signature) {
        synchronized (nextPurchases) {
            nextPurchases.put(productId, signature);
        }
    }

    public BillingHelper(Context context, String licenseKey, BillingListener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (BillingHelper.this.listener != null) {
                    connected = true;
                    BillingHelper.this.listener.onBillingReady();
                }
            }
        });
    }

    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    /** The order id sent as the purchase's developer payload. */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Consumes an owned product so it can be bought again; false when it is not owned.
     */
    public boolean consumePurchase(String productId) {
        synchronized (nextPurchases) {
            return connected && ownedProducts.remove(productId);
        }
    }

    public void startPurchase(Activity activity, final String productId) {
        final String signature;
        final boolean owned;
        synchronized (nextPurchases) {
            owned = ownedProducts.contains(productId);
            signature = owned ? null : nextPurchases.remove(productId);
            if (signature != null) {
                ownedProducts.add(productId);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (owned) {
                    listener.onBillingError(ITEM_ALREADY_OWNED, new IllegalStateException("Item already owned: " + productId));
                } else if (signature == null || !connected) {
                    listener.onBillingError(BILLING_UNAVAILABLE, new IllegalStateException("Google Play billing is not available"));
                } else {
                    String data = purchaseData(productId);
                    listener.onPurchaseSuccess(data, productId,
                            new TransactionDetails(new TransactionDetails.PurchaseInfo(data)), signature);
                }
            }
        });
    }

    private String purchaseData(String productId) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", orderId == null ? "" : orderId);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * No purchase screen is started by this stand-in, so no result is its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        connected = false;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
