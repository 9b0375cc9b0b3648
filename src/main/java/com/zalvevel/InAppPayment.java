/*
 * Connects Google Play Billing to React Native. JavaScript registers product id lists, asks for
 * product details, starts purchases and restores past ones, and results come back as device events
 * rather than return values. requestProducts connects the BillingClient and, once setup succeeds,
 * issues the subscription and in-app detail queries; two busy flags let whichever callback
 * finishes last emit ProductsRequestCompletion, and the fetched SkuDetails are cached for
 * buyProductId. Purchases arrive through the listener given to the client at construction:
 * subscriptions are reported and acknowledged, other products are reported and consumed, then
 * BuyCompletion is sent. setupProductIds must run before any query, purchase or restore, because
 * those paths read its id arrays.
 */
package com.zalvevel;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

/**
 * Instance state (id lists, cached details, partly built response maps) is shared between the
 * React methods and the billing callbacks, so the order in which JavaScript calls the methods
 * matters.
 */
public class InAppPayment extends ReactContextBaseJavaModule {

    //region Variables

    public static final String sTag = "InAppPayment";

    /**
     * Used by sendEvent to reach the JavaScript event emitter, and passed to the BillingClient
     * builder.
     */
    private ReactApplicationContext mContext;

    /**
     * Built once in the constructor with the purchase listener attached; every connection, query,
     * purchase, acknowledge and consume goes through this one client.
     */
    private BillingClient billingClient;

    /**
     * The id lists stay null until setupProductIds runs, and the query, purchase and restore paths
     * call size() or toArrayList() on them, so that call has to come first. Consumable and
     * non-consumable ids feed the INAPP query; the two subscription lists feed the SUBS query and
     * the subscription branch of handlePurchase.
     */
    private ReadableArray consumableProductIds;
    private ReadableArray nonConsumableProductIds;
    private ReadableArray autoRenewableSubscriptionProductIds;
    private ReadableArray nonAutoRenewableSubscriptionProductIds;
    /**
     * Read only by restore, to choose which in-app history records are reported back.
     */
    private ReadableArray proProductIds;

    /**
     * Whole-unit price of the product whose id yields a duration of 1, written by parseSkuDetails
     * and read when later products compute their saving. It is 0 until such a product is parsed
     * and keeps its last value across product requests.
     */
    private long fPricePerMonth = 0;

    /**
     * Busy flags for the two detail queries. Each is set before its query and cleared in its
     * callback, and the products event goes out only once both are false.
     */
    private boolean isGettingIAPProducts = false;
    private boolean isGettingSUBProducts = false;

    /**
     * Response for ProductsRequestCompletion. It is recreated with an empty error string on each
     * successful connection and receives both product arrays when the second query finishes.
     */
    private WritableMap mapProductsResponse    = null;

    private WritableArray arrAllProducts       = null;
    /**
     * Product maps from the latest INAPP and SUBS callbacks. Each callback replaces its array with
     * a new one first, so a query that returns nothing yields an empty array rather than old data.
     */
    private WritableArray arrIAPProducts       = null;
    private WritableArray arrSUBProducts       = null;

    /**
     * SkuDetails from both queries since the last successful connection. buyProductId looks
     * products up here by id, so a product can be bought only after requestProducts has fetched
     * it.
     */
    private List<SkuDetails> arrAllSkuDetails = new ArrayList<>();

    /**
     * Response for BuyCompletion. buyProductId creates it with the product id, and the purchase
     * listener adds success and error before emitting it.
     */
    private WritableMap mapBuyCompletionResponse = null;

    //endregion

    //region Constructor

    InAppPayment(ReactApplicationContext context) {
        // The client is only built here; it is connected later, in requestProducts.
        super(context);

        mContext = context;

        initializeBillingClient();
    }

    //endregion

    //region Private functions

    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

        // Called by the billing library with the outcome of a launched purchase flow. One
        // BuyCompletion event is sent whatever the outcome, and only after each purchase in a
        // successful batch has been handled, so the events from handlePurchase are emitted before
        // it.
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Log.d(sTag, "onPurchasesUpdated: " + billingResult);

            // OK with a null purchase list falls to the last branch and is reported as a failure
            // carrying the debug message.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {

                mapBuyCompletionResponse.putBoolean("success", true);

