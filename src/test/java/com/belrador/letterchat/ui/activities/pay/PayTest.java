/*
 * Tests the VIP purchase flow from the Me tab to the purchase screen, and the server-side VIP
 * check behind it. buy walks from the main screen to the VIP offer and then to the purchase
 * screen, taking each started intent and building the next activity by hand. The first test keeps
 * the default billing answer and expects a cancelled purchase, then uploads a purchase record
 * built by purchase and waits for VIP status. The second test binds ForeignPaidBilling in place of
 * Play billing and delivers a paid result signed with a freshly generated RSA key. It expects a
 * cancel, no VIP cache and no VIP status from the server check.
 */
package com.belrador.letterchat.ui.activities.pay;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.belrador.letterchat.R;
import com.belrador.letterchat.TestApp;
import com.belrador.letterchat.api.PayApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VIP screen, buying through Play billing (the stand-in answers unpaid), VIP_SUBSCRIPTION and its check. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Builds a monthly-subscription purchase record in the JSON shape Play returns.
     * developerPayload and purchaseToken both carry the email, so each account's record differs.
     * purchaseTime is the current clock, and purchaseState is 0.
     */
    static String purchase(String email) {
        return "{\"orderId\":\"GPA.7\",\"packageName\":\"com.belrador.letterchat\",\"productId\":\"" + PayVipActivity.SKU_VIP_MONTHLY
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"developerPayload\":\"" + email
                + "\",\"purchaseToken\":\"tok-" + email + "\",\"autoRenewing\":true}";
    }

    /** From the Me tab's VIP row to the offer screen, then Buy: the purchase screen the helper opens. */
    static PayItemActivity buy(PayVipActivity[] vipOut) throws Exception {
        // The VIP row sits on the Me tab; 500 ms lets the main screen finish setting up before the
        // row is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.run(500);
        main.findViewById(R.id.fragment_me_vip).performClick();
        Intent toVip = shadowOf(main).getNextStartedActivity();
        assertEquals(PayVipActivity.class.getName(), toVip.getComponent().getClassName());
        PayVipActivity vip = Robolectric.buildActivity(PayVipActivity.class, toVip).setup().get();
        // The offer screen is handed back through the one-element array, because the return value
        // is already the purchase screen; the first test inspects the offer afterwards.
        vipOut[0] = vip;
        TextView buy = vip.findViewById(R.id.fragment_pay_tip_buy);
        assertEquals(vip.getString(R.string.pay_tip_buy), buy.getText().toString());
        buy.performClick();
        // Buy starts the purchase screen for a result, so its intent is taken from the for-result
        // queue rather than from getNextStartedActivity.
        Intent toItem = shadowOf(vip).getNextStartedActivityForResult().intent;
        assertEquals(PayItemActivity.class.getName(), toItem.getComponent().getClassName());
        PayItemActivity item = Robolectric.buildActivity(PayItemActivity.class, toItem).setup().get();
        // 300 ms lets the purchase screen bind to billing and act on its first answers before the
        // caller checks whether it finished.
        TestApp.run(300);
        return item;
    }

    @Test
    public void buyingEndsUnpaidAndOnlyASubscriptionTheServerHoldsMakesTheUserVip() throws Exception {
        CMAccount bob = TestApp.signIn("bob@example.org");
        PayVipActivity[] vip = new PayVipActivity[1];
        PayItemActivity item = buy(vip);
        // the billing stand-in answers unpaid: the purchase ends, the offer stays, the user is not VIP
        assertTrue(item.isFinishing());
        // A cancelled result, with VIP status false and no VIP cache, is what a purchase that did
        // not go through leaves behind.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(item).getResultCode());
        assertFalse(AppContext.getInstance().commonSetting.getVIPStatus());
        assertNull(AppContext.getInstance().commonSetting.getVIPCache());
        // The offer's buy button is still found, so the offer screen has not switched to its
        // result view.
        assertNotNull(vip[0].findViewById(R.id.fragment_pay_tip_buy));

        // the server side: a purchase as PayItemActivity sends it once Play has verified it
        PayApi.uploadPayResult(purchase(bob.mailbox));
        // The upload is asynchronous, so the test waits until the stored VIP status turns true.
        TestApp.runUntil(() -> AppContext.getInstance().commonSetting.getVIPStatus());
        assertTrue(AppContext.getInstance().commonSetting.getVIPStatus());
        // the VIP screen now shows the subscription VIP_SUBSCRIPTION_CHECK reports
        PayVipActivity again = Robolectric.buildActivity(PayVipActivity.class).setup().get();
        TextView time = again.findViewById(R.id.fragment_pay_result_time);
        // The result view is filled in asynchronously from the server check, so the test waits
        // until the text contains the mailbox before comparing it exactly.
        TestApp.runUntil(() -> time.getText().toString().contains(bob.mailbox));
        assertEquals("VIP ACCOUNT:" + bob.mailbox, time.getText().toString());
    }

    /** A Play service that says "paid" with a purchase signed by a key that is not the app's. */
    static class ForeignPaidBilling extends IInAppBillingService.Stub {
        /**
         * 0 is the in-app billing API's OK code, so billing is reported as supported for any API
         * version and product type.
         */
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // The buy intent's PendingIntent targets an action that the test never follows; the
            // paid answer is delivered later straight to onActivityResult.
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("test.play.buy"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // An OK answer with empty purchase and signature lists, so no earlier purchase is
            // reported.
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return b;
        }
    }

    @Test
    public void aPaidAnswerSignedWithAnotherKeyIsRefusedAndTheUserStaysNotVip() throws Exception {
        CMAccount cy = TestApp.signIn("cy@example.org");
        // This is the intent that Play billing clients bind with. Registering ForeignPaidBilling
        // for it makes the purchase screen talk to that object.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf((Application) RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), new ForeignPaidBilling());
        PayItemActivity item = buy(new PayVipActivity[1]);
        // With billing supported and a buy intent returned, the screen stays open, waiting for the
        // purchase result.
        assertFalse(item.isFinishing());

        // A key pair generated on the spot is not the app's, so the signature cannot verify
        // against the app's public key.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(keys.getPrivate());
        String data = purchase(cy.mailbox);
        // The signature covers the exact UTF-8 bytes of the purchase JSON. It is then sent
        // Base64-encoded without line breaks, which is the shape of Play's INAPP_DATA_SIGNATURE.
        sig.update(data.getBytes("UTF-8"));
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(sig.sign(), Base64.NO_WRAP));
        // RC_REQUEST is the request code that the purchase flow answers to, so the screen handles
        // this as the result of its own buy.
        item.onActivityResult(PayVipActivity.RC_REQUEST, Activity.RESULT_OK, paid);
        TestApp.run(500);

        // The refused purchase ends the screen with a cancel, and no VIP cache is written.
        assertTrue(item.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(item).getResultCode());
        assertNull(AppContext.getInstance().commonSetting.getVIPCache());
        // nothing reached the server: its check still finds no subscription
        PayApi.checkVip();
        TestApp.run(1000);
        assertFalse(AppContext.getInstance().commonSetting.getVIPStatus());
    }
}
