/* Stand-in for Play Billing 4.0, whose client only talks to the Play Store service, which cannot exist here: only the members InAppPayment calls. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
