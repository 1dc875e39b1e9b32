/*
 * Drives purchases through the activity's methods as the game calls them, and checks the messages
 * sent to Unity, the requests the server receives and the dialogs shown. Google Play purchases are
 * paid by switching BillingClient's test payment on. Builds for the one and mycard store types are
 * imitated by replacing the resources that hold the store type and test mode, and their payment
 * screens are answered with Robolectric results. Further tests cover purchases owned before the
 * app looks, orders the server holds for the member, the product list and refused requests.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import net.quadetec.devbase.Billing;
import net.quadetec.devbase.Common;
import net.quadetec.devbase.DevBase;
import net.quadetec.devbase.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Purchases on each store the app can be built for, the external store, the product list and refusals. */
public class BillingTest extends HostTestBase {
    /**
     * The full product id: Play and one-store requests and screens use it, while readyPurchase and
     * the mycard verification use the short code gem100.
     */
    private static final String GEM100 = "kr.co.galrilio.lostdungeon.gem100";

    /**
     * Runs after each test and inside signInAsBuiltFor. Common caches strings by resource id, so a
     * cached store type or test mode would otherwise outlive the resources that supplied it.
     */
    @After
    public void forgetBuildStrings() throws Exception {
        stringCache().remove(R.string.devbase_store_type);
        stringCache().remove(R.string.devbase_test_mode);
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, String> stringCache() throws Exception {
        Field field = Common.class.getDeclaredField("idToStringMap");
        field.setAccessible(true);
        return (Map<Integer, String>) field.get(null);
    }

    /** Initialises, makes the app read the store type and test mode of another build, then signs in as a guest. */
    private String signInAsBuiltFor(String store, String testMode) throws Exception {
        initSDK();
        Resources real = activity.getApplicationContext().getResources();
        // Answers the two build strings from the test's arguments and every other id from the real
        // resources.
        Resources build = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.devbase_store_type ? store : id == R.string.devbase_test_mode ? testMode : real.getString(id);
            }
        };
        // Both DevBase and Common hold resources, so both are replaced.
        Field field = DevBase.class.getDeclaredField("m_resources");
        field.setAccessible(true);
        field.set(DevBase.getInstance(), build);
        setStatic(Common.class, "m_resource", build);
        // Drops strings cached before the swap, including any read during initSDK, so the next
        // read goes to the replaced resources.
        forgetBuildStrings();
        return sid(ask("GameLauncher.onSDKLogin", "login", 99));
    }

    /** Calls readyPurchase and waits for Main.onBillingOver; returns the messages it caused. */
    private List<String> purchase(String product) throws Exception {
        // readyPurchase takes four comma-separated parts: the product, then TW, Hero and 12. The
        // enable_purchase request echoes them with the product moved last.
        int before = unity().size();
        call("readyPurchase", product + ",TW,Hero,12");
        awaitUnity(before, "Main.onBillingOver");
        // Returns only the messages caused by this purchase, Main.onBillingOver included.
        return unity().subList(before, unity().size());
    }

    /** Waits for the next payment screen started for a result (the launch's permission request aside). */
    private Intent awaitScreen(int requestCode) throws InterruptedException {
        // The one-slot array lets the lambda hand back the screen it took; a permission request is
        // taken and skipped while the loop goes on.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && !started[0].intent.getAction().endsWith("REQUEST_PERMISSIONS"));
        assertEquals(requestCode, started[0].requestCode);
        return started[0].intent;
    }

    /**
     * The exact message a delivered order produces; for example, billing("5", "A1") gives
     * Main.onBilling: {"memberId":"5","args":["A1"]}.
     */
    private static String billing(String memberSid, String orderId) {
        return "Main.onBilling: {\"memberId\":\"" + memberSid + "\",\"args\":[\"" + orderId + "\"]}";
    }

    /**
     * Takes the order id between [" and "] of the first onBilling message, so the example above
     * gives A1; no such message fails the test.
     */
    private static String orderOf(List<String> messages) {
        String billing = messages.stream().filter(m -> m.startsWith("Main.onBilling:")).findFirst().orElseThrow();
        return billing.substring(billing.indexOf("[\"") + 2, billing.indexOf("\"]"));
    }

    @Test
    public void googlePlayPurchaseIsVerifiedConsumedAndReported() throws Exception {
        String sid = signInGuest();
        // With test payment on, the Play flow completes as paid; the finally block turns it off so
        // the last purchase here is unpaid.
        BillingClient.setPaidForTest(true);
        try {
            List<String> paid = purchase("gem100");
            String order = orderOf(paid);
            assertEquals(List.of(billing(sid, order), "Main.onBillingOver: "), paid);
            // The server gets an enable_purchase check, a START with the full id and a CONSUME for
            // the reported order.
            awaitRequest("m_strMode", "enable_purchase", "m_strParam", "gem100", "m_strExtra1", "TW,Hero,12,gem100", "m_nMemberSID", sid);
            awaitRequest("m_strMode", "START", "m_strStoreType", "1", "m_strSku", GEM100, "m_nMemberSID", sid);
            awaitRequest("m_strMode", "CONSUME", "m_strOrderID", order);
            // The log shows the purchase was consumed on Play as well.
            assertTrue(ShadowLog.getLogsForTag("BillingClient").stream().anyMatch(l -> l.msg.matches("consume \\w+ 0")));

            // A second purchase must get a new order id.
            String second = orderOf(purchase("gem550"));
            assertFalse(second.equals(order));
        } finally {
            BillingClient.setPaidForTest(false);
        }

        // Without payment the purchase ends with onBillingOver alone, a cancel_purchase request
        // and no dialog.
        List<String> unpaid = purchase("gem100");
        assertEquals(List.of("Main.onBillingOver: "), unpaid);
        awaitRequest("m_strMode", "cancel_purchase", "m_nMemberSID", sid);
        settle(200);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Buys on Play outside the app, as a run that ended before verifying it, or another device, leaves it. */
    private Purchase ownOnPlay(String productId) throws Exception {
        List<Purchase> bought = new ArrayList<>();
        BillingClient play = BillingClient.newBuilder(activity).setListener((result, list) -> bought.addAll(list)).build();
        BillingClient.setPaidForTest(true);
        try {
            play.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(List.of(
                    QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP).build())).build(),
                    (result, details) -> play.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(List.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(details.get(0)).build())).build()));
            // Waits until the listener has received the purchase; payment is switched off again
            // whatever happens.
            await(() -> !bought.isEmpty());
        } finally {
            BillingClient.setPaidForTest(false);
        }
        return bought.get(0);
    }

    private static void awaitPlayConsumed(Purchase purchase) throws InterruptedException {
        // Matches by purchase token, so each call waits for that one purchase to be consumed.
        await(() -> ShadowLog.getLogsForTag("BillingClient").stream()
                .anyMatch(l -> l.msg.startsWith("consume " + purchase.getPurchaseToken())));
    }

    @Test
    public void ownedPurchasesAreDeliveredOnceAndConsumed() throws Exception {
        // Owned before sign-in, this purchase is delivered without readyPurchase, so messages are
        // searched from the first.
        Purchase atStart = ownOnPlay(GEM100);
        String sid = signInGuest();
        String billed = awaitUnity(0, "Main.onBilling:");
        String order = orderOf(List.of(billed));
        assertEquals(billing(sid, order), billed);
        awaitRequest("m_strMode", "CONSUME", "m_strOrderID", order);
        awaitPlayConsumed(atStart);

        // Found twice before its verification answers (the game checks the inventory twice): the second
        // verification finds it delivered and repairs it by consuming it, without a message.
        Purchase owned = ownOnPlay(GEM100);
        int before = unity().size();
        Billing billing = DevBase.getInstance().getBilling();
        billing.checkInventory();
        billing.checkInventory();
        // The repair is a CONSUME with an empty order id for the member.
        awaitRequest("m_strMode", "CONSUME", "m_strOrderID", "", "m_nMemberSID", sid);
        awaitPlayConsumed(owned);
        settle(300);
        List<String> messages = unity().subList(before, unity().size());
        // Exactly one onBilling and one onBillingOver: the purchase found twice is delivered once.
        assertEquals(List.of(billing(sid, orderOf(messages)), "Main.onBillingOver: "), messages);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void oneStorePurchaseGoesThroughItsPaymentScreen() throws Exception {
        String sid = signInAsBuiltFor("one", "N");
        Robolectric.buildActivity(Activity.class).setup().destroy(); // another screen closing keeps billing
        // The product list arrives after sign-in without being asked for.
        awaitUnity(0, "Main.onGetProductList: [{\"code\":\"gem100\",\"package_name\":\"" + GEM100
                + "\",\"price_dollar_ios\":\"0.99\",\"price_dollar_google\":\"$0.99\",\"price_won\":\"1200\","
                + "\"display_name\":\"100 Gems\",\"display_price\":\"\uFFE61200\"");

        int before = unity().size();
        call("readyPurchase", "gem100,TW,Hero,12");
        // A cancelled payment screen ends the purchase with onBillingOver only.
        shadowOf(activity).receiveResult(awaitScreen(1000), Activity.RESULT_CANCELED, null);
        awaitUnity(before, "Main.onBillingOver");
        assertEquals(List.of("Main.onBillingOver: "), unity().subList(before, unity().size()));

        // Two paid purchases in a row show that the flow runs again after one completes.
        for (int i = 0; i < 2; i++) {
            before = unity().size();
            call("readyPurchase", "gem100,TW,Hero,12");
            Intent screen = awaitScreen(1000);
            assertEquals(GEM100, screen.getStringExtra("productId"));
            // The result data is the screen's own intent, carrying the productId it was started
            // with.
            shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, screen);
            String order = orderOf(List.of(awaitUnity(before, "Main.onBilling:")));
            assertEquals(List.of(billing(sid, order), "Main.onBillingOver: "), unity().subList(before, unity().size()));
            // The one store records each purchase with store type 3 and the full product id.
            awaitRequest("m_strMode", "START", "m_strStoreType", "3", "m_strSku", GEM100, "m_nMemberSID", sid);
            awaitRequest("m_strMode", "CONSUME", "m_strOrderID", order);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void myCardPurchaseGoesThroughTheGatewayAndItsScreen() throws Exception {
        // With test mode Y the mycard requests go to dgateway.localhost; the live test below, with
        // N, expects gateway.localhost.
        String sid = signInAsBuiltFor("mycard", "Y");
        int before = unity().size();
        call("readyPurchase", "gem100,TW,Hero,12");
        Intent screen = awaitScreen(7001);
        Map<String, String> auth = awaitRequest("_path", "/mycard/shop/request.dev", "code", "gem100", "mbsid", sid);
        assertEquals("dgateway.localhost", auth.get("_host"));

        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, screen);
        String order = orderOf(List.of(awaitUnity(before, "Main.onBilling:")));
        assertEquals(List.of(billing(sid, order), "Main.onBillingOver: "), unity().subList(before, unity().size()));
        Map<String, String> verify = awaitRequest("_path", "/mycard/verifiy/", "m_strStoreType", "4", "m_strSku", "gem100", "m_nMemberSID", sid);
        assertEquals("dgateway.localhost", verify.get("_host"));
        // The receipt is Base64 text whose AuthCode must match the one the screen returned.
        String receipt = new String(Base64.getDecoder().decode(verify.get("m_strReceipt")), StandardCharsets.UTF_8);
        assertTrue(receipt.contains("\"AuthCode\":\"" + screen.getStringExtra("AuthCode") + "\""));
    }

    @Test
    public void myCardCancelOnTheLiveGateway() throws Exception {
        String sid = signInAsBuiltFor("mycard", "N");
        // Cancelling twice shows that a cancel leaves the next purchase able to start.
        for (int i = 0; i < 2; i++) {
            int before = unity().size();
            call("readyPurchase", "gem100,TW,Hero,12");
            shadowOf(activity).receiveResult(awaitScreen(7001), Activity.RESULT_CANCELED, null);
            awaitUnity(before, "Main.onBillingOver");
            assertEquals(List.of("Main.onBillingOver: "), unity().subList(before, unity().size()));
        }
        assertEquals("gateway.localhost", awaitRequest("_path", "/mycard/shop/request.dev", "mbsid", sid).get("_host"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void externalOrdersArriveAfterSignInAndOnResumeUntilAccepted() throws Exception {
        String sid = signInGuest();
        // The server holds an order for the member that was made outside the app.
        String order = server.addExternalOrder(sid, "gem100");
        int before = unity().size();
        call("login", 99);
        assertEquals(billing(sid, order), awaitUnity(before, "Main.onBilling:"));

        before = unity().size();
        // Until accepted, the order is delivered again each time the activity resumes.
        controller.pause().resume();
        assertEquals(billing(sid, order), awaitUnity(before, "Main.onBilling:"));

        DevBase.getInstance().getBilling().accept(order);
        awaitRequest("m_strMode", "ACCEPT", "m_strOrderID", order);
        settle(300);
        before = unity().size();
        // Counts earlier inventory checks so the wait below needs one made by this resume.
        int inventories = requests("m_strMode", "INVENTORY", "m_strStoreType", "100").size();
        controller.pause().resume();
        await(() -> requests("m_strMode", "INVENTORY", "m_strStoreType", "100").size() > inventories);
        settle(500);
        // After accept, a resume still checks the inventory but delivers nothing.
        assertFalse(unity().subList(before, unity().size()).stream().anyMatch(m -> m.startsWith("Main.onBilling:")));
    }

    @Test
    public void productListCarriesStorePricesAndTheSignType() throws Exception {
        // Before login the list has empty display prices and the bound member is -1; after login
        // 99 it is 99.
        initSDK();
        int before = unity().size();
        call("getProductList");
        assertTrue(awaitUnity(before, "Main.onGetProductList: [{\"code\":\"gem100\"").contains("\"display_price\":\"\""));
        assertEquals("Main.onBindMemberSuccess: -1", awaitUnity(before, "Main.onBindMemberSuccess"));

        call("login", 99);
        // Login sends the list again without being asked, now with a formatted display price.
        awaitUnity(before, "Main.onGetProductList: [{\"code\":\"gem100\",\"package_name\":\"" + GEM100
                + "\",\"price_dollar_ios\":\"0.99\",\"price_dollar_google\":\"$0.99\",\"price_won\":\"1200\","
                + "\"display_name\":\"100 Gems\",\"display_price\":\"₩1,200\"");
        before = unity().size();
        call("getProductList");
        assertTrue(awaitUnity(before, "Main.onGetProductList:").contains("\"display_price\":\"₩5,900\""));
        assertEquals("Main.onBindMemberSuccess: 99", awaitUnity(before, "Main.onBindMemberSuccess"));
    }

    @Test
    public void purchasesAreRefusedWithoutSignInForUnknownProductsAndMalformedRequests() throws Exception {
        signInGuest();
        int before = unity().size();
        int checks = requests("m_strMode", "enable_purchase").size();
        // Three parts instead of four are refused before any message or enable_purchase request.
        call("readyPurchase", "gem100,TW,Hero");
        settle(300);
        assertEquals(before, unity().size());
        assertEquals(checks, requests("m_strMode", "enable_purchase").size());

        // An unknown product still sends onBillingOver, then shows its error in a dialog.
        assertEquals(List.of("Main.onBillingOver: "), purchase("gem999"));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The item does not exist.(-103)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        call("loginOut");
        // The dialog shown before is kept so the wait below needs a new one.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of("Main.onBillingOver: "), purchase("gem100"));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != shown);
        assertEquals("You are not logged in.(-102)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
