/*
 * Builds and runs the keyboard's mini settings grid: init wires a four-column RecyclerView, fills
 * a shared items list with setting tiles plus at most one ad tile, reorders it from a saved type
 * order and attaches a draggable adapter. Taps go through handleItemClick, which maps each tile's
 * type to a keyboard panel call, an activity launch or a preference toggle, and sends the ad tile
 * to handleAdClick. A Handler steps a shared index through the ad list every five seconds and
 * rebinds the ad tile. onDetachedFromWindow saves a changed order and stops the rotation. Most
 * other methods rely on state that init sets up.
 */
package com.lorrelix.softkeyboard.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.lorrelix.MainActivity;
import com.lorrelix.api.model.MiniSettingAdWrap;
import com.lorrelix.api.model.MiniSettingBean;
import com.lorrelix.api.model.NewMiniSettingAd;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.RtlGridLayoutManager;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.AppUtils2;
import com.lorrelix.baselibrary.utils.ClickBinder;
import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.LogUtils;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.common.util.ViewUtils2;
import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.ime.keyboard.keyboardConfigActivity;
import com.lorrelix.fragment.settings.SettingFragment;
import com.lorrelix.ime.slide.SlideSettingActivity;
import com.lorrelix.ime.tool.ToolBarActivity;
import com.lorrelix.imagelibrary.ImageLoader;
import com.lorrelix.keyboard.config.KeyboardApp;
import com.lorrelix.keyboard.config.OneHandConfig;
import com.lorrelix.keyboard.floating.FloatingKeyboardHelper;
import com.lorrelix.setting.EnginePredictActivity;
import com.lorrelix.setting.FeedActivity;
import com.lorrelix.setting.HelpActivity;
import com.lorrelix.setting.font.FontSettingActivity;
import com.lorrelix.setting.music.VoVSettingActivity;
import com.lorrelix.setting.permission.PermissionRequestActivity;
import com.lorrelix.setting.permission.PermissionUtils;
import com.lorrelix.skin.home.ScoreDialog;
import com.lorrelix.softkeyboard.MiniSettingAdTools;
import com.lorrelix.softkeyboard.model.MiniSettingItem;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.translate.TapTranslateHelpActivity;
import com.lorrelix.sound.SoundManager;
import com.lorrelix.util.RtlUtils;
import com.lorrelix.util.ShareUtil;
import com.lorrelix.util.LocationHelper;
import com.lorrelix.util.ads.AdDataIds;
import com.lorrelix.util.ads.ImeAdHelper;
import com.lorrelix.util.ads.ImeAdReporter;
import com.lorrelix.view.BrowserBridgeActivity;
import com.lorrelix.view.KeyboardBridgeActivity;

import java.util.ArrayList;
import java.util.List;

public class MiniSettingViews extends FrameLayout {
    /**
     * Joins type numbers in the saved order string that saveSortOrder writes and sortItems splits,
     * for example "1,14,6".
     */
    private static final String SEPARATOR = ",";
    /**
     * Ad lists taken from MiniSettingAdTools' wrap. init replaces a null list with an empty one,
     * so the current-ad getters can call isEmpty without a null check. oldAds is read when
     * ImeAdHelper.isIraqRegion() is false, and newAds when it is true.
     */
    private List<MiniSettingBean.DataBean.MiniSettingDetailItem> oldAds;
    private List<NewMiniSettingAd> newAds;
    /**
     * One index serves both ad lists. Each getter resets it to 0 whenever it falls outside the
     * list that getter reads, so stepping it wraps around.
     */
    private int currentAdIndex = 0;
    /**
     * The same list instance goes to the adapter and to dragListener.setSettingItems. Drags that
     * reorder the adapter data therefore reorder this list too, and saveSortOrder reads it on
     * detach.
     */
    private List<MiniSettingItem> items;
    private FrameLayout rootLayout;
    private LorrelixSoftKeyboard keyboard;
    private RecyclerView recyclerView;
    private MiniSettingAdapter adapter;
    private Context context;
    private MiniSettingDragCallback dragListener;
    /**
     * Created only when init finds old ads. It carries message what 0, which handleAdRotation
     * answers by rotating the ad and posting the message again.
     */
    private Handler messageHandler;

    /**
     * Binds one tile per MiniSettingItem and, for the ad tile, overlays the image and label from
     * whichever ad object is set. The skin colors stay 0 until loadSkinStyle runs, and a 0 tint or
     * badge color skips tinting.
     */
    public static class MiniSettingAdapter extends BaseItemDraggableAdapter<MiniSettingItem, BaseViewHolder> {
        private Drawable background;
        private int iconTint;
        private int redColor;
        private int textColor;
        private Context context;
        private MiniSettingBean.DataBean.MiniSettingDetailItem oldAd;
        private NewMiniSettingAd newAd;

        /**
         * The keyboard is kept as the Context for string lookups and old-ad image loading.
         * layoutResId is the per-tile layout that holds mini_setting_image, mini_setting_text and
         * mini_setting_red.
         */
        public MiniSettingAdapter(int layoutResId, List<MiniSettingItem> data, LorrelixSoftKeyboard keyboard) {
            super(layoutResId, data);
            this.context = keyboard;
        }

        /**
         * Static accessor that lets the exposure callback in setupAdapter read the ad currently
         * bound to the ad tile.
         */
        static NewMiniSettingAd getAdapterNewAd(MiniSettingAdapter adapter) {
            return adapter.newAd;
        }

