/*
 * Exercises the billing helper against an InAppBillingService object that Robolectric returns when
 * the store's bind intent is bound. setUp registers a resolver entry and the service binding, then
 * runs startSetup and drains the main looper until its callback reports success. One test checks
 * that, with no recorded purchase, the asynchronous query finds no product and the purchase flow
 * fails at once. The other records purchases signed with generated RSA keys and checks the
 * synchronous query against the matching public key, then again after a purchase signed by another
 * key pair is recorded.
 */
package com.calvelix.chess.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingHelperTest {
    private static final String SKU = "com.calvelix.chess.paid";
    /**
     * JUnit builds a new test instance per test method, so purchases recorded in one test do not
     * reach the other.
     */
    private final InAppBillingService store = new InAppBillingService();

    /** Installs the store stand-in as the device's billing service and sets a helper up on it. */
    private BillingHelper setUp(String publicKey) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        // The package manager must resolve the bind intent, and the shadow application maps
        // binding it onto the store object. Both are in place before startSetup binds.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        BillingHelper helper = new BillingHelper(app, publicKey);
        // A one-element array lets the lambda hand its result out, since lambdas only capture
        // effectively final locals.
        BillingResult[] setup = new BillingResult[1];
        helper.startSetup(result -> setup[0] = result);
        shadowOf(Looper.getMainLooper()).idle();
        // If setup fails, the result's string form becomes the assertion message.
        assertTrue(String.valueOf(setup[0]), setup[0].isSuccess());
        return helper;
    }

    @Test
    public void storeStandInLeavesTheAppUnpaid() throws Exception {
        BillingHelper helper = setUp("no key");
        Object[] answer = new Object[2];
        helper.queryInventoryAsync((result, inventory) -> {
            answer[0] = result;
            answer[1] = inventory;
        });
        // Polls up to 250 times at 20 ms, about five seconds, draining the main looper each time
        // so a callback posted there is delivered. The loop ends as soon as a result arrives.
        for (int i = 0; i < 250 && answer[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(((BillingResult) answer[0]).isSuccess());
        assertFalse(((Inventory) answer[1]).hasPurchase(SKU));

        Activity activity = Robolectric.setupActivity(Activity.class);
        helper.launchPurchaseFlow(activity, SKU, 10001, (result, purchase) -> answer[0] = result, "p");
        // No looper is drained between the launch and this check, so the failure is reported
        // during launchPurchaseFlow itself.
        assertTrue(((BillingResult) answer[0]).isFailure());
        assertFalse(helper.handleActivityResult(10001, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void queryReportsARecordedPurchaseOnlyWhileEverySignatureVerifies() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The purchase data carries the product SKU and the developer payload "p".
        String data = "{\"productId\":\"" + SKU + "\",\"developerPayload\":\"p\"}";
        store.recordPurchase(data, sign(keys, data));
        // The public key is the Base64 form of its X.509 encoding, which is what getEncoded
        // returns for an RSA public key.
        BillingHelper helper = setUp(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        assertTrue(helper.queryInventory(true, null).hasPurchase(SKU));

        KeyPair otherKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Same data, but signed by a key pair the helper was not given.
        store.recordPurchase(data, sign(otherKeys, data));
        try {
            helper.queryInventory(true, null);
            fail();
        } catch (BillingException e) {
            // The exception carries a result whose response code is the helper's
            // VERIFICATION_FAILED constant.
            assertEquals(BillingHelper.VERIFICATION_FAILED, e.getResult().response);
        }
    }

    /**
     * SHA1withRSA over the UTF-8 bytes, Base64-encoded, gives the signature string recorded with
     * each purchase.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signer.sign());
    }
}
