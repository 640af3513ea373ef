/*
 * Tests the skin store on MainActivity's skins tab, served by a StandInServer over folders written
 * into a TemporaryFolder. skin() writes each skin's info.json and a preview under
 * skins/<category>/<name>. Helpers read the SkinMultipleItemAdapter data: in these tests, item
 * type 1 holds skins, type 2 categories and type 6 the saved "made" skin. Waits go through
 * StandInServer.awaitOnMainLooper with lambdas that return null until the expected state appears.
 * Each test then checks paging, downloads and updates, failures, VIP locking, category, all-skins
 * and search pages, and the My skins and editor entries.
 */
package com.lorrelix.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrelix.MainActivity;
import com.lorrelix.api.StandInServer;
import com.lorrelix.api.model.SkinMultipleItem;
import com.lorrelix.baselibrary.utils.FileUtils;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.customskin.EmptySkinStub;
import com.lorrelix.fragment.skin.MySkinActivity;
import com.lorrelix.gifts.GiftPreviewDialog;
import com.lorrelix.gifts.SubscriptionsDialogActivity;
import com.lorrelix.gifts.VipDetailActivity;
import com.lorrelix.skin.adapter.SkinMultipleItemAdapter;
import com.lorrelix.skin.category.SkinCategoryActivity;
import com.lorrelix.skin.detail.SkinCategoryDetailActivity;
import com.lorrelix.skin.home.SkinHomeFragment;
import com.lorrelix.skin.search.SkinSearchActivity;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.view.InputTestActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The skin store in MainActivity's skins tab, as a user reaches it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SkinStoreTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** A device with room for downloads (Robolectric's file system reports no free space). */
    @Before
    public void freeSpace() {
        // Clears any chosen skin before each test, so checks that getCurrentSkin() is null start
        // from no skin.
        SkinManager.applySkin(RuntimeEnvironment.getApplication(), null, false); // no skin chosen in a new install
        // Registers 100,000 total blocks with 90,000 free and 90,000 available for the files
        // directory.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100_000, 90_000, 90_000);
    }

    /** A skin folder of the stand-in's data: info.json with title and the extra fields, a preview. */
    private void skin(String category, String name, String title, String extra) throws Exception {
        // Folder layout skins/<category>/<name> under the temporary root.
        File dir = new File(data.getRoot(), "skins/" + category + "/" + name);
        dir.mkdirs();
        // The JSON is built by concatenation, so extra must be empty or end with a comma. For
        // example, title "Sunset" with extra "\"ver_code\":1," gives
        // {"title":"Sunset","ver_code":1,"colors":{…}}.
        Files.write(new File(dir, "info.json").toPath(), ("{\"title\":\"" + title + "\"," + extra
                + "\"colors\":{\"color_key_text\":\"#FF3E2723\"}}").getBytes(StandardCharsets.UTF_8));
        // The preview is copied from the stub data's night skin, relative to the working
        // directory. REPLACE_EXISTING lets a test rewrite a skin in place.
        Files.copy(new File("stubs/server/data/skins/Dark/night/preview.png").toPath(), new File(dir, "preview.png").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    private static MainActivity openSkinsTab() throws Exception {
        // Extra "tab" set to 0 opens the skins tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", 0))
                .setup().visible().get();
        // Waits until at least one category item is in the adapter data, which shows the first
        // page has loaded.
        assertNotNull(StandInServer.awaitOnMainLooper(() -> find(main, 2, null)));
        return main;
    }

    private static SkinMultipleItemAdapter store(Activity main) {
        return (SkinMultipleItemAdapter) ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter();
    }

    /** The position of the first item of that type (and skin name, when given), or null. */
    private static Integer find(Activity main, int type, String skin) {
        java.util.List<SkinMultipleItem> items = store(main).getData();
        for (int i = 0; i < items.size(); i++) {
            SkinMultipleItem item = items.get(i);
            if (item.getItemType() == type && (skin == null || skin.equals(item.getSkin().getName()))) {
                return i;
            }
        }
        return null;
    }

    private static int count(Activity main, int type) {
        int n = 0;
        for (SkinMultipleItem item : store(main).getData()) {
            n += item.getItemType() == type ? 1 : 0;
        }
        return n;
    }

    private static View row(Activity activity, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Scrolls first so the row gets bound. The holder stays null until layout brings the
        // position into view.
        list.scrollToPosition(position);
        return StandInServer.awaitOnMainLooper(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }

    private static void tapSkin(Activity activity, String name) throws InterruptedException {
        // If no skin with that name is listed, find returns null and unboxing throws, failing the
        // test.
        row(activity, find(activity, 1, name)).performClick();
    }

    private static SkinHomeFragment home(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SkinHomeFragment) {
                return (SkinHomeFragment) f;
            }
        }
        // Fails the test if no SkinHomeFragment is attached to the activity.
        throw new AssertionError("no skins tab");
    }

    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, so assertEquals reports null rather than
        // throwing.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The typing try-out was started; it opens as the system would open it. */
    private static void openTryOut(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(InputTestActivity.class.getName(), next.getComponent().getClassName());
        // Builds InputTestActivity from the captured intent so its setup runs with the extras it
        // was given.
        Robolectric.buildActivity(InputTestActivity.class, next).setup();
    }

    @Test
    public void theStoreShowsBannersAndCategoriesAPageAtATimeAndRefreshes() throws Exception {
        // Six categories, Cat1 to Cat6, each holding one skin.
        for (int i = 1; i <= 6; i++) {
            skin("Cat" + i, "skin" + i, "Skin " + i, "");
        }
        // Two banner entries in category/skin form, so the banner pager should hold 2 pages.
        Files.write(new File(data.getRoot(), "skins/banners.txt").toPath(), "Cat2/skin2\nCat6/skin6\n".getBytes());
        try (StandInServer server = new StandInServer(data.getRoot())) {
            MainActivity main = openSkinsTab();
            assertEquals(2, ((ViewPager) main.findViewById(R.id.banner)).getAdapter().getCount());
            assertNotNull(find(main, 1, "skin5"));
            assertEquals(5, count(main, 2)); // five categories a page
            RecyclerView list = main.findViewById(R.id.recycler_view);
            assertNotNull(StandInServer.awaitOnMainLooper(() -> { // the load-more row comes into view
                // Scrolls to the end on every poll, so the load-more row binds and fetches the
                // next page with the sixth category.
                list.scrollToPosition(store(main).getItemCount() - 1);
                return find(main, 1, "skin6");
            }));
            assertEquals(6, count(main, 2));

            // A new skin is added to Cat1 while the server runs. Only a refresh can bring it into
            // the list.
            skin("Cat1", "skin1b", "Skin 1b", "");
            home(main).onRefresh(); // pull to refresh
            assertNotNull(StandInServer.awaitOnMainLooper(() -> find(main, 1, "skin1b")));
        }
    }

    @Test
    public void aTapDownloadsAndAppliesTheSkinAndANewerVersionIsDownloadedAgain() throws Exception {
        // ver_code 1 marks the first published version.
        skin("Colorful", "sunset", "Sunset", "\"ver_code\":1,");
        try (StandInServer server = new StandInServer(data.getRoot())) {
            MainActivity main = openSkinsTab();
            tapSkin(main, "sunset");
            assertNotNull(StandInServer.awaitOnMainLooper(SkinManager::getCurrentSkin));
            assertEquals("sunset", SkinManager.getCurrentSkin().getName());
            // The colour comes from the colors block written by skin(), 0xFF3E2723.
            assertEquals(0xFF3E2723, SkinManager.getColor("color_key_text", 0)); // the keyboard's key labels
            // Applying a skin must also start the typing try-out.
            openTryOut(main);

            // installed: applied at once; the server's higher ver_code brings the update
            skin("Colorful", "sunset", "Sunset 2", "\"ver_code\":2,");
            // Reopens the tab after the skin is rewritten with ver_code 2 and a new title.
            main = openSkinsTab();
            tapSkin(main, "sunset");
            // Waits for the new title, which can only come from the re-downloaded info.json.
            assertNotNull(StandInServer.awaitOnMainLooper(() -> "Sunset 2".equals(SkinManager.getCurrentSkin().getTitle()) ? true : null));
            // The installed info.json in the app's skin directory must carry the new ver_code.
            assertTrue(readText(new File(FileUtils.getSkinDir(main) + "sunset/info.json")).contains("\"ver_code\":2"));
        }
    }

    private static String readText(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Gives an empty string on any read error, so contains() returns false instead of
            // throwing.
            return "";
        }
    }

    @Test
    public void aFailedDownloadShowsTheInstallFailure() throws Exception {
        skin("Colorful", "gone", "Gone", "");
        try (StandInServer server = new StandInServer(data.getRoot())) {
            MainActivity main = openSkinsTab();
            // The folder is removed after the list has loaded, so the row exists but its download
            // fails.
            FileUtils.deleteDir(new File(data.getRoot(), "skins/Colorful/gone")); // the zip is no more
            tapSkin(main, "gone");
            // the emoji tab beside it may toast its own loading failure first
            String fail = main.getString(R.string.skin_install_fail);
            // Polls until the latest toast is the install failure, since an earlier toast may come
            // from another tab.
            assertNotNull(StandInServer.awaitOnMainLooper(() -> fail.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
            // A failed install leaves no skin applied.
            assertNull(SkinManager.getCurrentSkin());
        }
    }

    @Test
    public void aVipSkinStaysLockedWithoutCoinsButNotForAVipUser() throws Exception {
        // Marks the skin vip_only with a price of 50.
        skin("Colorful", "gold", "Gold", "\"vip_only\":true,\"price\":50,");
        try (StandInServer server = new StandInServer(data.getRoot())) {
            MainActivity main = openSkinsTab();
            tapSkin(main, "gold");
            Dialog preview = ShadowDialog.getLatestDialog();
            assertTrue(preview instanceof GiftPreviewDialog);

            preview.findViewById(R.id.coins_button).performClick();
            // The coins button leads to VipDetailActivity, and no zip is written for the locked
            // skin.
            assertEquals(VipDetailActivity.class.getName(), started(main)); // to earn coins
            assertFalse(new File(FileUtils.getSkinDir(main) + "gold.zip").exists());

            tapSkin(main, "gold");
            // On the second tap, the preview's VIP button opens SubscriptionsDialogActivity, and
            // the skin still isn't applied.
            ShadowDialog.getLatestDialog().findViewById(R.id.vip_button).performClick();
            assertEquals(SubscriptionsDialogActivity.class.getName(), started(main));
            assertNull(SkinManager.getCurrentSkin());
            main.findViewById(R.id.vip_entry_image).performClick(); // the VIP banner
            assertEquals(SubscriptionsDialogActivity.class.getName(), started(main));

            // Sets the VIP expiry one day, 86,400,000 ms, ahead of now, after which a tap must
            // download and apply the skin.
            PrefsUtils.putLong("task_vip_expired", System.currentTimeMillis() + 86_400_000L); // VIP time: free
            tapSkin(main, "gold");
            assertNotNull(StandInServer.awaitOnMainLooper(SkinManager::getCurrentSkin));
            assertEquals("gold", SkinManager.getCurrentSkin().getName());
        }
    }

    @Test
    public void aCategoryPageFromTheTabDownloadsAndAppliesTheTappedSkin() throws Exception {
        skin("Colorful", "mint", "Mint", "");
        skin("Dark", "night", "Night", "");
        try (StandInServer server = new StandInServer(data.getRoot())) {
            MainActivity main = openSkinsTab();
            main.findViewById(R.id.skin_category).performClick();
            Intent list = shadowOf(main).getNextStartedActivity();
            assertEquals(SkinCategoryActivity.class.getName(), list.getComponent().getClassName());
            Activity categories = Robolectric.buildActivity(SkinCategoryActivity.class, list).setup().visible().get();
            row(categories, 1).performClick(); // "Dark", after "Colorful"
            Intent open = shadowOf(categories).getNextStartedActivity();
            assertEquals(SkinCategoryDetailActivity.class.getName(), open.getComponent().getClassName());

            Activity dark = Robolectric.buildActivity(SkinCategoryDetailActivity.class, open).setup().visible().get();
            assertNotNull(StandInServer.awaitOnMainLooper(() -> find(dark, 1, "night")));
            tapSkin(dark, "night");
            assertNotNull(StandInServer.awaitOnMainLooper(SkinManager::getCurrentSkin));
            assertEquals("night", SkinManager.getCurrentSkin().getName());
            openTryOut(dark);
        }
    }

    @Test
    public void allCategoriesListsEverySkinAndLoadsMoreOnScroll() throws Exception {
        // 21 skins: even numbers go to Colorful (10) and odd numbers to Dark (11).
        for (int i = 1; i <= 21; i++) {
            skin(i % 2 == 0 ? "Colorful" : "Dark", "skin" + i, "Skin " + i, "");
        }
        try (StandInServer server = new StandInServer(data.getRoot())) {
            MainActivity main = openSkinsTab();
            RecyclerView list = main.findViewById(R.id.recycler_view);
            // Scrolls to the end on every poll until the all_category footer view exists, then
            // clicks it.
            StandInServer.<View>awaitOnMainLooper(() -> { // the footer comes into view
                list.scrollToPosition(store(main).getItemCount() - 1);
                return main.findViewById(R.id.all_category);
            }).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            Activity all = Robolectric.buildActivity(SkinCategoryDetailActivity.class, open).setup().visible().get();
            // The first page holds 20 skins, and the load-more row must bring in the 21st.
            assertNotNull(StandInServer.awaitOnMainLooper(() -> count(all, 1) == 20 ? true : null)); // a page
            RecyclerView skins = all.findViewById(R.id.recycler_view);
            assertNotNull(StandInServer.awaitOnMainLooper(() -> { // the load-more row comes into view
                skins.scrollToPosition(store(all).getItemCount() - 1);
                return count(all, 1) == 21 ? true : null;
            }));
        }
    }

    @Test
    public void aSearchFindsSkinsByTitleOrShowsTheEmptyState() throws Exception {
        skin("Colorful", "mint", "Mint", "");
        skin("Dark", "night", "Night", "");
        try (StandInServer server = new StandInServer(data.getRoot())) {
            MainActivity main = openSkinsTab();
            main.findViewById(R.id.skin_search).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(SkinSearchActivity.class.getName(), open.getComponent().getClassName());
            Activity search = Robolectric.buildActivity(SkinSearchActivity.class, open).setup().visible().get();

            ((EditText) search.findViewById(R.id.search_edit)).setText("nig");
            // The test expects the lowercase query "nig" to match the title "Night".
            search.findViewById(R.id.search_button).performClick();
            assertNotNull(StandInServer.awaitOnMainLooper(() -> find(search, 1, "night")));
            // Only Night matches, so Mint must not be listed.
            assertEquals(1, store(search).getData().size());

            ((EditText) search.findViewById(R.id.search_edit)).setText("violet");
            search.findViewById(R.id.search_button).performClick();
            View empty = search.findViewById(R.id.search_empty);
            // For a query with no match, the empty view shows and the data is empty.
            assertNotNull(StandInServer.awaitOnMainLooper(() -> empty.getVisibility() == View.VISIBLE ? true : null));
            assertEquals(0, store(search).getData().size());
        }
    }

    @Test
    public void theTabOpensMySkinsAndTheEditorAndASavedSkinJoinsItsList() throws Exception {
        skin("Colorful", "mint", "Mint", "");
        try (StandInServer server = new StandInServer(data.getRoot())) {
            MainActivity main = openSkinsTab();
            main.findViewById(R.id.my_skin).performClick();
            // The My skins entry starts MySkinActivity, and the custom entry below starts
            // CustomSkinActivity.
            assertEquals(MySkinActivity.class.getName(), started(main));
            main.findViewById(R.id.skin_custom).performClick();
            assertEquals(com.lorrelix.customskin.CustomSkinActivity.class.getName(), started(main));

            // the editor saved a skin
            File made = new File(FileUtils.getSkinDir(main), "made");
            // Writes a minimal skin folder, holding only an info.json with a title, straight into
            // the app's skin directory.
            made.mkdirs();
            Files.write(new File(made, "info.json").toPath(), "{\"title\":\"Made\"}".getBytes());
            // Posts EmptySkinStub on the default EventBus. The tab is then expected to list the
            // saved skin as a type-6 item.
            EventBus.getDefault().post(new EmptySkinStub());
            assertNotNull(StandInServer.awaitOnMainLooper(() -> find(main, 6, "made")));
        }
    }
}