        /**
         * Reads the tile background, icon tint, badge color and text color from SkinManager,
         * passing each fallback as the last argument. A failure loading the drawable is printed
         * and leaves background unchanged; while it is null, convert leaves the image background
         * alone.
         */
        public void loadSkinStyle() {
            try {
                background = SkinManager.getDrawable(context, "key_mini_little", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            iconTint = SkinManager.getColor("color_mini_icon_tint", 0);
            redColor = SkinManager.getColor("color_mini_red", -65536);
            textColor = SkinManager.getColor("color_mini_setting_text", -11180163);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, MiniSettingItem item) {
            ImageView image = helper.getView(R.id.mini_setting_image);
            TextView text = helper.getView(R.id.mini_setting_text);
            ImageView red = helper.getView(R.id.mini_setting_red);
            text.setTextColor(textColor);
            ViewUtils2.applyFont(text);

            int type = item.getType();
            text.setText(context.getString(item.getNameRes()));
            // An icon id of 0 skips setImageResource, so the view keeps its current image.
            if (item.getIconRes() != 0) {
                image.setImageResource(item.getIconRes());
            }
            red.setVisibility(item.isShowRed() ? View.VISIBLE : View.GONE);

            // The ad item is never tinted, so loaded ad images keep their own
            // colors.
            if (iconTint != 0 && type != TYPE_AD) {

                SkinManager.setTint(image, iconTint);
            }
            // A skin color of 0 means no tint, both for the icon checked above and for the red
            // badge.
            if (redColor != 0) {

                SkinManager.setTint(red, redColor);
            }

            if (background != null) {
                image.setBackground(background);
            }
            text.setTextColor(textColor);

            // For an old-style ad, MiniSettingAdTools resolves the image for the installed or
            // not-installed state, and the label comes from the ad's matching text field.
            if (oldAd != null && type == TYPE_AD) {
                final boolean isInstalled = AppUtils.isAppInstalled(BaseApp.app,
                        oldAd.getPackage_name());
                if (isInstalled) {
                    ImageLoader.loadImage(context, MiniSettingAdTools.getInstance().getInstalledImage(oldAd), 0, image);
                    text.setText(oldAd.getInstalled_text());
                } else {
                    ImageLoader.loadImage(context, MiniSettingAdTools.getInstance().getNotInstalledImage(oldAd), 0, image);
                    text.setText(oldAd.getNot_install_text());
                }
            }

            // For a new-style ad, the image and text come straight from the ad object, and loading
            // uses the application context rather than the keyboard.
            if (newAd != null && type == TYPE_AD) {
                final boolean isInstalled = AppUtils.isAppInstalled(BaseApp.app,
                        newAd.getApp_pkg());
                if (isInstalled) {
                    ImageLoader.loadImage(BaseApp.app,newAd.getInstalled_image(), 0, image);
                    text.setText(newAd.getInstalled_text());
                } else {
                    ImageLoader.loadImage(BaseApp.app,newAd.getNot_installed_image(), 0, image);
                    text.setText(newAd.getNot_installed_text());
                }
            }
        }

        /**
         * Neither setter rebinds the tile. setupAdapter calls them before setAdapter, and
         * handleAdRotation follows them with notifyItemChanged.
         */
        public void setOldAd(MiniSettingBean.DataBean.MiniSettingDetailItem ad) {
            oldAd = ad;
        }

        public void setNewAd(NewMiniSettingAd ad) {
            newAd = ad;
        }
    }

    public MiniSettingViews(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public MiniSettingViews(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Builds a plain-text share chooser. The title and body come from preferences, with string
     * resources as fallbacks, and a fixed surrogate-pair character is appended to the body. The
     * body and link are joined with a blank line into EXTRA_TEXT.
     */
    private void shareApp() {
        String defaultShareTitle = context.getString(R.string.setting_share_title);
        String defaultShareContent = context.getString(R.string.setting_share_content);

        String share_title = PrefsUtils.getString(BaseApp.app, "share_title",
                defaultShareTitle);
        String share_content = PrefsUtils.getString(BaseApp.app, "share_content",
                defaultShareContent) + "\uD83D\uDE03";
        String url = "";
        // The share_url_3 preference is consulted only when SettingFragment.isSettingsEnabled() is
        // false; otherwise the fixed link is used directly.
        if (!SettingFragment.isSettingsEnabled()) {
            url = PrefsUtils.getString(BaseApp.app, "share_url_3", "https://play.google.com/store/apps/details?id=com.example.keyboard&referrer=utm_source%3DminiSetting%26utm_campaign%3Dsystem_share");
        } else {
            url = "https://play.google.com/store/apps/details?id=com.example.keyboard&referrer=utm_source%3DminiSetting%26utm_campaign%3Dsystem_share";
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, share_title);
        url = share_content + "\n\n" + url;
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent = Intent.createChooser(shareIntent, context.getString(R.string.share_title));
        // startActivity is called on the application context, which is not an activity, so
        // NEW_TASK is needed to start the chooser.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApp.app.startActivity(shareIntent);
    }

    /**
     * Enables drag reordering on the grid unless the floating keyboard is on. In that case no
     * ItemTouchHelper is attached and the tiles keep their order.
     */
    private void setupDragAndSwipe() {
        if (FloatingKeyboardHelper.isFloatingEnabled()) {
            return;
        }
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(adapter) {
            @Override
            public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // After the default overlay drawing, each overlay draw passes the recycler and the
                // dragged holder to the drag callback's onRecyclerBound.
                super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                if (getDragListener(MiniSettingViews.this) != null) {
                    getDragListener(MiniSettingViews.this).onRecyclerBound(recyclerView, viewHolder);
                }
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        itemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);
        // The adapter starts drags through this helper, and dragListener receives the adapter's
        // item-drag callbacks.
        adapter.enableDragItem(itemTouchHelper);
        adapter.setOnItemDragListener(dragListener);
    }

    /**
     * Applies the skin to the root container and loads the tile colors. init calls it after
     * setupAdapter, so the adapter must already exist.
     */
    private void applySkin() {
        SkinManager.applyBackground(rootLayout, false);
        adapter.loadSkinStyle();
    }

    /**
     * Builds the floating-mode list: the full normal list, already sorted, minus the keyboard
     * height, one-hand, cursor tool and text size tiles.
     */
    private void getFloatingData() {
        items.clear();
        getNormalData();
        // The loop runs from the end, so removing index i does not shift entries it has not
        // visited yet.
        for (int i = items.size() - 1; i >= 0; i--) {
            final int type = items.get(i).getType();
            if (type == TYPE_DRAG
                    || type == TYPE_ONE_HAND
                    || type == TYPE_CURSOR_TOOL
                    || type == TYPE_TEXT_SIZE
            ) {
                items.remove(i);
            }
        }

    }

    /**
     * Rebuilds the default tile order. The ad tile goes after the keyboard-setting tile when
     * addAdItem allows it, and the en/fr tile is added only when shouldShowEnFr agrees. Any saved
     * order is applied at the end by sortItems.
     */
    private void getNormalData() {
        items.clear();
        items.add(new MiniSettingItem(R.string.keyboard_skin, TYPE_SKIN));
        items.add(new MiniSettingItem(R.string.quick_text, TYPE_QUICK_INPUT));
        items.add(new MiniSettingItem(R.string.paste_board, TYPE_PASTE_BOARD));
        items.add(new MiniSettingItem(R.string.font_setting, TYPE_FONT));
        items.add(new MiniSettingItem(R.string.calculator, TYPE_CALCULATOR));
        items.add(new MiniSettingItem(R.string.float_mode, TYPE_FLOATING));
        items.add(new MiniSettingItem(R.string.keyboard_setting, TYPE_SETTING_KEYBOARD));

        addAdItem();
        items.add(new MiniSettingItem(R.string.music_keyboard, TYPE_VOICE));
        items.add(new MiniSettingItem(R.string.night_mode, TYPE_NIGHT_MODE));
        items.add(new MiniSettingItem(R.string.keyboard_height_text, TYPE_DRAG));



        items.add(new MiniSettingItem(R.string.number_row, TYPE_NUMBER_KEY));
        items.add(new MiniSettingItem(R.string.cursor_row, TYPE_CURSOR_ROW));
        items.add(new MiniSettingItem(R.string.custom_toolbar, TYPE_TOOL));
        items.add(new MiniSettingItem(R.string.quick_tool_bar, TYPE_QUICK_TOOL));
        items.add(new MiniSettingItem(R.string.predict_setting, TYPE_PREDICT));
        items.add(new MiniSettingItem(R.string.one_hand_mode, TYPE_ONE_HAND));
        items.add(new MiniSettingItem(R.string.copy_translate, TYPE_COPY_TRANSLATE));


        // shouldShowEnFr writes its preference on first use, so building the list has that side
        // effect.
        if (shouldShowEnFr()) {
            items.add(new MiniSettingItem(R.string.mini_setting_en_fr, TYPE_EN_FR));
        }

        items.add(new MiniSettingItem(R.string.slide_input, TYPE_SLIDE_INPUT));

        items.add(new MiniSettingItem(R.string.cursor_tools, TYPE_CURSOR_TOOL));
        items.add(new MiniSettingItem(R.string.mini_google_translate, TYPE_TRANSLATE));
        items.add(new MiniSettingItem(R.string.custom_font, TYPE_FONT_HELPER));

        items.add(new MiniSettingItem(R.string.auto_caps, TYPE_CAPS));
        items.add(new MiniSettingItem(R.string.text_size, TYPE_TEXT_SIZE));

        items.add(new MiniSettingItem(R.string.mini_setting_help, TYPE_MINI_SETTING_HELP));
        items.add(new MiniSettingItem(R.string.to_score, TYPE_SCORE));
        // isFacebookEnabled returns a constant false, so this branch does not add the tile.
        if (isFacebookEnabled()) {
            items.add(new MiniSettingItem(R.string.minisetting_facebook, TYPE_FACEBOOK));
        }
        items.add(new MiniSettingItem(R.string.feedback, TYPE_FEED));
        items.add(new MiniSettingItem(R.string.share, TYPE_SHARE));
        items.add(new MiniSettingItem(R.string.setting, TYPE_SETTING));
        sortItems(items);

    }

    /**
     * Opens the ad target. When ImeAdHelper.isIraqRegion() is true, only newAd is used: action
     * type 2 opens the app, 1 opens the URL and 3 opens a market page. Otherwise detailItem drives
     * the action, and a null detailItem falls back to fixed package names and links.
     */
    private void handleAdClick(MiniSettingBean.DataBean.MiniSettingDetailItem detailItem, NewMiniSettingAd newAd) {
        if (ImeAdHelper.isIraqRegion()) {
            if (newAd != null) {
                int actionType = newAd.getAction_type();
                // Example: an action type of 2 whose package is missing becomes 1, so the tap
                // opens getUrl() through the browser bridge instead of the app.
                if (actionType == 2 && !AppUtils.isAppInstalled(BaseApp.app, newAd.getApp_pkg())) {
                    actionType = 1;
                }
                ImeAdReporter reporter = ImeAdReporter.shared();
                // The type-five report is sent before any action, including for action types no
                // branch handles. A type-four report follows each branch only after its launch
                // call.
                reporter.reportTypeFive("mini_setting", newAd.getId(), newAd.getAd_app(), AdDataIds.shared().getMiniSettingId());
                if (actionType == 2) {
                    KeyboardBridgeActivity.openPackage(newAd.getApp_pkg());
                    new EventTracker(BaseApp.app)
                            .event("MiniSettingAdClick")
                            .param("clickDetail", newAd.getEvent_name())
                            .param("click", "openApp")
                            .report();
                    ImeAdReporter.shared().reportTypeFour("mini_setting", newAd.getId(), newAd.getAd_app(), AdDataIds.shared().getMiniSettingId());
                } else if (actionType == 1) {
                    BrowserBridgeActivity.openUrl(newAd.getUrl());
                    new EventTracker(BaseApp.app)
                            .event("MiniSettingAdClick")
                            .param("clickDetail", newAd.getEvent_name())
                            .param("click", "openLink")
                            .report();
                   ImeAdReporter.shared().reportTypeFour("mini_setting", newAd.getId(), newAd.getAd_app(), AdDataIds.shared().getMiniSettingId());

                } else if (actionType == 3) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + newAd.getApp_pkg()));
                    // The market intent starts only if some activity resolves it. When none does,
                    // neither the tracker event nor the type-four report is sent.
                    if (intent.resolveActivity(BaseApp.app.getPackageManager()) != null) {
                        BaseApp.app.startActivity(intent);
                        new EventTracker(BaseApp.app)
                                .event("MiniSettingAdClick")
                                .param("clickDetail", newAd.getEvent_name())
                                .param("click", "openMarkets")
                                .report();
                        ImeAdReporter.shared().reportTypeFour("mini_setting", newAd.getId(), newAd.getAd_app(), AdDataIds.shared().getMiniSettingId());
                    }
                }
            }

            // Returning here keeps the new-ad region away from the old-ad handling below.
            return;
        }

        // With no old ad, isFacebookEnabled picks the package to open and isSawaRegion picks the
        // link. isSawaRegion returns true, so the first link is the one used.
        if (detailItem == null) {
            if (isSawaAppInstalled()) {
                if (isFacebookEnabled()) {
                    KeyboardBridgeActivity.openPackage("com.badambiz.pk.arab");
                } else {
                    KeyboardBridgeActivity.openPackage("com.badambiz.pk.saudi");
                }
                new EventTracker(BaseApp.app)
                        .event("MiniSettingAdClick")
                        .param("click", "openApp")
                        .report();
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                if (isSawaRegion()) {
                    intent.setData(Uri.parse("https://ads-one.example/link"));
                } else {
                    intent.setData(Uri.parse("https://ads-two.example/link"));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Unlike the market case above, the tracker event below is sent even when no
                // activity resolves the link.
                if (intent.resolveActivity(BaseApp.app.getPackageManager()) != null) {
                    BaseApp.app.startActivity(intent);
                }
                new EventTracker(BaseApp.app)
                        .event("MiniSettingAdClick")
                        .param("click", "openLink")
                        .report();
            }


        } else {
            final boolean isInstalled = AppUtils.isAppInstalled(BaseApp.app,
                    detailItem.getPackage_name());
            // The installed state is checked again at tap time, separately from what convert
            // showed when the tile was bound.
            if (isInstalled) {
                KeyboardBridgeActivity.openPackage(detailItem.getPackage_name());
                new EventTracker(BaseApp.app)
                        .event("MiniSettingAdClick")
                        .param("clickDetail", detailItem.getReport_name())
                        .param("click", "openApp")
                        .report();
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(detailItem.getOpen_url()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(BaseApp.app.getPackageManager()) != null) {
                    BaseApp.app.startActivity(intent);
                }
                new EventTracker(BaseApp.app)
                        .event("MiniSettingAdClick")
                        .param("clickDetail", detailItem.getReport_name())
                        .param("click", "openLink")
                        .report();
            }
        }
    }

    /**
     * Dispatches a tap by item type. Many types log a tracker event, start an activity with
     * NEW_TASK and then dismiss the keyboard. Others call a keyboard panel method or flip a
     * preference flag. image is the tapped tile's icon view, which only the caps toggle changes.
     */
    private void handleItemClick(MiniSettingItem item, ImageView image, int pos, MiniSettingBean.DataBean.MiniSettingDetailItem oldAd, NewMiniSettingAd newAd) {
        int type = item.getType();
        switch (type) {
            case TYPE_FEED:
                new EventTracker(context)
                        .event("IME_Feedback")
                        .param("from", "MiniSetting 中进入")
                        .report();
                // Clears the feedback badge flag, both in preferences and on the item, before
                // leaving for the feedback screen.
                PrefsUtils.putBoolean(context, "FEED_MINISETTING_RED", false);
                item.setShowRed(false);
                Intent intent = new Intent(context, FeedActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                keyboard.dismissKeyboard();
                break;
            case TYPE_QUICK_INPUT:
                new EventTracker(context)
                        .event("QuickInputNew")
                        .param("from", "MiniSetting 中进入")
                        .report();
                keyboard.showQuickPanel();
                break;
            case TYPE_PASTE_BOARD:
                new EventTracker(context)
                        .event("PasteBoardNew")
                        .param("from", "MiniSetting 中进入")
                        .report();
                keyboard.showQuickLayout(true);
                break;
            case TYPE_VOICE:
                new EventTracker(context)
                        .event("onClickButtonToMiniSetting")
                        .param("click", "音效")
                        .report();
                Intent voiceIntent = new Intent(context, VoVSettingActivity.class);
                voiceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(voiceIntent);
                keyboard.dismissKeyboard();
                break;
            case TYPE_SKIN:
                new EventTracker(context)
                        .event("onClickButtonToMiniSetting")
                        .param("click", "皮肤")
                        .report();
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);
                keyboard.dismissKeyboard();
                break;
            case TYPE_SETTING:
                new EventTracker(context)
                        .event("onClickButtonToMiniSetting")
                        .param("click", "设置")
                        .report();
                Intent settingMainIntent = new Intent(context, MainActivity.class);
                // Targets the same activity as the skin tile, with an added "tab" extra of 2.
                settingMainIntent.putExtra("tab", 2);
                settingMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingMainIntent);
                keyboard.dismissKeyboard();
                break;
            case TYPE_HELP:
                context.startActivity(new Intent(BaseApp.app,
                        HelpActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                keyboard.dismissKeyboard();
                break;
            case TYPE_MINI_SETTING_HELP:
                context.startActivity(new Intent(context,
                        HelpActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                keyboard.dismissKeyboard();
                break;
            case TYPE_SCORE:
                // The score tile opens a dialog attached to this view instead of an activity, and
                // the keyboard is not dismissed.
                showSettingsDialog();
                ScoreDialog.logRateClick("SettingsPanelIcon");
                break;
            case TYPE_SHARE:
                new EventTracker(context)
                        .event("onClickButtonToMiniSetting")
                        .param("click", "分享")
                        .report();
                keyboard.dismissKeyboard();
                // fetchShareInfo runs before shareApp. An exception from either one is shown as a
                // toast with its message.
                try {
                    ShareUtil.fetchShareInfo();
                    shareApp();
                } catch (Exception e) {
                    ToastUtils.show(BaseApp.app, "" + e.getMessage());
                }
                break;
            case TYPE_FONT:
                new EventTracker(context)
                        .event("IME_Font")
                        .param("from", "MiniSetting 中进入")
                        .report();
                Intent fontIntent = new Intent(context, FontSettingActivity.class);
                fontIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(fontIntent);
                keyboard.dismissKeyboard();
                break;
            case TYPE_DRAG:
                new EventTracker(context)
                        .event("KeyboardHeight")
                        .param("from", "MiniSetting 中进入")
                        .report();
                keyboard.showOrientationPanel();
                break;
            case TYPE_NUMBER_KEY:
                keyboard.showNumberRow();
                break;
            case TYPE_PREDICT:
                new EventTracker(context).event("EngineSwitch")
                        .param("enter_from", "panel ")
                        .report();
                Intent predictIntent = new Intent(context, EnginePredictActivity.class);
                predictIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        |Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(predictIntent);
                keyboard.dismissKeyboard();
                break;
            case TYPE_NIGHT_MODE:
                keyboard.addNightAdjustView();
                break;
            case TYPE_COPY_TRANSLATE:
                Intent tapIntent = new Intent(context, TapTranslateHelpActivity.class);
                tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(tapIntent);
                keyboard.dismissKeyboard();
                break;
            // Toggles auto caps. It reads IS_KZ_AUTO_CAPS_V1 (default false), inverts it, swaps
            // the icon on the tapped tile directly, shows a toast, tells the keyboard and then
            // stores the new value. Example: stored false becomes true, so the tile shows caps_on,
            // the open hint toast appears and updateAutoCorrect(true) is called.
            case TYPE_CAPS:
                boolean kzAutoCaps = PrefsUtils.getBoolean(context, "IS_KZ_AUTO_CAPS_V1", false);
                kzAutoCaps = !kzAutoCaps;
                if (kzAutoCaps) {
                    image.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.caps_on, null));
                    new EventTracker(context).event("AutoCaps").param("action", "打开首字母自动大写").report();
                    ToastUtils.showShort(context, R.string.open_auto_caps_hint);
                } else {
                    image.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.caps_off, null));
                    new EventTracker(context).event("AutoCaps").param("action", "关闭首字母自动大写").report();
                    ToastUtils.showShort(context, R.string.close_auto_caps_hint);
                }
                keyboard.updateAutoCorrect(kzAutoCaps);

                PrefsUtils.putBoolean(context, "IS_KZ_AUTO_CAPS_V1", kzAutoCaps);
                break;
            case TYPE_EN_FR:
                keyboard.showEnFrPanel();
                break;
            case TYPE_TEXT_SIZE:
                new EventTracker(context)
                        .event("TextSizeSetting")
                        .param("from", "MiniSetting 中进入设置")
                        .report();
                keyboard.showTextSettingDialog();
                break;
            // With the fine-location permission, the helper's location URL is committed when it is
            // non-empty, and the layout is reset either way. Without the permission, the
            // permission request activity starts with a hint string.
            case TYPE_LOCATION:
                if (PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                    String url = LocationHelper.getInstance().getLocationUrl();
                    if (!TextUtils.isEmpty(url)) {
                        keyboard.commitExpression(url);
                    }
                    keyboard.resetKeyboardLayout();
                } else {
                    PermissionRequestActivity.startPermissionRequest("android.permission.ACCESS_FINE_LOCATION", "",
                            BaseApp.app.getString(R.string.location_permission_hint));
                }
                break;
            // Calls onKeyboardShown(true), logs a close event if floating is enabled after that
            // call, then rebinds every tile.
            case TYPE_FLOATING:
                keyboard.onKeyboardShown(true);
                if (FloatingKeyboardHelper.isFloatingEnabled()) {
                    new EventTracker(keyboard).event("floating")
                            .param("close", "minisetting").report();
                }
                adapter.notifyDataSetChanged();
                break;
            case TYPE_KEYBOARD_MODEL:
                keyboard.showLayoutSelect();
                break;
            case TYPE_KZ_ROW:
                keyboard.addKzRow();
                break;
            case TYPE_CURSOR_TOOL:
                new EventTracker(context)
                        .event("onClickButtonToMiniSetting")
                        .param("click", "光标")
                        .report();
                keyboard.showFloatingKeyboard();
                break;
            case TYPE_CALCULATOR:
                new EventTracker(context)
                        .event("On_Calculator_Key")
                        .param("from", "MiniSetting 中进入")
                        .report();
                keyboard.showCalculator();
                break;
            case TYPE_TOOL:
                ToolBarActivity.start(keyboard);
                break;
            case TYPE_FONT_HELPER:
                // Toggle tiles like this one let a preference flag decide whether to hide or show
                // the feature, and resetKeyboardLayout follows in both cases.
                if (PrefsUtils.getBoolean(context, "IS_FONT_HELPER_OPEN", false)) {
                    keyboard.hideFontHelper(false, true);
                } else {
                    keyboard.openFontHelper();
                }
                keyboard.resetKeyboardLayout();
                break;
            case TYPE_CURSOR_ROW:
                keyboard.addCursorRowView();
                break;
            // When OneHandConfig reports enabled, the height is set to 0 and a close event is
            // logged. Otherwise the height is set to 10 and an open event is logged. Either way
            // the keyboard reloads to apply the change.
            case TYPE_ONE_HAND:
                if (OneHandConfig.getInstance().isEnabled()) {
                    OneHandConfig.getInstance().setHeight(0);
                    new EventTracker(BaseApp.app).event("oneHand").param("click", "close").report();
                } else {
                    OneHandConfig.getInstance().setHeight(10);
                    new EventTracker(BaseApp.app).event("oneHand").param("click", "open").report();
                }
                keyboard.reloadKeyboard();
                break;

            case TYPE_QUICK_TOOL:
                // IS_QUICK_TOOL_OPEN_V1 decides between collapsing the quick tool bar through
                // refreshStatus and opening it.
                if (PrefsUtils.getBoolean(context, "IS_QUICK_TOOL_OPEN_V1", false)) {
                    keyboard.refreshStatus(false, true);
                    new EventTracker(context).event("QuickTools").param("action", "收起工具栏").report();
                } else {
                    keyboard.openQuickTool();
                    new EventTracker(context).event("QuickTools").param("action", "打开工具栏").report();
                }
                break;

            case TYPE_GAME:
                keyboard.toggleGameMode();
                adapter.notifyDataSetChanged();
                break;
            case TYPE_EMOJI_SEARCH:
                if (PrefsUtils.getBoolean(context, "IS_EMOJI_SEARCH_OPEN", false)) {
                    keyboard.hideEmojiSearch(false, true);
                } else {
                    keyboard.showEmojiSearch();
                }
                keyboard.resetKeyboardLayout();
                break;
            // Flips KeyboardApp's preview flag, then reads it back to choose the closed or opened
            // toast.
            case TYPE_PREVIEW:
                KeyboardApp keyboardApp = KeyboardApp.instance;
                keyboardApp.setPreviewEnabled(!keyboardApp.isPreviewEnabled());
                if (!KeyboardApp.instance.isPreviewEnabled()) {
                    ToastUtils.showLong(BaseApp.app, R.string.key_preview_close_toast);
                } else {
                    ToastUtils.showLong(BaseApp.app, R.string.key_preview_open_toast);
                }
                keyboard.resetKeyboardLayout();
                break;
            case TYPE_SETTING_KEYBOARD:
                keyboardConfigActivity.Companion.start(BaseApp.app, false);
                break;
            case TYPE_FACEBOOK:
                try {
                    Intent facebookIntent = new Intent();
                    facebookIntent.setAction(Intent.ACTION_VIEW);
                    facebookIntent.setData(Uri.parse("https://www.facebook.com/examplepage"));
                    facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(facebookIntent);
                } catch (Exception e) {
                }
                keyboard.dismissKeyboard();
                break;
            // Both ads are passed, and handleAdClick chooses between them by region.
            case TYPE_AD:
                handleAdClick(oldAd, newAd);
                break;
            case TYPE_TRANSLATE:
                // Clears the translate badge flag on every tap, then toggles the translate
                // candidate according to IS_TRANSLATE_OPEN_V10.
                PrefsUtils.putBoolean(context, "MINI_SETTING_GOOGLE_TRANSLATE_RED", false);
                if (PrefsUtils.getBoolean(context, "IS_TRANSLATE_OPEN_V10", false)) {
                    keyboard.closeTranslate(false, true);
                } else {
                    keyboard.showTranslateCandidate();
                }
                keyboard.resetKeyboardLayout();
                break;
            case TYPE_SLIDE_INPUT:
                PrefsUtils.putBoolean(context, "MINI_SETTING_SLIDE_INPUT_RED", false);
                SlideSettingActivity.start(context);
                keyboard.dismissKeyboard();
                break;
            default:
                break;
        }
        // After any tile, including types with no case above, a generic click event is logged when
        // the item carries a non-empty event type.
        final String eventType = item.getEventType();
        if (!TextUtils.isEmpty(eventType)) {
            new EventTracker(BaseApp.app)
                    .event("MiniSettingClickEvent")
                    .param("click", eventType)
                    .report();
        }
    }