                for (Purchase purchase : purchases) {
                    // Each purchase is reported and settled on its own; a purchase that is not in
                    // the PURCHASED state is skipped inside handlePurchase without an event.
                    handlePurchase(purchase);
                }

            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.

                mapBuyCompletionResponse.putBoolean("success", false);
                mapBuyCompletionResponse.putString("error", "User canceled");
            } else {
                // Handle any other error codes.

                mapBuyCompletionResponse.putBoolean("success", false);
                mapBuyCompletionResponse.putString("error", billingResult.getDebugMessage());
            }

            sendEvent(mContext, "BuyCompletion", mapBuyCompletionResponse);
        }

    };

    /**
     * Reports one purchase to JavaScript and then settles it with Google Play. Only purchases in
     * the PURCHASED state with at least one product id are handled, and only the first id is used.
     * Ids in either subscription list send VerifyReceiptCompletion and are acknowledged if needed;
     * any other id sends UpdatePaymentInfo and is consumed. The subscription branch takes the two
     * characters before the last as the duration, so an id ending in "12m" gives "12", and ids
     * must be at least three characters long.
     */
    private void handlePurchase(Purchase purchase) {

        String orderId = purchase.getOrderId();
        long purchaseTime = purchase.getPurchaseTime();
        // The purchase time is in epoch milliseconds; Utils turns it into the UTC string sent as
        // transactionDate.
        String sPurchaseTime = Utils.getUTCDateTimeAsString(purchaseTime);
        int purchaseState = purchase.getPurchaseState();
        String purchaseToken = purchase.getPurchaseToken();
        ArrayList<String> skus = purchase.getSkus();
        // The empty string marks a purchase with no product id, which the check below skips.
        String sku_id = "";
        if (skus != null &&
                skus.size() > 0) {
            sku_id = skus.get(0);
        }

        if (purchaseState == Purchase.PurchaseState.PURCHASED
                && sku_id.length() > 0) {

            // Check if this product is subscription
            if (autoRenewableSubscriptionProductIds.toArrayList().contains(sku_id) ||
                    nonAutoRenewableSubscriptionProductIds.toArrayList().contains(sku_id)) {
                // This product is subscription

                // Duration is the two characters before the last one of the product id
                String sDuration = sku_id.substring(sku_id.length()-3, sku_id.length()-1);

                WritableMap mapVerifyReceiptCompletionResponse = Arguments.createMap();
                // valid is true for a new purchase; restoreSUBS sends the same event with valid
                // false and an extra showDialog flag.
                mapVerifyReceiptCompletionResponse.putBoolean("valid", true);
                mapVerifyReceiptCompletionResponse.putString("receipt", purchaseToken);
                mapVerifyReceiptCompletionResponse.putString("productId", sku_id);
                mapVerifyReceiptCompletionResponse.putString("duration", sDuration);


                // The event is sent before acknowledging, so JavaScript hears of the purchase even
                // if acknowledgement later fails.
                sendEvent(mContext, "VerifyReceiptCompletion", mapVerifyReceiptCompletionResponse);

                // Subscriptions are acknowledged rather than consumed so the entitlement remains.
                // Google Play refunds purchases left unacknowledged for three days, and an already
                // acknowledged purchase is not sent again.
                if (!purchase.isAcknowledged()) {

                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchaseToken)
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                    // The result is only logged; nothing is sent to JavaScript
                                    // about acknowledgement.
                                    Log.d(sTag, "onAcknowledgePurchaseResponse: ");

                                }
                            });
                }

            } else {
                // This product is non-subscription

                WritableMap mapUpdatePaymentInfoResponse = Arguments.createMap();

                // paymentName carries the product id, and originalTransactionId is empty on this
                // path.
                mapUpdatePaymentInfoResponse.putString("paymentName", sku_id);
                mapUpdatePaymentInfoResponse.putString("transactionId", orderId);
                mapUpdatePaymentInfoResponse.putString("originalTransactionId", "");
                mapUpdatePaymentInfoResponse.putString("receipt", purchaseToken);
                mapUpdatePaymentInfoResponse.putString("transactionDate", sPurchaseTime);
                mapUpdatePaymentInfoResponse.putString("deviceType", "android");
                mapUpdatePaymentInfoResponse.putString("paymentMethod", "google");

                // Sent before consuming, so JavaScript records the payment whatever the consume
                // result.
                sendEvent(mContext, "UpdatePaymentInfo", mapUpdatePaymentInfoResponse);

                // Consuming the purchase token lets the same product be bought again.
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();

                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                        Log.d(sTag, "onConsumeResponse: ");
                    }
                };

                // The consume outcome is only logged by the listener above.
                billingClient.consumeAsync(consumeParams, listener);
            }
        }

    }

    /**
     * Builds the client with the purchase listener attached and pending purchases enabled, which
     * the billing library requires before build() will succeed. No connection is opened here.
     */
    private void initializeBillingClient() {
        Log.d(sTag, "initializeBillingClient: ");

        // A reference to BillingClient is kept as a field.

        billingClient = BillingClient.newBuilder(mContext)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Opens a new connection on every call. On successful setup it resets the cache and the
     * products response and then issues both detail queries. A failed setup sends nothing to
     * JavaScript, and a disconnect is only logged, so the next requestProducts call has to
     * reconnect.
     */
    private void establishConnection() {
        Log.d(sTag, "establishConnection: ");

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(sTag, "onBillingSetupFinished: ");

                // Any other response code leaves the previous cache and response untouched and
                // emits no products event.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.

                    arrAllSkuDetails.clear();
                    // The detail cache is cleared just above, so after this point buyProductId
                    // finds only products returned by this round of queries.
                    arrAllProducts = new WritableNativeArray();
                    mapProductsResponse = Arguments.createMap();
                    mapProductsResponse.putString("error", "");

                    // Both queries are asynchronous and either may answer first; the busy flags
                    // set inside these calls decide which callback emits the result.
                    querySUBProducts();
                    queryIAPProducts();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d(sTag, "onBillingServiceDisconnected: ");
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
            }
        });
    }

    /**
     * Builds one SUBS query from both subscription lists, auto-renewable ids first. When it
     * answers, each SkuDetails is cached and turned into a map with parseSkuDetails, the busy flag
     * is cleared, and the completion check runs.
     */
    private void querySUBProducts() {

        // Set before the query so that, if the in-app callback finishes first, the completion
        // check waits for this one.
        isGettingSUBProducts = true;

        // Query for subscription products
        List<String> skuList = new ArrayList<> ();

        for (int i = 0; i < autoRenewableSubscriptionProductIds.size(); i++) {
            String sProductId = autoRenewableSubscriptionProductIds.getString(i);
            skuList.add(sProductId);
        }
        for (int i = 0; i < nonAutoRenewableSubscriptionProductIds.size(); i++) {
            String sProductId = nonAutoRenewableSubscriptionProductIds.getString(i);
            skuList.add(sProductId);
        }

        Log.d(sTag, "querySUBProducts: " + skuList);


        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // The SUBS type restricts the lookup to subscriptions, so in-app ids in the list would
        // return no details.
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);


        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.

                        Log.d(sTag, "onSkuDetailsResponse: " + billingResult.toString() + " - " + skuDetailsList);

                        // A fresh array per callback, so results from an earlier request never mix
                        // in.
                        arrSUBProducts = new WritableNativeArray();

                        // With a null list the array stays empty, but the flag is still cleared
                        // below, so the products event is still sent.
                        if (skuDetailsList != null) {

                            // The SkuDetails objects themselves are cached because
                            // launchBillingFlow needs them, not the bridge maps.
                            arrAllSkuDetails.addAll(skuDetailsList);

                            for (Iterator<SkuDetails> iter = skuDetailsList.iterator(); iter.hasNext(); ) {
                                SkuDetails skuDetails = iter.next();

                                // parseSkuDetails computes savings from fPricePerMonth, so a
                                // product parsed before the one-month product in this list shows
                                // no saving.
                                WritableMap mapProduct = parseSkuDetails(skuDetails);

                                arrSUBProducts.pushMap(mapProduct);
                            }
                        }

                        arrAllProducts = arrSUBProducts;
                        isGettingSUBProducts = false;

                        // Only the later of the two callbacks passes the check and emits the
                        // event.
                        checkToResponseProductsRequestCompletion();
                    }
                });
    }

    /**
     * Mirrors querySUBProducts for the consumable and non-consumable lists, queried with the INAPP
     * type and collected into arrIAPProducts.
     */
    private void queryIAPProducts() {

        // Set before the query so the subscription callback cannot emit the products event while
        // this query is still running.
        isGettingIAPProducts = true;

        // Query for IAP products
        List<String> skuList = new ArrayList<> ();

        for (int i = 0; i < consumableProductIds.size(); i++) {
            String sProductId = consumableProductIds.getString(i);
            skuList.add(sProductId);
        }
        for (int i = 0; i < nonConsumableProductIds.size(); i++) {
            String sProductId = nonConsumableProductIds.getString(i);
            skuList.add(sProductId);
        }

        Log.d(sTag, "queryIAPProducts: " + skuList);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.

                        Log.d(sTag, "onSkuDetailsResponse: " + billingResult.toString() + " - " + skuDetailsList);

                        arrIAPProducts = new WritableNativeArray();

                        if (skuDetailsList != null) {

                            arrAllSkuDetails.addAll(skuDetailsList);

                            for (Iterator<SkuDetails> iter = skuDetailsList.iterator(); iter.hasNext(); ) {
                                SkuDetails skuDetails = iter.next();

                                WritableMap mapProduct = parseSkuDetails(skuDetails);

                                arrIAPProducts.pushMap(mapProduct);
                            }
                        }

                        // Cleared even when no details came back, so a failed query never blocks
                        // the products event.
                        isGettingIAPProducts = false;

                        checkToResponseProductsRequestCompletion();
                    }
                });
    }

    /**
     * Sends ProductsRequestCompletion only when neither query is running; otherwise it returns,
     * and the remaining callback calls it again. The map carries the error string set at
     * connection and both product arrays.
     */
    private void checkToResponseProductsRequestCompletion() {
        if (!isGettingSUBProducts && !isGettingIAPProducts) {
            mapProductsResponse.putArray("productsIAP", arrIAPProducts);
            mapProductsResponse.putArray("productsSUB", arrSUBProducts);
            sendEvent(mContext, "ProductsRequestCompletion", mapProductsResponse);
        }
    }

    /**
     * Turns one SkuDetails into the map sent to JavaScript, with prices converted from micros
     * (1,000,000 per currency unit). Duration, per-month text and saving are derived only for ids
     * in the auto-renewable list and outside the non-consumable list; every other product keeps
     * duration 0, an empty sPricePerMonth and a saving of 0, and its sPricePerDuration ends in
     * "One-Time".
     */
    private WritableMap parseSkuDetails(SkuDetails skuDetails) {
        String productIdentifier = skuDetails.getSku();
        long priceMicro = skuDetails.getPriceAmountMicros();
        String currencyCode = skuDetails.getPriceCurrencyCode();


        int duration = 0;
        String sDuration = "";
        String sPricePerMonth = "";
        float fSavedPercent = 0;


        //!!! For Android device
        NumberFormat mFormat = NumberFormat.getCurrencyInstance();
        mFormat.setMaximumFractionDigits(0);
        // Currency text with no decimals, in the device locale, using the product's own currency.
        mFormat.setCurrency(Currency.getInstance(currencyCode));

        //region Get duration from skuDetails

        if (! nonConsumableProductIds.toArrayList().contains(productIdentifier)) {

            if (autoRenewableSubscriptionProductIds.toArrayList().contains(productIdentifier)) {

                // A parse failure, such as non-digit characters before the last one or an id
                // shorter than three characters, is caught and logged, leaving duration and the
                // derived values at their defaults.
                try {
                    String sDuration2 = productIdentifier.substring(productIdentifier.length()-3, productIdentifier.length()-1);
                    Log.d(sTag, "parseInt: " + sDuration2);
                    duration = Integer.parseInt(sDuration2);

                    if (duration == 1) {
                        // Long division keeps whole units, so 4,990,000 micros are stored as 4.
                        fPricePerMonth = priceMicro / 1000000;
                    }

                    if (duration > 0) {
                        // Example: 59,990,000 micros over 12 months gives 59 / 12 ≈ 4.92, shown
                        // rounded to a whole unit, such as "Only $5/month" for dollars.
                        sPricePerMonth = String.format("Only %s/month", mFormat.format( (float)(priceMicro / 1000000) / duration ) );
                    }

                    Log.d(sTag, "onSkuDetailsResponse: fPricePerMonth = " + fPricePerMonth + " - duration = " + duration);
                    // Saving compared to paying the monthly price for the whole duration
                    if (fPricePerMonth > 0 && duration > 0) {
                        float productPriceNoDiscount = (fPricePerMonth * duration);
                        if (productPriceNoDiscount > (priceMicro / 1000000)) {
                            fSavedPercent = ((productPriceNoDiscount - (priceMicro / 1000000)) * 100)
                                    /
                                    (productPriceNoDiscount);
                        } else {
                            fSavedPercent = 0;
                        }

                        Log.d(sTag, "onSkuDetailsResponse: productPriceNoDiscount = " + productPriceNoDiscount + " - fSavedPercent = " + fSavedPercent);
                    } else {
                        fSavedPercent = 0;
                    }

                } catch (Exception e) {
                    Log.d(sTag, "parseInt error: " + e.getLocalizedMessage());
                }
            }
        }

        // Uses the store's formatted price: duration 12 gives "Only <price>/12 months", 1 gives
        // "/1 month", and 0 gives "/One-Time".
        sDuration = String.format("Only %s/%s", skuDetails.getPrice(), duration == 0 ? "One-Time" : String.format("%d %s", duration, duration > 1 ? "months" : "month"));

        //endregion

        WritableMap mapProduct = Arguments.createMap();

        mapProduct.putString("id", productIdentifier); // Payment Name - product id
        mapProduct.putString("name", skuDetails.getTitle());
        // The field named currencySymbol holds the ISO currency code.
        mapProduct.putString("currencySymbol", skuDetails.getPriceCurrencyCode());
        mapProduct.putString("formattedPrice", skuDetails.getPrice());
        // Double division keeps the fraction here, so 4,990,000 micros become 4.99.
        mapProduct.putDouble("price", (double) priceMicro / 1000000);
        // isTrial and sIntroductionPriceText are always sent as empty strings.
        mapProduct.putString("isTrial", "");
        mapProduct.putString("description", skuDetails.getDescription());

        // Add duration properties
        mapProduct.putInt("duration", duration);
        mapProduct.putString("sPricePerDuration", sDuration);
        mapProduct.putDouble("fSavedPercent", fSavedPercent);
        mapProduct.putString("sPricePerMonth", sPricePerMonth);
        mapProduct.putString("sIntroductionPriceText", "");


        String sIntroductoryPrice = skuDetails.getIntroductoryPrice();
        mapProduct.putString("sIntroductionPrice", sIntroductoryPrice);
        long introductoryPriceMicro = skuDetails.getIntroductoryPriceAmountMicros();
        // The introductory price is converted from micros the same way as price.
        mapProduct.putDouble("introductionPrice", (double) introductoryPriceMicro / 1000000);



        return mapProduct;
    }

    //endregion

    //region ReactMethod

    @ReactMethod
    public void setupProductIds(ReadableArray consumableProductIds,
                                ReadableArray nonConsumableProductIds,
                                ReadableArray autoRenewableSubscriptionProductIds,
                                ReadableArray nonAutoRenewableSubscriptionProductIds,
                                ReadableArray proProductIds) {
        // Stores the five lists as given, replacing any earlier ones without checking them. The
        // products, purchase and restore paths read these lists, so this must be called before
        // them.
        Log.d(sTag, "setupProductIds: " + consumableProductIds + " - " + nonConsumableProductIds + " - " + autoRenewableSubscriptionProductIds + " - " + nonAutoRenewableSubscriptionProductIds + " - " + proProductIds);
        this.consumableProductIds = consumableProductIds;
        this.nonConsumableProductIds = nonConsumableProductIds;
        this.autoRenewableSubscriptionProductIds = autoRenewableSubscriptionProductIds;
        this.nonAutoRenewableSubscriptionProductIds = nonAutoRenewableSubscriptionProductIds;
        this.proProductIds = proProductIds;
    }

    /**
     * Starts a purchase for a product already fetched by requestProducts. The BuyCompletion
     * response is reset first. If the id is not in the cache, or no MainActivity instance exists,
     * no flow starts and JavaScript receives no BuyCompletion for this call.
     */
    @ReactMethod
    public void buyProductId(String productId) {
        Log.d(sTag, "buyProductId: " + productId);

        mapBuyCompletionResponse = Arguments.createMap();
        mapBuyCompletionResponse.putString("productId", productId);

        SkuDetails skuDetailsSelected = null;

        if (arrAllSkuDetails != null) {
            for (SkuDetails skuDetail : arrAllSkuDetails) {
                // Ids are compared exactly, and the first match in the cache is used.
                if (skuDetail.getSku().equals(productId)) {
                    skuDetailsSelected = skuDetail;
                    break;
                }
            }
        }

        if (skuDetailsSelected != null) {
            launchPurchaseFlow(skuDetailsSelected);
        }
    }

    /**
     * Opens the Google Play purchase screen on the current MainActivity; the outcome arrives later
     * in purchasesUpdatedListener. It returns without action when no activity instance is
     * available, and the result of launchBillingFlow is not checked.
     */
    private void launchPurchaseFlow(SkuDetails skuDetails) {

        MainActivity currentActivity = MainActivity.getInstance();
        if (currentActivity == null) {
            return;
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(currentActivity, billingFlowParams);
    }

    /**
     * Reads the subscription purchase history and looks only at its first record. If that record's
     * id is in a subscription list, it sends VerifyReceiptCompletion with valid false and a
     * success RestoreCompletion. An empty or null history, or a first record without an id, sends
     * a failed RestoreCompletion. An id outside both lists sends nothing. Every event here carries
     * showDialog false.
     */
    private void restoreSUBS() {

        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                Log.d(sTag, "onPurchaseHistoryResponse SUBS: " + list);

                if (list != null && list.size() > 0) {

                    PurchaseHistoryRecord purchase = list.get(0);

                    String purchaseToken = purchase.getPurchaseToken();

                    ArrayList<String>skus = purchase.getSkus();

                    String sku_id = "";
                    if (skus != null &&
                            skus.size() > 0) {
                        sku_id = skus.get(0);
                    }

                    if (sku_id.length() > 0) {

                        // Check if this product is subscription
                        if (autoRenewableSubscriptionProductIds.toArrayList().contains(sku_id) ||
                                nonAutoRenewableSubscriptionProductIds.toArrayList().contains(sku_id)) {
                            // This product is subscription

                            String sDuration = sku_id.substring(sku_id.length()-3, sku_id.length()-1);

                            // The duration uses the same two characters before the last one as
                            // handlePurchase.
                            Log.d(sTag, "restoreSUBS: sDuration = " + sDuration);

                            WritableMap mapVerifyReceiptCompletionResponse = Arguments.createMap();
                            mapVerifyReceiptCompletionResponse.putBoolean("valid", false);
                            mapVerifyReceiptCompletionResponse.putString("receipt", purchaseToken);
                            mapVerifyReceiptCompletionResponse.putString("productId", sku_id);
                            mapVerifyReceiptCompletionResponse.putString("duration", sDuration);
                            mapVerifyReceiptCompletionResponse.putBoolean("showDialog", false);

                            sendEvent(mContext, "VerifyReceiptCompletion", mapVerifyReceiptCompletionResponse);

                            // The success event follows the receipt event, so JavaScript has the
                            // receipt when it learns the restore succeeded.
                            WritableMap mapRestoreCompletionResponse = Arguments.createMap();
                            mapRestoreCompletionResponse.putString("error", "");
                            mapRestoreCompletionResponse.putBoolean("success", true);
                            mapRestoreCompletionResponse.putString("productId", sku_id);
                            mapRestoreCompletionResponse.putBoolean("showDialog", false);

                            sendEvent(mContext, "RestoreCompletion", mapRestoreCompletionResponse);

                        }

                    } else {

                        // The first record has no product id, which is reported as a failed
                        // restore with an empty error.
                        WritableMap mapRestoreCompletionResponse = Arguments.createMap();
                        mapRestoreCompletionResponse.putString("error", "");
                        mapRestoreCompletionResponse.putBoolean("success", false);
                        mapRestoreCompletionResponse.putBoolean("showDialog", false);

                        sendEvent(mContext, "RestoreCompletion", mapRestoreCompletionResponse);

                    }

                } else {

                    // No subscription history, so the restore is reported as unsuccessful with an
                    // empty error.
                    WritableMap mapRestoreCompletionResponse = Arguments.createMap();
                    mapRestoreCompletionResponse.putString("error", "");
                    mapRestoreCompletionResponse.putBoolean("success", false);
                    mapRestoreCompletionResponse.putBoolean("showDialog", false);

                    sendEvent(mContext, "RestoreCompletion", mapRestoreCompletionResponse);

                }
            }
        });

    }

    /**
     * Runs only the subscription part of the restore; its events all carry showDialog false.
     */
    @ReactMethod
    public void autoRestoreSUBS() {
        Log.d(sTag, "autoRestoreSUBS: ");

        restoreSUBS();
    }

    /**
     * Reads the in-app purchase history first. Each record whose id is in proProductIds sends
     * UpdatePaymentInfo and a success RestoreCompletion; records with other ids are skipped. A
     * record without an id triggers restoreSUBS once per such record, and an empty or null history
     * falls through to restoreSUBS. When every record has an id, subscriptions are not queried.
     */
    @ReactMethod
    public void restore() {
        Log.d(sTag, "restore");

        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                Log.d(sTag, "onPurchaseHistoryResponse INAPP: " + list);

                if (list != null && list.size() > 0) {

                    for (Iterator<PurchaseHistoryRecord> iter = list.iterator(); iter.hasNext(); ) {
                        PurchaseHistoryRecord purchase = iter.next();

                        // History records give the purchase time in epoch milliseconds, formatted
                        // as UTC like in handlePurchase.
                        String sPurchaseTime = Utils.getUTCDateTimeAsString(purchase.getPurchaseTime());
                        String purchaseToken = purchase.getPurchaseToken();

                        ArrayList<String>skus = purchase.getSkus();

                        String sku_id = "";
                        if (skus != null &&
                                skus.size() > 0) {
                            sku_id = skus.get(0);
                        }

                        if (sku_id.length() > 0) {

                            // Check if this product is PRO package
                            if (proProductIds.toArrayList().contains(sku_id)) {
                                // This product is pro

                                WritableMap mapUpdatePaymentInfoResponse = Arguments.createMap();

                                mapUpdatePaymentInfoResponse.putString("paymentName", sku_id);
                                // transactionId is sent empty here, unlike the purchase path,
                                // which uses the order id.
                                mapUpdatePaymentInfoResponse.putString("transactionId", "");
                                mapUpdatePaymentInfoResponse.putString("originalTransactionId", "");
                                mapUpdatePaymentInfoResponse.putString("receipt", purchaseToken);
                                mapUpdatePaymentInfoResponse.putString("transactionDate", sPurchaseTime);
                                mapUpdatePaymentInfoResponse.putString("deviceType", "android");
                                mapUpdatePaymentInfoResponse.putString("paymentMethod", "google");

                                sendEvent(mContext, "UpdatePaymentInfo", mapUpdatePaymentInfoResponse);

                                // Sent once per pro record, so a history with several pro
                                // purchases produces several RestoreCompletion events.
                                WritableMap mapRestoreCompletionResponse = Arguments.createMap();
                                mapRestoreCompletionResponse.putString("error", "");
                                mapRestoreCompletionResponse.putBoolean("success", true);
                                mapRestoreCompletionResponse.putString("productId", sku_id);

                                sendEvent(mContext, "RestoreCompletion", mapRestoreCompletionResponse);

                            }

                        } else {

                            restoreSUBS();

                        }
                    }

                } else {

                    restoreSUBS();

                }
            }
        });

    }

    /**
     * Only logs; no event is sent, so JavaScript receives no result from this call.
     */
    @ReactMethod
    public void verifyLocalReceipt() {
        Log.d(sTag, "verifyLocalReceipt");

    }

    /**
     * The result arrives as ProductsRequestCompletion. Each call opens a new connection and
     * fetches all products again.
     */
    @ReactMethod
    public void requestProducts() {
        Log.d(sTag, "requestProducts");

        establishConnection();
    }

    /**
     * Evaluating 2/0 throws ArithmeticException before Log.d runs, so this method always ends in
     * an uncaught exception.
     */
    @ReactMethod
    public void forceCrash() {
        Log.d(sTag, "forceCrash: ");


        Log.d(sTag, "forceCrash: " + 2/0);
    }

    //endregion

    //region Interaction with RN


    @ReactMethod
    public void addListener(String eventName) {

    }

    /**
     * addListener and removeListeners do nothing. NativeEventEmitter calls them on the module, and
     * sendEvent emits whether or not any listener is registered.
     */
    @ReactMethod
    public void removeListeners(Integer count) {

    }

    /**
     * Emits through RCTDeviceEventEmitter, so every JavaScript subscriber to the event name
     * receives the map.
     */
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           @Nullable WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * JavaScript reaches this module under the name "InAppPayment", the value of sTag.
     */
    @NonNull
    @Override
    public String getName() {
        return sTag;
    }

    //endregion
}
