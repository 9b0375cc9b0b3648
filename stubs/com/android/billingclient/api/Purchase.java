/* Stand-in for Play Billing 4.0, whose client only talks to the Play Store service, which cannot exist here: only the members InAppPayment calls. */
package com.android.billingclient.api;

public class Purchase extends PurchaseHistoryRecord {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String type;
    private final String orderId;
    private final String packageName;
    private boolean acknowledged;

    Purchase(String sku, String type, String purchaseToken, long purchaseTime, String orderId, String packageName) {
        super(sku, purchaseToken, purchaseTime);
        this.type = type;
        this.orderId = orderId;
        this.packageName = packageName;
    }

    String getType() {
        return type;
    }

    void acknowledge() {
        acknowledged = true;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Always purchased here. The real class can also answer pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
