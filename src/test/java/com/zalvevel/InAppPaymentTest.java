/*
 * Tests InAppPayment against a fresh store of four products: two in-app items at $1 and $20, and
 * two subscriptions at $6 and $36. Each test starts from the product list loaded in the @Before
 * step. It then buys, restores or auto-restores, and checks the emitted BuyCompletion,
 * UpdatePaymentInfo, VerifyReceiptCompletion and RestoreCompletion events along with the store's
 * owned purchases. Purchases succeed only after setPurchasesApprovedForTest(true); otherwise the
 * store cancels them.
 */
package com.zalvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** InAppPayment's products, purchases and restores, against the billing stand-in's store. */
@RunWith(RobolectricTestRunner.class)
public class InAppPaymentTest {
    private TestApp app;
    private InAppPayment payment;

    /**
     * Builds the SkuDetails JSON. The display price uses integer division of micros, so 36000000
     * gives "$36.00", while price_amount_micros carries the exact value.
     */
    private static void addProduct(String id, String type, long micros) throws Exception {
        BillingClient.addProduct(new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"" + type + "\",\"price\":\"$"
                + micros / 1000000 + ".00\",\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"USD\","
                + "\"title\":\"" + id + " title\",\"description\":\"d\"}"));
    }

    private static WritableNativeArray ids(String... ids) {
        WritableNativeArray array = new WritableNativeArray();
        for (String id : ids) array.pushString(id);
        return array;
    }

    @Before
    public void listProducts() throws Exception {
        BillingClient.resetStore();
        addProduct("coins_100", BillingClient.SkuType.INAPP, 1000000);
        addProduct("pro_lifetime", BillingClient.SkuType.INAPP, 20000000);
        addProduct("sub_01m", BillingClient.SkuType.SUBS, 6000000);
        addProduct("sub_12m", BillingClient.SkuType.SUBS, 36000000);
        app = new TestApp();
        payment = app.module(InAppPayment.class);
        // requestProducts follows setupProductIds, and idling lets the product query answer before
        // any test body runs.
        payment.setupProductIds(ids("coins_100"), ids("pro_lifetime"), ids("sub_01m", "sub_12m"), ids(), ids("pro_lifetime"));
        payment.requestProducts();
        TestApp.idleFor(0);
    }

    private Map<String, Object> buy(String productId) {
        // Without approval the purchase is canceled, as the next test shows.
        BillingClient.setPurchasesApprovedForTest(true);
        payment.buyProductId(productId);
        TestApp.idleFor(0);
        // Returns the first BuyCompletion, so call it once per test or clear events first.
        return app.events("BuyCompletion").get(0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void productsArriveInOneEventWithDurationAndSavings() {
        List<Map<String, Object>> events = app.events("ProductsRequestCompletion");
        assertEquals(1, events.size());
        // For sub_12m, $36 over 12 months is $3 a month, and against sub_01m's $6 a month that is
        // half: the 50 percent saved. In-app products carry duration 0.
        List<Map<String, Object>> iap = (List<Map<String, Object>>) events.get(0).get("productsIAP");
        List<Map<String, Object>> subs = (List<Map<String, Object>>) events.get(0).get("productsSUB");
        assertEquals(2, iap.size());
        assertEquals(2, subs.size());
        Map<String, Object> yearly = subs.get(1);
        assertEquals("sub_12m", yearly.get("id"));
        assertEquals("sub_12m title", yearly.get("name"));
        assertEquals("$36.00", yearly.get("formattedPrice"));
        assertEquals(36.0, yearly.get("price"));
        assertEquals(12, yearly.get("duration"));
        assertEquals("Only $3/month", yearly.get("sPricePerMonth"));
        assertEquals(50.0, (Double) yearly.get("fSavedPercent"), 0.001);
        assertEquals(0, iap.get(0).get("duration"));
    }

    @Test
    public void unpaidPurchaseIsCanceledAndUnlistedIdDoesNothing() {
        // never_listed emits no BuyCompletion at all, so only coins_100's canceled purchase is
        // reported.
        payment.buyProductId("coins_100");
        TestApp.idleFor(0);
        payment.buyProductId("never_listed");
        TestApp.idleFor(0);
        List<Map<String, Object>> events = app.events("BuyCompletion");
        assertEquals(1, events.size());
        assertEquals(false, events.get(0).get("success"));
        assertEquals("User canceled", events.get(0).get("error"));
        assertEquals("coins_100", events.get(0).get("productId"));
    }

    @Test
    public void paidConsumableIsReportedAndConsumed() {
        assertEquals(true, buy("coins_100").get("success"));
        Map<String, Object> info = app.events("UpdatePaymentInfo").get(0);
        assertEquals("coins_100", info.get("paymentName"));
        assertTrue(((String) info.get("transactionId")).startsWith("GPA."));
        // The pattern matches the format of Utils.getUTCDateTimeAsString.
        assertTrue(((String) info.get("transactionDate")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Empty because a paid consumable is consumed after it is reported.
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
    }

    @Test
    public void paidSubscriptionIsVerifiedAndAcknowledged() {
        assertEquals(true, buy("sub_12m").get("success"));
        Map<String, Object> receipt = app.events("VerifyReceiptCompletion").get(0);
        assertEquals(true, receipt.get("valid"));
        // The duration is a string here, while the product list gives it as a number.
        assertEquals("12", receipt.get("duration"));
        assertTrue(BillingClient.getOwnedPurchases().get(0).isAcknowledged());
        // A subscription reports through the receipt event rather than UpdatePaymentInfo.
        assertTrue(app.events("UpdatePaymentInfo").isEmpty());
    }

    @Test
    public void restoreFailsWithNothingBoughtAndFindsAProPurchase() {
        payment.restore();
        TestApp.idleFor(0);
        assertEquals(false, app.events("RestoreCompletion").get(0).get("success"));

        buy("pro_lifetime");
        // Clearing events means the checks below see only what the restore emitted, not the
        // purchase.
        app.activity.getReactContext().getEmittedEvents().clear();
        payment.restore();
        TestApp.idleFor(0);
        assertEquals("pro_lifetime", app.events("UpdatePaymentInfo").get(0).get("paymentName"));
        Map<String, Object> restored = app.events("RestoreCompletion").get(0);
        assertEquals(true, restored.get("success"));
        assertEquals("pro_lifetime", restored.get("productId"));
    }

    @Test
    public void autoRestoreFindsASubscription() {
        buy("sub_01m");
        payment.autoRestoreSUBS();
        TestApp.idleFor(0);
        // Index 1, because the purchase itself emitted the first receipt. The restored monthly
        // subscription reports valid false and the zero-padded duration "01".
        Map<String, Object> receipt = app.events("VerifyReceiptCompletion").get(1);
        assertEquals(false, receipt.get("valid"));
        assertEquals("01", receipt.get("duration"));
        assertEquals(true, app.events("RestoreCompletion").get(0).get("success"));
    }
}
