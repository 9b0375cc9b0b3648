/* Stand-in for Play Billing 4.0, whose client only talks to the Play Store service, which cannot exist here: only the members InAppPayment calls. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class PurchaseHistoryRecord {
    private final String sku;
    private final String purchaseToken;
    private final long purchaseTime;

    PurchaseHistoryRecord(String sku, String purchaseToken, long purchaseTime) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Fixed at 1. The real record reads it from its JSON.
     */
    public int getQuantity() {
        return 1;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": " + sku + " " + purchaseToken;
    }
}
