/* Stand-in for Play Billing 4.0, whose client only talks to the Play Store service, which cannot exist here: only the members InAppPayment calls. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Plays the store: a catalogue that starts empty, the account's owned purchases and its purchase
 * history. Every listener is answered later on the main looper. Purchases answer unpaid (the user
 * cancels) unless a test's own call approves them.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<SkuDetails> catalogue = new ArrayList<>();
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static final List<Purchase> purchaseHistory = new ArrayList<>();
    private static boolean purchasesApproved = false;

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** Puts a product in the store's catalogue, for a test or a try. */
    public static void addProduct(SkuDetails skuDetails) {
        catalogue.add(skuDetails);
    }

    /** For a test's own call only: lets purchases go through instead of being cancelled. */
    public static void setPurchasesApprovedForTest(boolean approved) {
        purchasesApproved = approved;
    }

    /** What the account owns: bought, and not consumed. */
    public static List<Purchase> getOwnedPurchases() {
        return ownedPurchases;
    }

    /** Empties the catalogue and the account, and answers unpaid again. */
    public static void resetStore() {
        catalogue.clear();
        ownedPurchases.clear();
        purchaseHistory.clear();
        purchasesApproved = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The real client refuses to build unless this is called. Here it changes nothing.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Setup always succeeds here and the service never disconnects, unlike the real client.
     */
    public void startConnection(BillingClientStateListener listener) {
        later(() -> listener.onBillingSetupFinished(ok()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails skuDetails : catalogue) {
            if (params.getSkusList().contains(skuDetails.getSku()) && params.getSkuType().equals(skuDetails.getType())) {
                found.add(skuDetails);
            }
        }
        later(() -> listener.onSkuDetailsResponse(ok(), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!purchasesApproved) {
            later(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
            return ok();
        }
        SkuDetails skuDetails = params.getSkuDetails();
        String token = UUID.randomUUID().toString();
        Purchase purchase = new Purchase(skuDetails.getSku(), skuDetails.getType(), token, System.currentTimeMillis(),
                "GPA." + token.substring(0, 8), activity.getPackageName());
        ownedPurchases.add(purchase);
        purchaseHistory.add(0, purchase);
        later(() -> purchasesUpdatedListener.onPurchasesUpdated(ok(), Collections.singletonList(purchase)));
        return ok();
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : purchaseHistory) {
            if (purchase.getType().equals(skuType)) records.add(purchase);
        }
        later(() -> listener.onPurchaseHistoryResponse(ok(), records));
    }

    private static Purchase owned(String purchaseToken) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
        }
        return null;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = owned(params.getPurchaseToken());
        if (purchase != null) purchase.acknowledge();
        later(() -> listener.onAcknowledgePurchaseResponse(ok()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        ownedPurchases.remove(owned(params.getPurchaseToken()));
        later(() -> listener.onConsumeResponse(ok(), params.getPurchaseToken()));
    }
}
