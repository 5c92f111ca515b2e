// Stand-in for the Google Play billing helper's TransactionDetails: one completed purchase.
package com.android.vending.billing.util;

public class TransactionDetails {
    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    public static class PurchaseInfo {
        /** The purchase JSON as the store sends it. */
        public final String data;

        public PurchaseInfo(String data) {
            this.data = data;
        }
    }
}
