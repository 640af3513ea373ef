/*
 * Drives the subscription screen the way the VIP screen launches it, and checks plan prices, plan
 * selection and a buy attempt that fails with no billing connection. It then feeds the VIP
 * screen's billingClientHelper the callbacks that a purchase and a later empty purchase query
 * would bring. Each activity is built through Robolectric. The main looper is idled after any step
 * whose result is posted rather than applied at once, so the assertions see the updated views.
 */
package com.lorrelix.gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.lorrelix.ProgramStart;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.billings.VipUserTools;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscription screen as the VIP screen opens it, with no Play Store to buy from, and the
 * purchase sync of the billing helper as Play would call it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionsTest {

    /**
     * Reads the text of the view with this id under root; it throws if the id is missing or its
     * view is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void plansShowAndWithoutPlayTheUserStaysUnpaid() throws Exception {
        VipDetailActivity vip = Robolectric.buildActivity(VipDetailActivity.class).setup().visible().get();
        vip.findViewById(R.id.tv_buy_vip).performClick();
        // The Intent that the buy button started is reused to build the next screen, so that
        // screen receives whatever extras the VIP screen put in it.
        Intent next = shadowOf(vip).getNextStartedActivity();
        assertEquals(SubscriptionsDialogActivity.class.getName(), next.getComponent().getClassName());

        Activity subs = Robolectric.buildActivity(SubscriptionsDialogActivity.class, next).setup().visible().get();
        // Runs the work the screen posted while setting up, before the plan prices are read.
        shadowOf(Looper.getMainLooper()).idle();
        View year = subs.findViewById(R.id.year_subscription);
        View month1 = subs.findViewById(R.id.month_1_subscription);
        assertEquals("9.99", text(year, R.id.vip_subs_plan_price));
        assertEquals("1.19", text(month1, R.id.vip_subs_plan_price));
        // The one-month plan is the one selected when the screen opens.
        assertTrue(month1.isSelected());
        ProgramStart.save(subs.getWindow().getDecorView().getRootView(), "subscriptions");

        year.performClick();
        assertTrue(year.isSelected());
        assertFalse(month1.isSelected());
        // With no Play Store the product lookup fails: a toast with get_product_info_fail appears,
        // the screen finishes, clearStoredVip() still reports false and LAST_BUY_SUBS keeps its
        // empty default.
        subs.findViewById(R.id.buy_vip).performClick();
        assertEquals(subs.getString(R.string.get_product_info_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(subs.isFinishing());
        assertFalse(VipUserTools.getInstance().clearStoredVip());
        assertEquals("", PrefsUtils.getString(BaseApp.mContext, "LAST_BUY_SUBS", ""));
    }

    @Test
    public void playPurchasesGrantAndRevokeVip() throws Exception {
        VipDetailActivity vip = Robolectric.buildActivity(VipDetailActivity.class).setup().visible().get();
        // A user without VIP sees layout_vip_info as INVISIBLE.
        assertEquals(View.INVISIBLE, vip.findViewById(R.id.layout_vip_info).getVisibility());

        // What Play hands the helper after the subscription is bought, then when it is no more held.
        List<Purchase> bought = new ArrayList<>();
        // A single purchase of basic_subscription in purchaseState 0 that is already acknowledged,
        // wrapped with a signature string.
        bought.add(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"basic_subscription\",\"purchaseToken\":\"t1\","
                + "\"purchaseState\":0,\"acknowledged\":true}", "signature"));
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        vip.billingClientHelper.onPurchasesUpdated(ok, bought);
        // The helper's result reaches the views only after the main looper runs what it posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VipUserTools.getInstance().clearStoredVip());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.layout_vip_info).getVisibility());

        // An OK query answer holding no purchases takes VIP away again: clearStoredVip() turns
        // false and the info layout hides.
        vip.billingClientHelper.onQueryPurchasesResponse(ok, new ArrayList<>());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VipUserTools.getInstance().clearStoredVip());
        assertEquals(View.INVISIBLE, vip.findViewById(R.id.layout_vip_info).getVisibility());
    }
}
