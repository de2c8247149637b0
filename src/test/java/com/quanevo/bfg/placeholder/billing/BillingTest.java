/*
 * Robolectric tests of the game's billing across store platforms: Google Play, Galaxy Store,
 * Amazon Appstore and YooKassa for ruble prices. Each test picks the platform on the StorePlatform
 * singleton, starts the game and drains its startup messages. It then drives JProxy or the native
 * entry points and compares the messages sent to the game: 5000 for item info and 6000 for
 * purchase results, each with its status code. record swaps the backend inside BillingService for
 * a recorder. reset restores the platform, the Galaxy helper state and the checkout paid flag.
 */
package com.quanevo.bfg.placeholder.billing;

import static com.quanevo.bfg.placeholder.StorePlatform.StorePlatformType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.amazon.device.iap.model.*;
import com.android.billingclient.api.*;
import com.quanevo.bfg.placeholder.*;
import com.quanevo.bfg.placeholder.billing.GalaxyAdapters.PaymentAdapter;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.*;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.lang.reflect.*;
import java.util.*;

import ru.yoomoney.sdk.kassa.payments.*;

/** The Amazon SDK's classes lack the stack map frames the JVM wants; instrumenting adds them. */
public class BillingTest extends GameTestBase {
    /**
     * Item JSON passed to startPurchaseItem, with the price and currency symbol filled in by
     * String.format.
     */
    private static final String ITEM = "{\"ProductName\":\"Gold\",\"ProductDesc\":\"d\",\"Price\":\"%s\",\"CurrencySymbol\":\"%s\"}";
    /**
     * The item-info JSON the game should receive for a $1.99 item, whichever store reported it.
     */
    private static final String INFO = "{\"price\":\"$1.99\",\"price_decimal\":\"1.99\",\"currency_symbol\":\"$\"}";
    private GameActivity m_Activity;
    /**
     * Calls the recording backend saw, in order, as "verb argument".
     */
    private final List<String> m_Calls = new ArrayList<>();

    private String start(StorePlatform.StorePlatformType type) throws Exception {
        StorePlatform.INSTANCE.setStorePlatformType(type);
        m_Activity = startGame();
        // Startup messages are taken here, so each test sees only its own; the package name is
        // returned because the unlock product ids are built from it.
        messages(m_Activity);
        return m_Activity.getPackageName();
    }

    /** Puts a recorder in place of the store's backend. */
    private void record() throws Exception {
        // The backend is held in a private field of BillingService, so reflection replaces it;
        // only details, consume and acknowledge calls are recorded.
        Field field = BillingService.class.getDeclaredField("billingService");
        field.setAccessible(true);
        field.set(m_Activity.getBillingService(), new Billing() {
            public void getPurchases() {}
            public void requestDetails(String[] ids) {}
            public void requestDetails(String[] ids, String type) { m_Calls.add("details " + String.join(",", ids) + " " + type); }
            public void purchase(String sku, String payload) {}
            public void consume(String token) { m_Calls.add("consume " + token); }
            public void acknowledge(String token) { m_Calls.add("acknowledge " + token); }
        });
    }

    private boolean logged(String... parts) {
        // True if some analytics log line contains every given part, in any order.
        return ShadowLog.getLogsForTag("AnalyticsWrapper").stream().anyMatch(log -> Arrays.stream(parts).allMatch(log.msg::contains));
    }

    @After
    public void reset() {
        // Platform type, Galaxy state and the checkout paid flag are static, so they are put back
        // for the next test.
        StorePlatform.INSTANCE.setStorePlatformType(GOOGLE_PLAY);
        IapHelper.reset();
        Checkout.setPaid(false);
    }

    @Test
    public void itemInfo() throws Exception {
        start(GOOGLE_PLAY);
        record();
        // Empty ids between semicolons are dropped: "a;;b;" asks only for a and b, as in-app
        // products.
        JProxy.requestPurchaseItemInfo("a;;b;");
        assertEquals(List.of("details a,b inapp"), m_Calls);
        // ProductDetails has no public constructor, so reflection builds it from JSON; 1990000
        // micros is 1.99 USD.
        Constructor<ProductDetails> details = ProductDetails.class.getDeclaredConstructor(String.class);
        details.setAccessible(true);
        new BillingGoogleNew(m_Activity).onProductDetailsResponse(BillingResult.newBuilder().build(), List.of(details.newInstance(
                "{\"productId\":\"a\",\"type\":\"inapp\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":1990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$1.99\"}}")));
        assertEquals(List.of("5000 a " + INFO), messages(m_Activity));
    }