    /**
     * Rebinds all tiles. Any exception, such as the NullPointerException from a call before init
     * created the adapter, is swallowed.
     */
    public void refreshItems() {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {}
    }

    /**
     * Builds the list for the current mode and creates the adapter. It then picks the ad to show
     * by region and logs that show: old ads only when ad tools report ads enabled, and new ads
     * with an extra type-three report. Finally it installs the adapter, an exposure binder and the
     * click listener.
     */
    private void setupAdapter() {
        if (FloatingKeyboardHelper.isFloatingEnabled()) {
            getFloatingData();
        } else {
            getNormalData();
        }
        adapter = new MiniSettingAdapter(R.layout.view_mini_setting_item, items, keyboard);
        // getCurrentAdNew returns null for an empty list, and setNewAd(null) then just leaves the
        // adapter without a new ad.
        if (ImeAdHelper.isIraqRegion()) {
            NewMiniSettingAd nextAd = getCurrentAdNew();
            if (nextAd != null) {
                new EventTracker(BaseApp.app)
                        .event("MiniSettingAdShow")
                        .param("show", "show")
                        .param("showDetail", nextAd.getEvent_name())
                        .report();
                ImeAdReporter reporter = ImeAdReporter.shared();
                reporter.reportTypeThree("mini_setting", nextAd.getId(), nextAd.getAd_app(), AdDataIds.shared().getMiniSettingId());
            }
            adapter.setNewAd(nextAd);
        } else {
            MiniSettingBean.DataBean.MiniSettingDetailItem nextAd = getCurrentAd();
            if (nextAd != null) {
                if (MiniSettingAdTools.getInstance().isAdEnabled()) {
                    new EventTracker(BaseApp.app)
                            .event("MiniSettingAdShow")
                            .param("show", "show")
                            .param("showDetail", nextAd.getReport_name())
                            .report();
                }
            }
            adapter.setOldAd(nextAd);
        }

        // The ad is set before setAdapter, so the first bind of the ad tile already has it.
        recyclerView.setAdapter(adapter);

        // Tracks effective exposure of the ad item
        new ClickBinder(recyclerView, pos -> {
            if (pos >= 0 && pos < items.size()) {
                return items.get(pos).getType() == TYPE_AD;
            }
            return false;
        }, (pos, view) -> {
            try {
                NewMiniSettingAd adapterNewAd = MiniSettingAdapter.getAdapterNewAd(adapter);
                if (adapterNewAd != null) {
                    ImeAdReporter reporter = ImeAdReporter.shared();
                    reporter.reportTypeSix("mini_setting", adapterNewAd.getId(), adapterNewAd.getAd_app(), AdDataIds.shared().getMiniSettingId());
                }
                LogUtils.debug("AdExposure", "MiniSetting 有效曝光" + pos);
            } catch (Exception e) {
            }
            return null;
        });
        // Tap path: a click sound, then handleItemClick with the tile's own icon view and the ad
        // at currentAdIndex, which is the one handleAdRotation last bound.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            SoundManager.getInstance().playClick(view);
            MiniSettingItem item = (MiniSettingItem) adapter.getItem(position);
            if (item != null) {
                ImageView image = view.findViewById(R.id.mini_setting_image);
                handleItemClick(item, image, position, getCurrentAd(), getCurrentAdNew());
            }
        });
    }

    /**
     * Adds at most one ad tile. New ads need only a non-empty list. Old ads also need isAdEnabled,
     * and their label depends on whether the promoted app is installed when isFacebookEnabled or
     * isSawaRegion is true. With isSawaRegion returning true, that label choice always applies.
     */
    private void addAdItem() {
        MiniSettingAdWrap wrap = MiniSettingAdTools.getInstance().getAdWrap();
        if (wrap == null) {
            return;
        }
        if (ImeAdHelper.isIraqRegion()) {
            List<NewMiniSettingAd> adNewList = wrap.getNewAd();
            if (adNewList!=null&&!adNewList.isEmpty()) {
                items.add(new MiniSettingItem(R.string.mini_setting_ad_default, TYPE_AD));
            }
        } else {
            List<MiniSettingBean.DataBean.MiniSettingDetailItem> ads = wrap.getOldAd();
            if (ads!=null&&!ads.isEmpty() && MiniSettingAdTools.getInstance().isAdEnabled()) {
                if (isFacebookEnabled() || isSawaRegion()) {
                    final boolean isInstalled = isSawaAppInstalled();
                    items.add(new MiniSettingItem(isInstalled ? R.string.mini_setting_type_sawa_installed : R.string.mini_setting_type_sawa_not_install, TYPE_AD));
                } else {
                    items.add(new MiniSettingItem(R.string.mini_setting_ad_default, TYPE_AD));
                }
            }
        }
    }

    /**
     * Returns a constant true; isSawaAppInstalled, addAdItem and handleAdClick branch on it.
     */
    private boolean isSawaRegion() {
        return true;
    }

    /**
     * Checks the package tied to the first true flag, testing isFacebookEnabled before
     * isSawaRegion. When neither is true, it returns false without a package lookup.
     */
    private boolean isSawaAppInstalled() {
        String packageName = null;
        if (isFacebookEnabled()) {
            packageName = "com.badambiz.pk.arab";
        } else if (isSawaRegion()) {
            packageName = "com.badambiz.pk.saudi";
        } else {
            return false;
        }
        return AppUtils.isAppInstalled(getContext(), packageName);
    }

    /**
     * The IS_SHOW_ENFR preference has three values: 0 when never set, 1 for hidden and 2 for
     * shown. An excluded region stores 1 and hides the tile. Otherwise the first call turns 0 into
     * 2 and shows it, and later calls show it unless the value is 1. A device once marked excluded
     * therefore keeps the tile hidden.
     */
    private boolean shouldShowEnFr() {
        if (AppUtils2.isExcludedRegion()) {
            PrefsUtils.putInt(BaseApp.app, "IS_SHOW_ENFR", 1);
            return false;
        } else {
            final int value = PrefsUtils.getInt(BaseApp.app, "IS_SHOW_ENFR", 0);
            if (value == 0) {
                PrefsUtils.putInt(BaseApp.app, "IS_SHOW_ENFR", 2);
                return true;
            } else {
                return value != 1;
            }
        }

    }

    /**
     * Returns a constant false; it gates the facebook tile, the package choice and the ad label
     * above.
     */
    private boolean isFacebookEnabled() {
        return false;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Saves the tile order only outside floating mode, where setupDragAndSwipe enabled
        // dragging, and only after the drag callback reports a move.
        if (!FloatingKeyboardHelper.isFloatingEnabled() && dragListener != null && dragListener.isMoved()) {
            saveSortOrder(items);
        }
        // Removing pending what-0 messages stops handleAdRotation from posting itself again.
        if (messageHandler != null) {
            messageHandler.removeMessages(0);
        }
    }

    /**
     * Handler callback. For what 0, it steps to the next ad for the active region, logs its show,
     * binds it, refreshes the first ad tile and posts itself again after 5000 ms. Any other
     * message returns false to the Handler. init starts this loop only when oldAds is non-empty.
     */
    private boolean handleAdRotation(Message message) {
        if (message.what == 0) {
            MiniSettingBean.DataBean.MiniSettingDetailItem nextAd;
            NewMiniSettingAd nextAdNew;
            if (ImeAdHelper.isIraqRegion()) {
                nextAdNew= getNextAdNew();
                if (nextAdNew!=null) {
                    new EventTracker(BaseApp.app)
                            .event("MiniSettingAdShow")
                            .param("show", "show")
                            .param("showDetail", nextAdNew.getEvent_name())
                            .report();
                    ImeAdReporter.shared().reportTypeThree("mini_setting", nextAdNew.getId(), nextAdNew.getAd_app(), AdDataIds.shared().getMiniSettingId());
             }
                adapter.setNewAd(nextAdNew);
            }else {
                nextAd = getNextAd();
                if (nextAd != null) {
                    if (MiniSettingAdTools.getInstance().isAdEnabled()) {
                        new EventTracker(BaseApp.app)
                                .event("MiniSettingAdShow")
                                .param("show", "show")
                                .param("showDetail", nextAd.getReport_name())
                                .report();
                    }
                }
                adapter.setOldAd(nextAd);
            }

            // Example: with the ad tile at adapter index 7, only position 7 is rebound. With no ad
            // tile, position stays -1 and the whole grid is refreshed.
            int position = -1;
            for (int i = 0; i < adapter.getData().size(); i++) {
                MiniSettingItem item = adapter.getData().get(i);
                if (item.getType() == TYPE_AD) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                adapter.notifyItemChanged(position);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Posting again here keeps the rotation running; removeMessages(0) in
            // onDetachedFromWindow is what ends it.
            messageHandler.sendMessageDelayed(Message.obtain(messageHandler, 0), 5 * 1000);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reorders list by the saved type sequence. Each saved type pulls its first matching item in
     * saved order, then items the string does not name are inserted at their original index.
     * Example: for list [1,14,6] and saved "6,1", the saved types give [6,1], then 14 is inserted
     * at index 1 to give [6,14,1]. An empty preference leaves the list as it is. A non-numeric id
     * throws, and the catch leaves the list unchanged, because it is only replaced at the end.
     */
    private void sortItems(List<MiniSettingItem> list) {
        try {
            final String sortIdsString = PrefsUtils.getString("MINISETTING_SORT_V2", "");
            if (TextUtils.isEmpty(sortIdsString)) {
                return;
            }
            String[] sortIds = sortIdsString.split(SEPARATOR);
            List<MiniSettingItem> sortedItems = new ArrayList<>(list.size());
            for (String sortId :
                    sortIds) {
                int type = Integer.parseInt(sortId);
                for (MiniSettingItem item :
                        list) {
                    if (item.getType() == type) {
                        sortedItems.add(item);
                        break;
                    }
                }
            }
            for (int i = 0; i < list.size(); i++) {
                MiniSettingItem item = list.get(i);
                if (!sortedItems.contains(item)) {
                    sortedItems.add(i, item);
                }
            }
            list.clear();
            list.addAll(sortedItems);
        } catch (Exception e) {

        }

    }

    /**
     * Writes each item's type number in the current order, comma-joined: [6,14,1] becomes
     * "6,14,1". sortItems reads it back on the next build.
     */
    private void saveSortOrder(List<MiniSettingItem> items) {
        StringBuilder builder = new StringBuilder();
        for (MiniSettingItem item :
                items) {
            if (builder.length() != 0) {
                builder.append(SEPARATOR);
            }
            builder.append(item.getType());
        }
        PrefsUtils.putString("MINISETTING_SORT_V2", builder.toString());
    }


    /**
     * Type numbers identify tiles both in the click switch and in the saved order string, so
     * renumbering one makes saved orders stop matching that tile.
     */
    private final static int TYPE_QUICK_INPUT = 14;
    private final static int TYPE_PASTE_BOARD = 6;
    private final static int TYPE_FONT = 4;
    private final static int TYPE_VOICE = 2;//音效
    private static final int TYPE_SKIN = 1;
    private final static int TYPE_SETTING = 12;
    private final static int TYPE_HELP = 23;
    private final static int TYPE_MINI_SETTING_HELP = 29;
    private final static int TYPE_SHARE = 3;
    private final static int TYPE_DRAG = 0;
    private final static int TYPE_NUMBER_KEY = 18;
    private static final int TYPE_PREDICT = 15;
    private static final int TYPE_NIGHT_MODE = 5;
    private static final int TYPE_COPY_TRANSLATE = 27;
    private static final int TYPE_CAPS = 17;
    private static final int TYPE_EN_FR = 43;
    private static final int TYPE_TEXT_SIZE = 8;
    private static final int TYPE_LOCATION = 19;
    private static final int TYPE_FLOATING = 41;
    private static final int TYPE_KEYBOARD_MODEL = 16;
    private static final int TYPE_KZ_ROW = 24;
    private static final int TYPE_CURSOR_TOOL = 10;
    private static final int TYPE_CALCULATOR = 46;
    private static final int TYPE_TOOL = 47;
    private static final int TYPE_FONT_HELPER = 48;
    private static final int TYPE_CURSOR_ROW = 49;
    private static final int TYPE_ONE_HAND = 40;
    private static final int TYPE_SETTING_KEYBOARD = 21;
    private static final int TYPE_QUICK_TOOL = 20;
    private static final int TYPE_GAME = 42;
    private static final int TYPE_EMOJI_SEARCH = 1000;
    private static final int TYPE_PREVIEW = 25;
    private static final int TYPE_AD = 45;
    private static final int TYPE_FEED = 9;
    private static final int TYPE_FACEBOOK = 22;
    private static final int TYPE_TRANSLATE = 30;
    private static final int TYPE_SLIDE_INPUT = 31;
    private static final int TYPE_SCORE = 28;


    /**
     * Shows the rating dialog as an attached dialog of this view's window by giving it this view's
     * window token and the TYPE_APPLICATION_ATTACHED_DIALOG type, and adds FLAG_ALT_FOCUSABLE_IM.
     * If the dialog has no window, nothing is shown.
     */
    private void showSettingsDialog() {
        Dialog scoreDialog = new ScoreDialog(context, R.style.AppTheme)
                .setSourceType(1);
        Window window = scoreDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.token = getWindowToken();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            scoreDialog.show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev != null && dragListener != null) {
            final int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dragListener.onTouchIntercept(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns the old ad at currentAdIndex, first resetting an out-of-range index to 0. An empty
     * list gives null. Example: with three ads, an index of 3 reached through getNextAd is reset
     * to 0 and the first ad is returned.
     */
    public MiniSettingBean.DataBean.MiniSettingDetailItem getCurrentAd() {
        if (oldAds.isEmpty()) {
            return null;
        } else {
            if (this.currentAdIndex < 0 || this.currentAdIndex >= oldAds.size()) {
                this.currentAdIndex = 0;
            }
            return oldAds.get(currentAdIndex);
        }
    }

    /**
     * Uses the same wraparound over newAds. Because the index is shared, reading one list can
     * reset the index the other list last used.
     */
    public NewMiniSettingAd getCurrentAdNew() {
        if (newAds.isEmpty()) {
            return null;
        } else {
            if (this.currentAdIndex < 0 || this.currentAdIndex >= newAds.size()) {
                this.currentAdIndex = 0;
            }
            return newAds.get(currentAdIndex);
        }
    }

    /**
     * Advances before reading, so the first rotation shows the second ad, and the end of the list
     * wraps through getCurrentAd.
     */
    public MiniSettingBean.DataBean.MiniSettingDetailItem getNextAd() {
        this.currentAdIndex++;
        return getCurrentAd();
    }

    /**
     * Same advance-then-read over newAds, wrapping through getCurrentAdNew.
     */
    public NewMiniSettingAd getNextAdNew() {
        this.currentAdIndex++;
        return getCurrentAdNew();
    }

    /**
     * Delegates to the adapter, so it needs init to have run.
     */
    public MiniSettingItem getItemAt(int pos) {
        return adapter.getItem(pos);
    }


    /**
     * Wires the panel. Call it once, with a non-null dragListener, before using the view. It sets
     * the fields and null-safe ad lists, starts the optional rotation timer, creates the shared
     * items list, sets up the grid layout and decoration, then runs setupAdapter, applySkin and
     * setupDragAndSwipe. Each step relies on the ones before it.
     */
    public void init(View rootView, LorrelixSoftKeyboard keyboard, final MiniSettingDragCallback dragListener) {
        this.keyboard = keyboard;
        this.rootLayout = (FrameLayout) rootView;

        this.dragListener = dragListener;
        SoundManager.getInstance().attach(rootView);
        MiniSettingAdWrap wrap = MiniSettingAdTools.getInstance().getAdWrap();
        if (wrap == null) {
            this.oldAds = new ArrayList<>();
            this.newAds = new ArrayList<>();
        } else {
            this.oldAds = wrap.getOldAd();
            this.newAds = wrap.getNewAd();
            if (this.oldAds == null) {
                this.oldAds = new ArrayList<>();
            }
            if (this.newAds == null) {
                this.newAds = new ArrayList<>();
            }
        }
        if (!this.oldAds.isEmpty()) {
            // Handler(Callback) binds to the calling thread's looper, and the first rotation fires
            // 5000 ms after init.
            messageHandler = new Handler(this::handleAdRotation);
            messageHandler.sendMessageDelayed(Message.obtain(messageHandler, 0), 5 * 1000);
        }
        items = new ArrayList<>();
        // items is handed to dragListener while still empty. setupAdapter fills this same
        // instance, so the listener sees the final list.
        dragListener.setSettingItems(items);
        recyclerView = rootView.findViewById(R.id.mini_setting_recyclerview);

        // The grid has four columns, and setRtl receives the current RtlUtils direction.
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(context, 4);
        layoutManager.setRtl(RtlUtils.isRtl());
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                try {
                    // Pre-layout passes get no bottom offset.
                    if (state.isPreLayout()) {
                        outRect.bottom = 0;
                        return;
                    }
                    // Only the last row gets bottom padding. totalCount is the last index.
                    // Example: with 10 tiles and a span of 4, the last index is 9 and totalRow is
                    // 2, so positions 8 and 9 get the d_10 offset.
                    int totalCount = parent.getAdapter().getItemCount() - 1;
                    final int span = layoutManager.getSpanCount();
                    int pos = parent.getChildAdapterPosition(view);
                    int totalRow = totalCount / span;
                    int row = pos / span;
                    if (row == totalRow) {
                        //最后一行
                        outRect.bottom = (int) DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_10);
                    } else {
                        outRect.bottom = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        setupAdapter();
        applySkin();
        new EventTracker(BaseApp.app)
                .event("MiniSettingShow")
                .param("show", "show")
                .report();
        setupDragAndSwipe();
    }

    /**
     * Draws the background directly, with bounds shifted up by candidate_height and sized to the
     * keyboard container's height, then lets the normal drawing run. It reads keyboard, so it
     * relies on init.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float heightOffset = getResources().getDimension(R.dimen.candidate_height);
        Drawable drawable = getBackground();
        if (drawable != null) {
            drawable.setBounds(0, (int) -heightOffset, getWidth(), (int) (keyboard.getContainerHeight() - heightOffset));
            drawable.draw(canvas);
        }
        super.onDraw(canvas);
    }


    /**
     * Static accessor for the anonymous drag callback in setupDragAndSwipe.
     */
    static MiniSettingDragCallback getDragListener(MiniSettingViews view) {
        return view.dragListener;
    }

    /**
     * Asks only the translate and font-helper items to re-resolve their icon resource, then
     * rebinds all tiles. Before init it does nothing.
     */
    public void refreshIcons() {
        if (adapter != null) {
            for (MiniSettingItem item : items) {
                if (item.getType() == TYPE_TRANSLATE || item.getType() == TYPE_FONT_HELPER) {
                    item.applyIconRes();
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the tile equal to item through the adapter, which updates the grid and the shared
     * items list. An item that is not present, or a missing adapter, does nothing.
     */
    public void removeItem(MiniSettingItem item) {
        if (this.adapter != null) {
            final int pos = adapter.getData().indexOf(item);
            if (pos != -1) {
                this.adapter.remove(pos);
            }
        }
    }
}
