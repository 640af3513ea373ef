/*
 * Runs the coins and VIP screen against a StandInServer built over a temporary folder. Each test
 * first writes the task list, the goods prices and one account file, and points the app at that
 * account. It then reads the account file back to see what the server stored. Server replies come
 * asynchronously, so the tests poll through await rather than idle the looper once. The activity
 * controller is kept so that tearDown can destroy the screen before the server closes.
 */
package com.lorrelix.gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.lorrelix.ProgramStart;
import com.lorrelix.api.StandInServer;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.Supplier;

/**
 * The coins and VIP screen against the task server stand-in: its balance and task rows, the daily
 * sign-in claiming coins, coins spent on goods, the rewarded ads and coin packs with no ad and no
 * Play Store, and the subscription screen it opens. The user is not VIP: coins are for everyone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipDetailTest {

    /**
     * A fresh folder for each test, removed afterwards, so no account change carries into another
     * test.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy; it stays null in a
     * test that never opens the screen.
     */
    private ActivityController<VipDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        File task = data.newFolder("task");
        // One tab-separated row per task. The first test shows the daily_sign row as title Daily
        // sign-in, bonus +10 and button text Sign in, so the second column is the coins and the
        // last three are title, description and button label.
        Files.write(new File(task, "tasks.txt").toPath(), ("daily_sign\t10\t1\tDaily sign-in\tSign in every day\tSign in\n"
                + "share\t20\t3\tShare\tShare the keyboard\tShare\n"
                + "reward_ad\t10\t5\tWatch an ad\tCoins for an ad\tWatch\n").getBytes(StandardCharsets.UTF_8));
        // Two goods priced in coins, sunset at 30 and night at 100: from 45 coins night is
        // refused, and sunset leaves 15.
        Files.write(new File(task, "prices.txt").toPath(), "3\tsunset\t30\n3\tnight\t100\n".getBytes(StandardCharsets.UTF_8));
        File accounts = new File(task, "accounts");
        accounts.mkdirs();
        // The account starts with 45 coins; claims and purchases are checked by reading this file
        // back.
        Files.write(new File(accounts, "100001.properties").toPath(),
                "user_id=100001\ncoins=45\n".getBytes(StandardCharsets.UTF_8));
        // Points the app at account 100001 before any screen sends a request to the server.
        PrefsUtils.putString(BaseApp.mContext, TaskAccountUtil.KEY_USER_ID, "100001");
        // Started only after every file it answers from has been written.
        server = new StandInServer(data.getRoot());
    }

    @After
    public void tearDown() {
        // Null when the test never called open, so there is no activity to take down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.close();
    }

    /**
     * Builds the screen with an explicit Intent and returns once the daily sign-in row is visible,
     * which requires the task list to have come back.
     */
    private VipDetailActivity open() throws Exception {
        controller = Robolectric.buildActivity(VipDetailActivity.class,
                new Intent(BaseApp.mContext, VipDetailActivity.class)).setup().visible();
        VipDetailActivity vip = controller.get();
        await(() -> vip.findViewById(R.id.task_daily_sign).getVisibility() == View.VISIBLE);
        return vip;
    }

    /** Up to 30 s: the first requests of a run start the client and the server cold. */
    private static void await(Supplier<Boolean> condition) throws InterruptedException {
        // The loop ends at the first non-null result; null means that call's wait ran out.
        Boolean done = null;
        for (int i = 0; i < 3 && done == null; i++) {
            // A false condition is turned into null because awaitOnMainLooper keeps polling until
            // its supplier returns something non-null.
            done = StandInServer.awaitOnMainLooper(() -> condition.get() ? true : null);
        }
        // Fails the test only when all three waits came back null.
        assertNotNull(done);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Loads the account file as it is now on disk, so a test checks what the server wrote rather
     * than what the screen shows.
     */
    private Properties account() throws Exception {
        Properties p = new Properties();
        try (java.io.Reader r = Files.newBufferedReader(new File(data.getRoot(), "task/accounts/100001.properties").toPath())) {
            p.load(r);
        }
        return p;
    }

    @Test
    public void showsBalanceAndTasksFromTheServer() throws Exception {
        VipDetailActivity vip = open();
        // 45 is the coins value written into the account file in setUp.
        await(() -> text(vip.getWindow().getDecorView(), R.id.tv_vip_coin1).equals("45"));
        View sign = vip.findViewById(R.id.task_daily_sign);
        assertEquals("Daily sign-in", text(sign, R.id.title_text));
        assertEquals("+10", text(sign, R.id.bonus_text));
        assertEquals("Sign in", text(sign, R.id.button));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.task_share).getVisibility());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.task_watch_video2).getVisibility());
        // tasks.txt has no invite row, and the invite task is expected to be GONE while the share
        // and watch-video rows show; the VIP info stays INVISIBLE for a user without VIP.
        assertEquals(View.GONE, vip.findViewById(R.id.task_invite).getVisibility());
        assertEquals(View.INVISIBLE, vip.findViewById(R.id.layout_vip_info).getVisibility());
        ProgramStart.save(vip.getWindow().getDecorView().getRootView(), "vip_detail");
    }

    @Test
    public void theServersConfigReachesTheSubscriptionScreen() throws Exception {
        // config.json is written before the screen opens, so its first config request picks up
        // this subsText and the price 3.49 under subscription.price2.basicmonthly, which shows on
        // the three-month plan.
        Files.write(new File(data.getRoot(), "task/config.json").toPath(), ("{\"interval\": 86400, \"subsText\": \"Ad-free typing\","
                + " \"inapp\": {\"price\": {}}, \"subscription\": {\"price2\": {\"basicmonthly\": \"3.49\"}}}").getBytes(StandardCharsets.UTF_8));
        VipDetailActivity vip = open();
        // A stored task_config_last_request above 0 shows the config answer was handled before the
        // subscription screen is opened.
        await(() -> PrefsUtils.getLong(BaseApp.mContext, "task_config_last_request", 0L) > 0);
        vip.findViewById(R.id.tv_buy_vip).performClick();
        Intent next = shadowOf(vip).getNextStartedActivity();
        View subs = Robolectric.buildActivity(SubscriptionsDialogActivity.class, next).setup().visible().get()
                .getWindow().getDecorView();
        assertEquals("Ad-free typing", text(subs, R.id.text_hint));
        assertEquals("3.49", text(subs.findViewById(R.id.month_3_subscription), R.id.vip_subs_plan_price));
    }

    @Test
    public void dailySignInClaimsItsCoinsOncePerDay() throws Exception {
        VipDetailActivity vip = open();
        View sign = vip.findViewById(R.id.task_daily_sign);
        sign.findViewById(R.id.button).performClick();
        // The claim adds the row's 10 coins, so 45 becomes 55 both on screen and in the account
        // file.
        await(() -> text(vip.getWindow().getDecorView(), R.id.tv_vip_coin1).equals("55"));
        assertEquals("55", account().getProperty("coins"));
        assertEquals(View.VISIBLE, sign.findViewById(R.id.finish_button).getVisibility());
        assertEquals("+10", text(vip.getWindow().getDecorView(), R.id.tv_coin));

        // Once the coins are claimed the row shows finish_button, and tapping it gives the toast
        // saying coins come the next day.
        sign.findViewById(R.id.finish_button).performClick();
        assertEquals(vip.getString(R.string.get_coin_next_day), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTaskWithoutNetworkShowsTheToast() throws Exception {
        VipDetailActivity vip = open();
        ConnectivityManager cm = (ConnectivityManager) vip.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tapping a task shows the network toast and the account keeps its
        // 45 coins.
        shadowOf(cm).setActiveNetworkInfo(null);
        vip.findViewById(R.id.task_share).findViewById(R.id.button).performClick();
        assertEquals(vip.getString(R.string.try_after_connect_network), ShadowToast.getTextOfLatestToast());
        assertEquals("45", account().getProperty("coins"));
    }

    @Test
    public void coinsBuyGoodsOnlyWhenThereAreEnough() throws Exception {
        VipDetailActivity vip = open();
        // A one-slot array lets the anonymous callback hand its result back to the test, and await
        // polls it until it is set.
        String[] answer = new String[1];
        TaskAccountUtil.TaskCallBack callback = new TaskAccountUtil.TaskCallBack() {
            @Override
            public void onRequestOk(Object data) {
                answer[0] = "ok";
            }

            @Override
            public void onRequestFail(String message) {
                answer[0] = "fail: " + message;
            }
        };
        // night costs 100 coins against 45, so the server refuses with the message not enough
        // coins and the good is not recorded as exchanged.
        TaskAccountUtil.getInstance().exchangeCoinRequest("night", 3, callback);
        await(() -> answer[0] != null);
        assertEquals("fail: not enough coins", answer[0]);
        assertFalse(TaskAccountUtil.getInstance().hasExchangedGood("night"));

        // Reset so the next await waits for the second answer and not the first.
        answer[0] = null;
        // sunset costs 30: 45 − 30 leaves 15 in the file and on screen, and the good counts as
        // exchanged.
        TaskAccountUtil.getInstance().exchangeCoinRequest("sunset", 3, callback);
        await(() -> answer[0] != null);
        assertEquals("ok", answer[0]);
        assertTrue(TaskAccountUtil.getInstance().hasExchangedGood("sunset"));
        assertEquals("15", account().getProperty("coins"));
        assertEquals("15", text(vip.getWindow().getDecorView(), R.id.tv_vip_coin1));
    }

    @Test
    public void noAdAndNoPlayStoreLeaveTheCoinsAsTheyAre() throws Exception {
        VipDetailActivity vip = open();
        // No rewarded ad has loaded, so tapping the watch button shows ad_load_not_ready.
        vip.findViewById(R.id.task_watch_video2).findViewById(R.id.button).performClick();
        assertEquals(vip.getString(R.string.ad_load_not_ready), ShadowToast.getTextOfLatestToast());

        // The 100-coin pack's price button finds no product info without Play; after the looper
        // runs, the account still holds 45 coins.
        vip.findViewById(R.id.view_buy100).findViewById(R.id.price_button).performClick();
        assertEquals(vip.getString(R.string.get_product_info_fail), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("45", account().getProperty("coins"));
    }

    @Test
    public void aBoughtCoinPackIsReportedToTheServer() throws Exception {
        VipDetailActivity vip = open();
        // What Play hands the helper after the 100-coin pack is bought.
        vip.billingClientHelper.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                java.util.Collections.singletonList(new Purchase("{\"orderId\":\"GPA.2\",\"productId\":\"gas\","
                        + "\"purchaseToken\":\"t2\",\"purchaseState\":0}", "signature")));
        // Waits until the server has stored the order id GPA.2 both under inapp_orders and under
        // inapp_reports. The file read throws a checked exception, which a Supplier cannot
        // declare, so it is rethrown unchecked.
        await(() -> {
            try {
                return "GPA.2".equals(account().getProperty("inapp_orders"))
                        && "GPA.2".equals(account().getProperty("inapp_reports"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Reporting the gas purchase leaves the coin balance at 45.
        assertEquals("45", account().getProperty("coins"));
    }
}