    @Test
    public void googlePlayAnswersUnpaidAndPassesPurchases() throws Exception {
        String unlock = start(GOOGLE_PLAY) + ".unlock";
        // On Google Play this unlock call answers with status 3, and the unlock state stays 0.
        JProxy.unlockGame(unlock);
        idle();
        assertEquals(List.of("6000 3 " + unlock), messages(m_Activity));
        assertEquals(0, JProxy.getGameUnlockState());
        String purchase = "{\"productId\":\"gem\",\"purchaseState\":%d}";
        // Of the two purchases, only the one with purchaseState 0 reaches the game.
        new BillingGoogleNew(m_Activity).onPurchasesUpdated(BillingResult.newBuilder().build(),
                List.of(new Purchase(String.format(purchase, 4), ""), new Purchase(String.format(purchase, 0), "")));
        assertEquals(List.of("6000 0 gem"), messages(m_Activity));
    }

    @Test
    public void buyItemAtTheStore() throws Exception {
        start(GALAXY_STORE);
        IapHelper.setPaid("gem", true);
        // The two calls together leave a single 6000 0 message.
        JProxy.startPurchaseItem("gem", "{\"ProductName\":\"Gem\"}");
        JProxy.startPurchaseItem("gem", String.format(ITEM, "$1", "$"));
        assertEquals(List.of("6000 0 gem"), messages(m_Activity));
    }

    private List<String> pay() {
        // YooKassa starts its tokenization screen with request code 1. The screen is built from
        // that intent, and its result is handed back to the activity the way the system would
        // deliver it.
        ShadowActivity.IntentForResult started = shadowOf(m_Activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        Activity screen = Robolectric.buildActivity(TokenizationActivity.class, started.intent).setup().get();
        shadowOf(m_Activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return messages(m_Activity);
    }

    @Test
    public void rublePriceOnGooglePlayGoesToYooKassa() throws Exception {
        start(GOOGLE_PLAY);
        // A formatted ruble price: a narrow no-break space separates thousands, a comma marks
        // decimals, and a no-break space precedes the sign.
        String item = String.format(ITEM, "1\u202f299,00\u00a0₽", "₽");
        JProxy.startPurchaseItem("gold", item);
        // With checkout unpaid, the game gets status 1.
        assertEquals(List.of("6000 1 gold"), pay());
        Checkout.setPaid(true);
        JProxy.startPurchaseItem("gold", item);
        // Paid, the message is status 10 followed by one non-empty value with no comma.
        assertTrue(pay().toString().matches("\\[6000 10 [^,]+]"));
        // The logged revenue is the price parsed to 1299.0, in RUB.
        assertTrue(logged("event in_app_yookassa", "1299.0", "RUB", "gold"));
    }

    @Test
    public void unlock() throws Exception {
        String unlock = start(GOOGLE_PLAY) + ".unlock";
        record();
        // Status 6 passes straight through. The two successful unlock calls together yield one
        // 1000 2, one 6000 0 and a single acknowledge. A null purchase list and status -1 both end
        // in status 11.
        Billing.nativeBillingPurchase(-1, 6, unlock, null);
        Billing.nativeBillingPurchase(-1, 0, unlock, null);
        Billing.nativeBillingPurchase(-1, 0, unlock, null);
        m_Activity.nativeCheckPurchase(0, null);
        m_Activity.nativeCheckPurchase(0, new String[] { "x", "y" });
        Billing.nativeBillingPurchase(-1, -1, "z", null);
        assertEquals(List.of("6000 6 " + unlock, "1000 2", "6000 0 " + unlock, "6000 11 ", "6000 0 x", "6000 0 y", "6000 11 z"),
                messages(m_Activity));
        assertEquals(List.of("acknowledge " + unlock), m_Calls);
        assertEquals(2, GameActivity.m_SharedPreferences.getInt(unlock, 0));
        // Four purchases are counted in preferences across these calls.
        assertEquals(4, GameActivity.m_SharedPreferences.getInt(GameActivity.m_PurchaseCount, 0));
    }

    @Test
    public void resetAndSaveUnlockState() throws Exception {
        String p = start(GOOGLE_PLAY);
        record();
        JProxy.saveUnlockState(3);
        var prefs = GameActivity.m_SharedPreferences;
        assertEquals(3, JProxy.getGameUnlockState());
        assertEquals(3, prefs.getInt(p + ".unlock", 0));
        // resetPurchase sets the unlock, deluxe and dop keys to 0 and consumes each of them, in
        // that order.
        JProxy.resetPurchase();
        assertEquals(0, JProxy.getGameUnlockState());
        for (String key : new String[] { ".unlock", ".deluxe", ".dop" }) {
            assertEquals(0, prefs.getInt(p + key, -1));
            assertEquals("consume " + p + key, m_Calls.remove(0));
        }
    }

    /** The Appstore's answer as the SDK's ResponseReceiver reads it in its sandbox mode (App Tester's). */
    private void notify(String type, String json) {
        // Packs the answer the way the SDK's receiver reads it: a test-client response type, with
        // the JSON under the type's Output extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.amazon.inapp.purchasing.NOTIFY")
                .putExtra("responseType", "com.amazon.testclient.iap." + type).putExtra(type + "Output", json));
        idle();
    }

    @Test
    @Config(qualifiers = "de-rDE") // a device whose decimal separator is a comma
    public void amazonListener() throws Exception {
        // The SDK's sandbox mode: a debuggable app, with debug.amazon.sandboxmode set to debug.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // The SDK reads the property through Robolectric's system properties, so the override sets
        // the value it sees.
        ShadowSystemProperties.override("debug.amazon.sandboxmode", "debug");
        start(AMAZON_APPSTORE);
        // Even under a German locale, the price comes out with a dot, so the expected info JSON
        // matches the other stores.
        notify("itemData", "{\"requestId\":\"1\",\"status\":\"SUCCESSFUL\",\"items\":{\"gem\":{\"itemType\":\"CONSUMABLE\","
                + "\"priceJson\":{\"currency\":\"USD\",\"value\":\"1.99\"}}}}");
        assertEquals(List.of("5000 gem " + INFO), messages(m_Activity));
        // One purchase answer for each RequestStatus value, in declaration order; each answer
        // yields one status code for the game.
        for (PurchaseResponse.RequestStatus status : PurchaseResponse.RequestStatus.values()) {
            notify("purchase", "{\"requestId\":\"1\",\"userId\":\"u\",\"marketplace\":\"US\",\"purchaseStatus\":\"" + status
                    + "\",\"receipt\":{\"receiptId\":\"r1\",\"sku\":\"gem\",\"itemType\":\"CONSUMABLE\",\"purchaseDate\":\"01/01/2025 00:00:00\"}}");
        }
        assertEquals(List.of("6000 0 gem", "6000 6 gem", "6000 4 gem", "6000 7 gem", "6000 6 gem"), messages(m_Activity));
        // The purchase is logged with its revenue, currency and receipt id.
        assertTrue(logged("event af_purchase", "gem", "af_revenue=1.99", "af_currency=USD", "r1"));
    }

    @Test
    public void galaxyItemInfo() throws Exception {
        start(GALAXY_STORE);
        // Only product a is known to the helper, so b gets no answer.
        IapHelper.setProduct(new ProductVo("a", 1.99, "$1.99", "$"));
        JProxy.requestPurchaseItemInfo("a;b");
        assertEquals(List.of("5000 a " + INFO), messages(m_Activity));
    }

    @Test
    public void galaxyAdapter() throws Exception {
        start(GALAXY_STORE);
        // After setPaid("dop", false), the first unlock gives status 0 and the second 7, while
        // unlocking an item never set gives no message.
        IapHelper.setPaid("dop", false);
        JProxy.unlockGame("dop");
        JProxy.unlockGame("dop");
        JProxy.unlockGame("unpaid");
        assertEquals(List.of("6000 0 dop", "6000 7 dop"), messages(m_Activity));
        PaymentAdapter adapter = new PaymentAdapter(IapHelper.getInstance(m_Activity));
        // Neither the error answer nor the consume result reaches the game as a message.
        adapter.onConsumePurchasedItems(new ErrorVo(-1002, null), new ArrayList<>(List.of(new ConsumeVo(0))));
        adapter.onConsumePurchasedItems(new ErrorVo(0, null), new ArrayList<>(List.of(new ConsumeVo(1))));
        assertEquals(List.of(), messages(m_Activity));
    }

    @Test
    public void onlyRublesOnGooglePlayGoToYooKassaInWholeRubles() throws Exception {
        start(GOOGLE_PLAY);
        BillingService service = m_Activity.getBillingService();
        // The ruble sign and RUB go to YooKassa; a dollar sign and an empty currency do not.
        for (String c : new String[] { "₽", "RUB", "$", "" }) {
            assertEquals(c.equals("$") || c.isEmpty(), service.isNotForYooKassa(new StoreItem("a", "A", "", "1", c)));
        }
        // Pairs of formatted price and expected result: the purchase call rewrites the item's
        // price to whole rubles and its currency to RUB, so "1 299,00 ₽" becomes 1299 and "349 ₽"
        // becomes 349.
        String[] prices = { "1\u202f299,00\u00a0₽", "1299", "RUB\u00a01,299.00", "1299", "349\u00a0₽", "349" };
        for (int i = 0; i < prices.length; i += 2) {
            StoreItem item = new StoreItem("a", "A", "", prices[i], "₽");
            service.purchaseInGameStoreItem(item, "", null);
            assertEquals(prices[i + 1] + " RUB", item.getPrice() + " " + item.getCurrency());
        }
    }
}
