/*
 * Drives the skin home screen: a banner of skins, a paged two-column grid mixing downloadable
 * skins (item type 1), built-in skins (type 6) and ad items (type 7), plus shortcut buttons and
 * toolbar menus. The fragment is the view side of SkinHomeContract. SkinListPresenterImpl, created
 * in initViews, loads pages and downloads skins, then calls back showSkinList, showMoreSkins,
 * showInstalledSkins, onProgress and onSkinReady. Picking an installed skin runs applySkin, which
 * updates item state, sets SkinManager and stores the name. Other skins are downloaded or first
 * gated by a coin and subscription preview. EventBus events, registered from onCreate to
 * onDestroy, refresh coins, the VIP entry and the list.
 */
package com.lorrelix.skin.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.lorrelix.MainActivity;
import com.lorrelix.TB;
import com.lorrelix.api.model.AccountInfoUpdateEvent;
import com.lorrelix.api.model.CoinRedDismissEvent;
import com.lorrelix.api.model.DeleteFromSpaceEvent;
import com.lorrelix.api.model.SkinMultipleItem;
import com.lorrelix.areatype.widget.AlertDialogBuilder;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.RtlGridLayoutManager;
import com.lorrelix.baselibrary.base.BaseFragment;
import com.lorrelix.baselibrary.event.NewSkinBannerAd;
import com.lorrelix.baselibrary.event.NewSkinListAd;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.ClickBinder;
import com.lorrelix.baselibrary.utils.EventRegistry;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.LogUtils;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.ViewUtils;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.baselibrary.widgets.AutoViewPager;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.billings.VipUserTools;
import com.lorrelix.customskin.CropActivity;
import com.lorrelix.customskin.CustomSkinActivity;
import com.lorrelix.customskin.EmptySkinStub;
import com.lorrelix.customskin.ai.AiSkinConfig;
import com.lorrelix.customskin.me.CustomSkinNav;
import com.lorrelix.fragment.skin.MySkinActivity;
import com.lorrelix.gifts.GiftAnalytics;
import com.lorrelix.gifts.GiftPreviewDialog;
import com.lorrelix.gifts.SubscriptionsDialogActivity;
import com.lorrelix.gifts.TaskAccountUtil;
import com.lorrelix.gifts.VipDetailActivity;
import com.lorrelix.ime.font.FontManager;
import com.lorrelix.skin.SkinAnalytics;
import com.lorrelix.skin.adapter.SkinBannerAdapter;
import com.lorrelix.skin.adapter.SkinMultipleItemAdapter;
import com.lorrelix.skin.category.SkinCategoryActivity;
import com.lorrelix.skin.detail.SkinCategoryDetailActivity;
import com.lorrelix.skin.search.SkinSearchActivity;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.view.InputTestActivity;
import com.lorrelix.util.ads.AdDataIds;
import com.lorrelix.util.ads.ImeAdHelper;
import com.lorrelix.util.ads.ImeAdReporter;
import com.lorrelix.view.BannerSwipeRefreshLayout;
import com.lorrelix.view.BrowserBridgeActivity;
import com.lorrelix.view.KeyboardBridgeActivity;
import app.keyboard.language.ArabicKeyboardHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import vip.VipStatusUpdateEvent;

/**
 * Listens to swipe-to-refresh, where onRefresh reloads remote pages. It also listens to app bar
 * offsets, where onOffsetChanged records scrollOffset; that value gates banner ad exposure and the
 * refresh gesture.
 */
public class SkinHomeFragment extends BaseFragment implements
        SkinHomeContract.SkinHomeView, SwipeRefreshLayout.OnRefreshListener, AppBarLayout.OnOffsetChangedListener {


    /**
     * Request code for MySkinActivity; a RESULT_OK with it reloads the local list in
     * onActivityResult.
     */
    public static final int REQUEST_MY_SKIN = 14;
    /**
     * Request code for the custom skin editor started after cropping; its RESULT_OK redraws the
     * grid and opens the input test screen.
     */
    public static final int REQUEST_CUSTOM_SKIN = 13;
    private AutoViewPager banner;
    /**
     * Skins shown in the banner. The list is created in initBanner and handed to
     * SkinBannerAdapter, and showInstalledSkins refills this same list in place instead of
     * replacing it.
     */
    private List<Skin> skins;
    private SkinBannerAdapter bannerAdapter;
    /**
     * Whether the last showSkinList page came from the remote source; rebuildList uses it to
     * choose between load-more-complete and the end footer.
     */
    private boolean hasMore;
    private BannerSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SkinMultipleItemAdapter skinAdapter;
    private ImageView fab;
    private TextView skinPicButton;
    private TextView skinAiButton;
    private TextView skinCustomButton;
    private TextView skinCategoryButton;
    /**
     * Next page number to request. reloadSkins resets it to 1 and each showSkinList call
     * increments it, so once the first page arrives a load-more asks for page 2.
     */
    private int page = 1;
    /**
     * Install progress dialog; it is non-null while one is open, which makes onDownloadStarted
     * skip creating a second one.
     */
    private AlertDialogBuilder progressDialog = null;
    private TextView coinText;
    private LorrelixToolbar toolbar;
    private AppBarLayout appBar;
    /**
     * Target path handed to CropActivity as its dir extra; built by createCustomSkinFile.
     */
    private File customSkinFile;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Pending delayed banner exposure report; it is cancelled on each page change, so a banner
     * must stay selected for a full second to count.
     */
    private Runnable bannerTask = null;
    /**
     * Report names of banner ads that already got a valid-exposure report; blocks a second report
     * until clearAdExposure empties it.
     */
    private HashSet<String> exposedSkins = new HashSet<>();
    /**
     * Latest app bar vertical offset: 0 when fully expanded, negative as it collapses.
     */
    private int scrollOffset = 0;
    /**
     * Persisted count of view creations, held at 4 once reached; showGuide needs it above 3.
     */
    private int enterSkinHomeTimes;
    private View coinRedDot;
    /**
     * Created lazily in updateCoinRedDot; formats today as yyyy-MM-dd for the red-dot comparison.
     */
    private SimpleDateFormat dateFormat;
    private GiftPreviewDialog skinPreviewDialog;
    private ImageView vipEntryImage;
    private View vipEntryBlank;
    /**
     * Watches the grid for ad rows (type 7) and calls onAdExposed for them; created only after the
     * adapter is attached.
     */
    private ClickBinder adExposureTracker;
    private SkinHomeViewModel viewModel;
    private SkinHomeContract.SkinHomePresenter presenter;
    private boolean pendingGuide;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static SkinHomeFragment newInstance() {
        Bundle args = new Bundle();
        SkinHomeFragment fragment = new SkinHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * 一些打点和后台上报
     */
    private void reportSkinSelected(Skin skin) {
        // A null skin is reported as default. Failures in either report are caught so analytics
        // cannot interrupt a selection.
        String skinName = "default";
        if (skin == null) {
            skinName = "default";
        } else {
            skinName = skin.getReportName();
        }
        try {
            SkinAnalytics.reportMainSkinSelect(BaseApp.appContext, skinName);
            new EventTracker(BaseApp.appContext)
                    .event("onSelectSkinSuccess")
                    .add("skin", skinName)
                    .report();
        } catch (Exception ignore) {

        }
    }

    /**
     * Restarts the list from page 1. It clears the items, disables load-more while the first page
     * is pending, shows the shimmer placeholder, drops the end footer, then asks the presenter.
     * remote is true from pull-to-refresh and false from resume, deletion and local-change events.
     * Returns early if initViews has not built the adapter yet.
     */
    private void reloadSkins(boolean remote) {
        if (skinAdapter == null) {
            return;
        }
        skinAdapter.replaceData(null);
        page = 1;
        skinAdapter.setEnableLoadMore(false);
        // The shimmer layout is the adapter's empty view, so it shows only until items arrive.
        skinAdapter.setEmptyView(R.layout.shimmer_skin_loading, (ViewGroup) recyclerView.getParent());
        skinAdapter.removeAllFooterView();
        presenter.setItemChecked(page, remote);
    }

    /**
     * Marks the first item whose name matches case-insensitively as installed, in both the grid
     * and the banner list, so both views show the new state; a null skin marks nothing and selects
     * the default. It then sets the skin globally, persists its name (or default), redraws the
     * grid and opens the input test screen.
     */
    private void applySkin(Skin skin) {
        try {
            for (int i = 0; i < skinAdapter.getData().size(); i++) {
                Skin adapterSkin = skinAdapter.getItem(i).getSkin();
                if (skin != null && adapterSkin != null && adapterSkin.getName().equalsIgnoreCase(skin.getName())) {
                    adapterSkin.setInstalled(true);
                    break;
                }
            }
        } catch (Exception ignored) {

        }
        try {
            for (int i = 0; i < skins.size(); i++) {
                Skin adapterSkin = skins.get(i);
                if (skin != null && adapterSkin != null && adapterSkin.getName().equalsIgnoreCase(skin.getName())) {
                    adapterSkin.setInstalled(true);
                    break;
                }
            }
        } catch (Exception ignored) {

        }
        SkinManager.setSkin(BaseApp.appContext, skin);
        PrefsUtils.putString(getActivity(), "current_skin_name", skin == null ? "default" : skin.getName());
        skinAdapter.notifyDataSetChanged();
        InputTestActivity.launchFrom(getActivity(), "skin_page");
    }

    /**
     * Replaces any open preview with a new one. Its coin button leads to purchaseSkin, its VIP
     * button to the subscription screen and its bottom link to VIP details; each of these closes
     * the preview first.
     */
    private void showSkinPreview(Skin skin) {
        if (getActivity() == null) {
            return;
        }
        dismissPreview();
        skinPreviewDialog = new GiftPreviewDialog(getActivity(), skin.getPreview_url(),
                skin.getTitle(), skin.getName(), skin.getPrice(),
                R.style.DialogStyle, skin.getVipBkg(), skin.getVipDetails(), skin.getVip_vd_bkg());
        skinPreviewDialog.show();
        skinPreviewDialog.setCoinsListener(name -> purchaseSkin(skin, name));
        skinPreviewDialog.setVipListener(name -> onVipSubscribe(name));
        skinPreviewDialog.setBottomListener(() -> onVipDetailClick());
    }

    /**
     * With click true, the dot is hidden, today is stored and CoinRedDismissEvent is posted, which
     * onCoinRedDismiss handles. Otherwise the dot shows only if the stored day differs from today,
     * so it reappears each calendar day until tapped.
     */
    private void updateCoinRedDot(boolean click) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        }
        String currentDay = dateFormat.format(System.currentTimeMillis());
        if (click) {
            coinRedDot.setVisibility(View.GONE);
            PrefsUtils.putString(BaseApp.appContext, "KEY_TASK_RED_DAY",
                    currentDay);
            EventBus.getDefault().post(new CoinRedDismissEvent());
            return;
        }
        // The empty default never equals a formatted date, so the dot shows until the first tap is
        // stored.
        String day = PrefsUtils.getString(BaseApp.appContext, "KEY_TASK_RED_DAY", "");
        if (currentDay.equals(day)) {
            coinRedDot.setVisibility(View.GONE);
        } else {
            coinRedDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from initTopButtons and again on every VipStatusUpdateEvent.
     */
    private void updateVipEntry() {
        // The VIP entry is hidden with the coin/VIP program off. Otherwise the banner image
        // depends on clearStoredVip() (the user is VIP).
        if (!VipUserTools.getInstance().isVipUser()) {
            vipEntryImage.setVisibility(View.GONE);
            vipEntryBlank.setVisibility(View.GONE);
            return;
        }
        if (VipUserTools.getInstance().clearStoredVip()) {
            vipEntryImage.setImageResource(R.drawable.vip_user_banner);
        } else {
            vipEntryImage.setImageResource(R.drawable.vip_entry_banner);
        }
    }

    /**
     * Opens the category detail using the category id from ArabicKeyboardHelper, tagged footerAll
     * for analytics.
     */
    private void openAllCategory() {
        String title = getString(R.string.category_all);
        int id = ArabicKeyboardHelper.getArabicKeyboardId();
        SkinCategoryDetailActivity.start(getActivity(), title, id, "footerAll");
    }

    /**
     * Footer shown when no more pages remain, with custom-skin and all-category shortcuts; it is
     * inflated against the recycler's parent without attaching.
     */
    private View createLoadEndView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.skin_load_end_layout,
                (ViewGroup) recyclerView.getParent(), false);
        view.findViewById(R.id.custom_skin).setOnClickListener(this::onCustomSkinClick);
        view.findViewById(R.id.all_category).setOnClickListener(this::onAllCategoryClick);
        return view;
    }

    /**
     * Sets up the banner pager over the shared skins list with looping off and RTL on, and links
     * it to the refresh layout. The adapter is reused if it already exists, so its list survives a
     * rebuilt view.
     */
    private void initBanner(View view) {
        if (skins == null) {
            skins = new ArrayList<>();
        }
        banner = view.findViewById(R.id.banner);
        banner.setLoop(false);
        banner.setRtl(true);
        banner.setRelateSwipe(refreshLayout);
        if (bannerAdapter == null) {
            bannerAdapter = new SkinBannerAdapter(BaseApp.appContext, skins, 1);
        }
        banner.setPagerAdapter(bannerAdapter);
        banner.start();
        banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // 要在activity_main中的viewpager切到第一页才进行曝光上报
                if (getActivity() == null || !((MainActivity) getActivity()).isPageSelected(0)) {
                    return;
                }
                if (bannerAdapter == null) {
                    return;
                }
                Skin skin = bannerAdapter.getSkin(i);
                // Counts as an ad impression only while the fragment is not hidden and the app bar
                // offset is not negative, that is, fully expanded.
                boolean ad = skin != null && skin.isAd() && !isHidden() && scrollOffset >= 0;
                if (ad) {
                    new EventTracker(BaseApp.appContext)
                            .event("ad_promotion")
                            .add("showDetail", "skinBanner_" + skin.getReportName())
                            .report();
                    // 上报广告展示
                    NewSkinBannerAd bannerAd = skin.getSkinBannerAd();
                    if (bannerAd != null) {
                        ImeAdReporter.shared().reportTypeThree("skin_banner",
                                bannerAd.getId(), bannerAd.getAd_app(),
                                AdDataIds.shared().getSkinBannerId());
                    }
                }
                // The timer from the previous page is dropped first, so swiping away within a
                // second cancels its exposure report.
                if (bannerTask != null) {
                    mainHandler.removeCallbacks(bannerTask);
                }
                bannerTask = null;
                // 广告页有效曝光上报
                if (ad && isHeaderRevealed()
                        && PrefsUtils.getBoolean(BaseApp.appContext, "IS_IME_GUIDE_SHOW", false)) {
                    // A valid exposure also needs the header at least half revealed and the guide
                    // flag set. The report fires after 1000 ms and is skipped for names already in
                    // exposedSkins.
                    bannerTask = () -> {
                        reportExposure(skin);
                    };
                    if (!exposedSkins.contains(skin.getReportName())) {
                        mainHandler.postDelayed(bannerTask, 1000);
                    }
                }
            }

            // Records the name before reporting, so later selections of the same banner do not
            // schedule another report.
            private void reportExposure(Skin skin) {
                LogUtils.debug("AdExposure", "skinBanner 有效曝光" + skin.getReportName());
                exposedSkins.add(skin.getReportName());
                NewSkinBannerAd bannerAd = skin.getSkinBannerAd();
                if (bannerAd != null) {
                    ImeAdReporter.shared().reportTypeSix("skin_banner",
                            bannerAd.getId(), bannerAd.getAd_app(),
                            AdDataIds.shared().getSkinBannerId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Ad banners are routed by their info type. Other skins are applied if installed,
        // previewed if isVipOnly holds, or else downloaded behind the install dialog.
        bannerAdapter.setOnBannerClickListener(new SkinBannerAdapter.OnSkinClickListener() {
            @Override
            public void onSkinClick(Skin skin) {
                if (skin.isAd()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        String info = skin.getInfo();
                        NewSkinBannerAd bannerAd = skin.getSkinBannerAd();
                        if (bannerAd != null) {
                            // The type five click report goes out for every ad click with ad data
                            // before routing. A type four report follows on each branch that opens
                            // something, except the non-Iraq market link.
                            ImeAdReporter.shared().reportTypeFive("skin_banner",
                                    bannerAd.getId(), bannerAd.getAd_app(),
                                    AdDataIds.shared().getSkinBannerId());
                        }
                        // apk opens a market page: in the Iraq region the package id comes from
                        // getAuthor, otherwise from getUrl.
                        if ("apk".equals(info)) {
                            if (ImeAdHelper.isIraqRegion()) {
                                intent.setData(Uri.parse("market://details?id=" + skin.getAuthor()));
                                if (bannerAd != null) {
                                    ImeAdReporter.shared().reportTypeFour("skin_banner",
                                            bannerAd.getId(), bannerAd.getAd_app(),
                                            AdDataIds.shared().getSkinBannerId());
                                }
                            } else {
                                intent.setData(Uri.parse("market://details?id=" + skin.getUrl()));
                            }
                        } else if ("url".equals(info)) {
                            BrowserBridgeActivity.openUrl(skin.getUrl());
                            if (bannerAd != null) {
                                ImeAdReporter.shared().reportTypeFour("skin_banner",
                                        bannerAd.getId(), bannerAd.getAd_app(),
                                        AdDataIds.shared().getSkinBannerId());
                            }
                            // Branches that open their destination themselves clear intent so the
                            // launch step below is skipped.
                            intent = null;
                        } else if ("openApk".equals(info)) {
                            // openApk launches the package named by getAuthor when it is
                            // installed, otherwise opens getUrl in the browser.
                            if (AppUtils.isAppInstalled(BaseApp.appContext, skin.getAuthor())) {
                                KeyboardBridgeActivity.openPackage(skin.getAuthor());
                                intent = null;
                                if (bannerAd != null) {
                                    ImeAdReporter.shared().reportTypeFour("skin_banner",
                                            bannerAd.getId(), bannerAd.getAd_app(),
                                            AdDataIds.shared().getSkinBannerId());
                                }
                            } else {
                                BrowserBridgeActivity.openUrl(skin.getUrl());
                                intent = null;
                                if (bannerAd != null) {
                                    ImeAdReporter.shared().reportTypeFour("skin_banner",
                                            bannerAd.getId(), bannerAd.getAd_app(),
                                            AdDataIds.shared().getSkinBannerId());
                                }
                            }
                        } else {
                            // Unknown info types open nothing but are still counted in the click
                            // event below.
                            intent = null;
                        }
                        // The market intent starts only if some activity resolves it, so a device
                        // without a store app skips the launch.
                        if (intent != null && intent.resolveActivity(BaseApp.appContext.getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        new EventTracker(BaseApp.appContext)
                                .event("ad_promotion")
                                .add("click", "skinBanner")
                                .add("ad_id", skin.getReportName())
                                .add("type", info)
                                .report();
                    } catch (Exception ignore) {
                    }
                } else {
                    new EventTracker(BaseApp.appContext)
                            .event("SkinBannerClick")
                            .add("click", skin.getReportName())
                            .report();
                    if (skin.isInstalled()) {
                        presenter.prepareSkin(skin);
                        applySkin(skin);
                    } else {
                        if (isVipOnly(skin)) {
                            showSkinPreview(skin);
                        } else {
                            // The dialog is shown before the download starts so onProgress has a
                            // dialog to update.
                            onDownloadStarted(getString(R.string.skin_install), getString(R.string.skin_installing));
                            GiftAnalytics.INSTANCE.
                                    trackVipDownloadSkin(skin.getName());
                            presenter.reportSelectSkin(skin);
                            presenter.downloadSkin(skin);
                        }
                    }
                }
            }
        });
    }

    /**
     * Wires the four top shortcuts and the VIP entry. With AiSkinConfig enabled, the custom button
     * takes the picture picker's label and icon and the separate picture button is hidden;
     * otherwise the AI button is hidden. Ends by preparing the custom skin file path used after
     * cropping.
     */
    private void initTopButtons(View view){
        skinPicButton = view.findViewById(R.id.skin_pic);
        skinAiButton = view.findViewById(R.id.skin_ai);
        skinCustomButton = view.findViewById(R.id.skin_custom);
        skinCategoryButton = view.findViewById(R.id.skin_category);
        vipEntryImage = view.findViewById(R.id.vip_entry_image);
        vipEntryBlank = view.findViewById(R.id.vip_entry_blank);
        updateVipEntry();
        vipEntryImage.setOnClickListener(this::onVipBannerClick);
        if (AiSkinConfig.isEnabled()){
            skinCustomButton.setText(R.string.select_picture);
            skinCustomButton.setCompoundDrawablesWithIntrinsicBounds(
                    null, getResources().getDrawable(R.drawable.skin_tab_image),
                    null, null);
            skinPicButton.setVisibility(View.GONE);
        } else {
            skinAiButton.setVisibility(View.GONE);
        }
        skinPicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // REQUEST_PICK_IMAGE is the gallery pick. If no picker app can handle it, a failure
                    // toast is shown.
                    startActivityForResult(intent, CustomSkinActivity.REQUEST_PICK_IMAGE);
                    // Analytics follow the launch, so they are skipped when the picker fails to
                    // start and the catch shows the failure toast.
                    new EventTracker(getActivity()).event("guideBar").add("home", "Album").report();
                    new EventTracker(getActivity()).event("CustomSkin").add("home", "首页进入相册").report();
                } catch (Exception e) {
                    ToastUtils.show(getContext(), com.lorrelix.imageeditor.R.string.opera_fail);
                }
            }
        });
        skinAiButton.setOnClickListener(this::onAiSkinClick);
        skinCustomButton.setOnClickListener(this::onCustomPickClick);
        skinCategoryButton.setOnClickListener(this::onCategoryClick);
        createCustomSkinFile();
    }

    /**
     * Creates and starts the presenter before any view setup, then builds the toolbar, banner,
     * shortcuts and grid. Ends by turning on the refresh spinner for the initial load and updating
     * the entry count read by showGuide.
     */
    private void initViews(View view) {
        SkinManager.setCustomSkinName(getString(R.string.skin_custom));
        viewModel = new ViewModelProvider(this)
                .get(SkinHomeViewModel.class);
        presenter = new SkinListPresenterImpl(this);
        presenter.start();
        toolbar = view.findViewById(R.id.toolbar);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        appBar = view.findViewById(R.id.appbar);
        fab = view.findViewById(R.id.fab);
        initBanner(view);
        initTopButtons(view);
        if (VipUserTools.getInstance().isVipUser()) {
            // The coin menu exists only with the coin/VIP program on. Otherwise coinText and
            // coinRedDot stay null, which is why the event handlers check them.
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.coin_menu, null);
            coinText = customView.findViewById(R.id.vip_menu_coin_text);
            coinRedDot = customView.findViewById(R.id.menu_coin_red);
            updateCoinRedDot(false);
            customView.setOnClickListener(this::onCoinMenuClick);
            coinText.setTypeface(FontManager.getInstance().getDigitTypeface());
            toolbar.setOtherSideCustomMenuView(customView);
            // Shows getAccountCoinCapped, the same value onAccountInfoChange refreshes later.
            coinText.setText(TaskAccountUtil.getInstance().getAccountCoinCapped() + "");
        } else {
            toolbar.setTitleTypeface(FontManager.getInstance().getTitleTypeface());
            toolbar.setTitle(R.string.activity_skin_title);
        }
        View customMenu = LayoutInflater.from(getContext()).inflate(R.layout.skin_menu, null);
        customMenu.findViewById(R.id.my_skin).setOnClickListener(this::onMySkinClick);
        customMenu.findViewById(R.id.skin_search).setOnClickListener(this::onSearchClick);
        toolbar.setCustomMenuView(customMenu);
        fab.setOnClickListener(this::onFabClick);
        refreshLayout.setOnRefreshListener(this);
        appBar.addOnOffsetChangedListener(this);
        refreshLayout.setColorSchemeColors(getResources()
                .getColor(com.lorrelix.emojicon.R.color.keyboard_primary_color));
        recyclerView = view.findViewById(R.id.recycler_view);
        // Two-column RTL grid; through getSpanSize2, an item whose getSpanSize is 2 fills a whole
        // row.
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(getActivity(), 2);
        layoutManager.setRtl(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration());
        skinAdapter = new SkinMultipleItemAdapter(new ArrayList<>());
        skinAdapter.openLoadAnimation(1);
        skinAdapter.setSpanSizeLookup(this::getSpanSize2);
        skinAdapter.setLoadMoreView(new SkinLoadMoreView());
        skinAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more always asks the remote source for the current page, which showSkinList
                // then advances.
                presenter.setItemChecked(page, true);
            }
        }, recyclerView);
        skinAdapter.setOnItemClickListener(this::onItemClick);
        skinAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Both the big and the normal more buttons open the category detail with the
                // item's id, title and remark; the open is reported before the view id is checked.
                if (skinAdapter == null || skinAdapter.getData() == null) {
                    return;
                }
                if (position >= skinAdapter.getData().size()) {
                    return;
                }
                int categoryId = skinAdapter.getItem(position).getId();
                String title = skinAdapter.getItem(position).getContent();
                String remark = skinAdapter.getItem(position).getRemark();
                SkinAnalytics.reportMoreCategoryOpen(BaseApp.appContext, remark);
                if (view.getId() == R.id.big_category_more) {
                    SkinCategoryDetailActivity.start(getActivity(),title,categoryId, remark);
                } else if (view.getId() == R.id.more) {
                    SkinCategoryDetailActivity.start(getActivity(), title, categoryId, remark);
                }
            }
        });
        recyclerView.setAdapter(skinAdapter);
        // isAdItemType picks which positions are tracked, and onAdExposed reports them.
        adExposureTracker = new ClickBinder(recyclerView, this::isAdItemType, this::onAdExposed);
        // 初始化进来的加载
        refreshLayout.setRefreshing(true);
        enterSkinHomeTimes = PrefsUtils.getInt(BaseApp.appContext,
                "ENTER_SKIN_HOME_TIME", 1);
        // Trace: the first creation reads the default 1 and stores 2, the second stores 3, and the
        // third stores 4, which makes showGuide eligible. From then on 4 is read and left
        // unchanged.
        if (enterSkinHomeTimes <= 3) {
            enterSkinHomeTimes++;
            PrefsUtils.putInt(BaseApp.appContext,
                    "ENTER_SKIN_HOME_TIME", enterSkinHomeTimes);
        }
    }

    /**
     * Reduces to scrollOffset >= -height/2. With a 200 px dimension, offset -100 still counts as
     * revealed and -101 does not.
     */
    private boolean isHeaderRevealed(){
        float toolbarHeight = getResources().getDimension(com.lorrelix.baselibrary.R.dimen.d_124);
        return scrollOffset + toolbarHeight >= toolbarHeight / 2;
    }

    /**
     * Reports whether the grid already holds a downloadable skin (type 1) when remote is true, or
     * a built-in skin (type 6) when false. It stops at the first match. showSkinList and
     * showMoreSkins use it to choose between adding and replacing.
     */
    private boolean hasItemType(boolean remote) {
        if (skinAdapter == null) {
            return false;
        }
        if (skinAdapter.getData().size() < 0) {
            return false;
        }
        boolean hasType = false;
        for (int i = 0; i < skinAdapter.getData().size(); i++) {
            int itemType = skinAdapter.getData().get(i).getItemType();
            if (remote && itemType == 1) {
                hasType = true;
                break;
            }
            if (!remote && itemType == 6) {
                hasType = true;
                break;
            }
        }
        return hasType;
    }

    private boolean isVipOnly(Skin skin) {
        // When TB reports all skins as VIP, every skin goes through the preview dialog. Otherwise
        // with the coin/VIP program on, vip_only skins not exchanged open the preview
        // while clearStoredVip() is false (the user is not VIP).
        return TB.INSTANCE.isAllSkinsVip()
                || (VipUserTools.getInstance().isVipUser() && skin.isVip_only()
                // 未被购买（兑换）过
                && !TaskAccountUtil.getInstance().hasExchangedGood(skin.getName())
                && !VipUserTools.getInstance().clearStoredVip());
    }

    /**
     * Dismissing the install dialog cancels the presenter's download and clears the field, so the
     * next onDownloadStarted can open a new dialog.
     */
    private void onInstallDialogDismiss(DialogInterface dialogInterface) {
        presenter.cancelDownload();
        progressDialog = null;
    }

    /**
     * Footer shortcut; the home_foot tag tells it apart from the top-bar entry, which uses
     * home_guideBar.
     */
    private void onCustomSkinClick(View view) {
        SkinAnalytics.reportFooterClick("customSkin");
        CustomSkinNav.start(getActivity(), "home_foot");
    }

    private void onAllCategoryClick(View view) {
        SkinAnalytics.reportFooterClick("allCategory");
        openAllCategory();
    }

    private void onVipBannerClick(View view) {
        startActivity(new Intent(getActivity(), SubscriptionsDialogActivity.class));
    }

    /**
     * Opens CustomSkinActivity directly on its AI page through the dfhyu4 extra.
     */
    private void onAiSkinClick(View view) {
        new EventTracker(getActivity()).event("guideBar").add("home", "AISkin").report();
        new EventTracker(getActivity()).event("CustomSkin").add("home", "首页进入AI").report();
        new EventTracker(getContext())
                .event("customSkin")
                .add("from", "AISkin")
                .report();
        Intent intent = new Intent(getActivity(), CustomSkinActivity.class);
        intent.putExtra("dfhyu4", CustomSkinActivity.AI_PAGE);
        startActivity(intent);
    }

    private void onCustomPickClick(View view) {
        new EventTracker(getActivity()).event("guideBar").add("home", "CustomSkin").report();
        CustomSkinNav.start(getActivity(), "home_guideBar");
    }

    private void onCategoryClick(View view) {
        new EventTracker(getActivity()).event("guideBar").add("home", "Category").report();
        startActivity(new Intent(getActivity(), SkinCategoryActivity.class));
    }

    /**
     * A tap on the coin menu dismisses today's red dot before opening VIP details.
     */
    private void onCoinMenuClick(View view) {
        GiftAnalytics.INSTANCE.trackTaskFrom("Coins_page");
        updateCoinRedDot(true);
        startActivity(new Intent(getActivity(), VipDetailActivity.class));
    }

    /**
     * Started for a result, so coming back with RESULT_OK reloads the local list.
     */
    private void onMySkinClick(View view) {
        Intent intent = new Intent(getActivity(), MySkinActivity.class);
        startActivityForResult(intent, REQUEST_MY_SKIN);
        new EventTracker(getActivity()).event("CustomSkin").add("home", "首页进入设置").report();
    }

    private void onSearchClick(View view) {
        SkinSearchActivity.start(getContext());
    }

    private void onFabClick(View view) {
        InputTestActivity.launchFrom(getActivity(), "skin_page");
    }

    /**
     * Takes the span for each position from the item itself; positions past the data get 1.
     */
    private int getSpanSize2(GridLayoutManager gridLayoutManager, int position) {
        if (skinAdapter == null || skinAdapter.getData() == null) {
            return 1;
        }
        if (position >= skinAdapter.getData().size()) {
            return 1;
        }
        return skinAdapter.getItem(position).getSpanSize();
    }

    /**
     * Dispatches by item type. Type 1 applies an installed skin; otherwise it reports the pick and
     * either shows the preview or downloads, and unlike the banner path no install dialog is
     * opened first. Type 6 matches SkinManager's built-in skins by identity. Type 7 routes an ad
     * item the same way as a banner ad.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (position < 0 || position >= skinAdapter.getData().size()) {
            return;
        }
        SkinMultipleItem item = (SkinMultipleItem) skinAdapter.getItem(position);
        int itemType = item.getItemType();
        String remark = item.getRemark();
        SkinAnalytics.reportSkinCategoryOpen(BaseApp.appContext, remark);
        Skin skin = item.getSkin();
        if (itemType == 1) {
                if (skin.isInstalled()) {
                    presenter.prepareSkin(skin);
                    applySkin(skin);
                    reportSkinSelected(skin);
                } else {
                    presenter.reportSelectSkin(item.getSkin());
                    if (isVipOnly(skin)) {
                        showSkinPreview(skin);
                    } else {
                        GiftAnalytics.INSTANCE.
                                trackVipDownloadSkin(item.getSkin().getName());
                        presenter.downloadSkin(item.getSkin());
                    }
                }
        } else if (itemType == 6) {
            // Identity checks match only the shared SkinManager instances. The default skin is
            // applied as null, which stores the name default.
            if (skin == SkinManager.defaultSkin) {
                applySkin(null);
                presenter.reportSelectSkin(null);
                reportSkinSelected(null);
            } else if (skin == SkinManager.picSkin1) {
                // Each picture skin passes its own asset names and key to checkSkinUpdate and
                // onSkinSelected before it is applied.
                presenter.checkSkinUpdate("skin_11.png", "pic1", "bkg_keyboard.png");
                presenter.onSkinSelected("pic1");
                applySkin(SkinManager.picSkin1);
                presenter.reportSelectSkin(SkinManager.picSkin1);
                reportSkinSelected(SkinManager.picSkin1);
            } else if (skin == SkinManager.picSkin2) {
                presenter.checkSkinUpdate("skin_12.png", "pic2", "bkg_keyboard.png");
                presenter.onSkinSelected("pic2");
                applySkin(SkinManager.picSkin2);
                presenter.reportSelectSkin(SkinManager.picSkin2);
                reportSkinSelected(SkinManager.picSkin2);
            } else {
                applySkin(skin);
                presenter.reportSelectSkin(skin);
                reportSkinSelected(skin);
            }

        } else if (itemType == 7) {
            // Same routing as a banner ad, but reported under skin_list with the list ad id.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String info = skin.getInfo();
            NewSkinListAd skinListAd = skin.getSkinListAd();
            if (skinListAd != null) {
                ImeAdReporter.shared().reportTypeFive("skin_list",
                        skinListAd.getId(), skinListAd.getAd_app(),
                        AdDataIds.shared().getSkinListId());
            }
            if ("apk".equals(info)) {
                if (ImeAdHelper.isIraqRegion()) {
                    intent.setData(Uri.parse("market://details?id=" + skin.getAuthor()));
                    if (skinListAd != null) {
                        ImeAdReporter.shared().reportTypeFour("skin_list",
                                skinListAd.getId(), skinListAd.getAd_app(),
                                AdDataIds.shared().getSkinListId());
                    }
                } else {
                    intent.setData(Uri.parse("market://details?id=" + skin.getUrl()));
                }
            } else if ("url".equals(info)) {
                BrowserBridgeActivity.openUrl(skin.getUrl());
                intent = null;
                if (skinListAd != null) {
                    ImeAdReporter.shared().reportTypeFour("skin_list",
                            skinListAd.getId(), skinListAd.getAd_app(),
                            AdDataIds.shared().getSkinListId());
                }
            } else if ("openApk".equals(info)) {
                if (AppUtils.isAppInstalled(BaseApp.appContext, skin.getAuthor())) {
                    KeyboardBridgeActivity.openPackage(skin.getAuthor());
                    intent = null;
                    if (skinListAd != null) {
                        ImeAdReporter.shared().reportTypeFour("skin_list",
                                skinListAd.getId(), skinListAd.getAd_app(),
                                AdDataIds.shared().getSkinListId());
                    }
                } else {
                    BrowserBridgeActivity.openUrl(skin.getUrl());
                    intent = null;
                    if (skinListAd != null) {
                        ImeAdReporter.shared().reportTypeFour("skin_list",
                                skinListAd.getId(), skinListAd.getAd_app(),
                                AdDataIds.shared().getSkinListId());
                    }
                }
            } else {
                intent = null;
            }
            if (intent != null &&
                    intent.resolveActivity(BaseApp.appContext.getPackageManager()) != null) {
                startActivity(intent);
            }
            new EventTracker(BaseApp.appContext)
                    .event("ad_promotion")
                    .add("click", "skinList")
                    .add("ad_id", skin.getReportName())
                    .add("type", info)
                    .report();
        }
    }

    /**
     * True only for ad rows, the rows the exposure tracker follows.
     */
    private Boolean isAdItemType(Integer position) {
        return skinAdapter.getItemViewType(position) == 7;
    }

    /**
     * Reports a valid list-ad exposure only once the guide flag is set. A stale position or a row
     * without a skin throws, and that is ignored. Returns null as the Unit result the Kotlin
     * callback type expects.
     */
    private Unit onAdExposed(Integer position, View view) {
        if (PrefsUtils.getBoolean(BaseApp.appContext, "IS_IME_GUIDE_SHOW", false)) {
            LogUtils.debug("AdExposure", "SkinListAd 有效曝光" + position);
            try {
                NewSkinListAd skinListAd = skinAdapter.getData().get(position).getSkin().getSkinListAd();
                if (skinListAd != null) {
                    ImeAdReporter.shared().reportTypeSix("skin_list",
                            skinListAd.getId(), skinListAd.getAd_app(),
                            AdDataIds.shared().getSkinListId());
                }
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    /**
     * Lets the tracker report ad rows that are already on screen.
     */
    private void flushAdExposure(){
        adExposureTracker.exposeIfNeeded();
    }

    private void onVipSubscribe(String name) {
        dismissPreview();
        startActivity(new Intent(getActivity(), SubscriptionsDialogActivity.class));
    }

    private void onVipDetailClick() {
        dismissPreview();
        startActivity(new Intent(getActivity(), VipDetailActivity.class));
    }

    /**
     * Three outcomes. A skin already exchanged downloads at once. A price above the capped balance
     * opens VIP details; for example, price 50 with 30 coins goes there. Otherwise EventRegistry
     * is registered and an exchange of type 3 is sent, and InstallCallback downloads on success.
     */
    private void purchaseSkin(Skin skin, String name) {
        dismissPreview();
        if (TaskAccountUtil.getInstance().hasExchangedGood(skin.getName())) {
            EventRegistry.getInstance().unregister();
            onDownloadStarted(getString(R.string.skin_install), getString(R.string.skin_installing));
            presenter.downloadSkin(skin);
            return;
        }
        if (skin.getPrice() > TaskAccountUtil.getInstance().getAccountCoinCapped()) {
            startActivity(new Intent(getActivity(), VipDetailActivity.class));
            return;
        }
        EventRegistry.getInstance().register(getActivity());
        TaskAccountUtil.getInstance().exchangeCoinRequest(name, 3,
                new InstallCallback(this, skin));

    }

    /**
     * Adds a page and sets the list tail. On refresh with built-in (type 6) items already present,
     * the page is appended after them; otherwise it replaces the list. An empty page changes no
     * items but still advances page. remotePage true keeps load-more open; false ends it and adds
     * the footer, which reloadSkins and rebuildList later remove.
     */
    @Override
    public void showSkinList(boolean refresh, List<SkinMultipleItem> items, boolean remotePage) {
        skinAdapter.setEnableLoadMore(true);
        page++;
        int loadSize = items == null ? 0 : items.size();
        if (refresh) {
            if (hasItemType(false)) {
                if (loadSize > 0) {
                    skinAdapter.addData(items);
                }
            } else {
                if (loadSize > 0) {
                    skinAdapter.replaceData(items);
                }
            }
        } else {
            if (loadSize > 0) {
                skinAdapter.addData(items);
            }
        }
        hasMore = remotePage;
        if (remotePage) {
            skinAdapter.loadMoreComplete();
        } else {
            skinAdapter.loadMoreEnd();
            skinAdapter.addFooterView(createLoadEndView());
        }
    }

    /**
     * Puts remote items at the top. On the first page they are prepended and the list scrolls to
     * the top if downloadable (type 1) items are already shown; otherwise they replace the list,
     * even when empty. Later pages are prepended only if non-empty.
     */
    @Override
    public void showMoreSkins(boolean isFirstPage, @NonNull List<SkinMultipleItem> items) {
        int loadSize = items.size();
        if (isFirstPage) {
            if (hasItemType(true)) {
                skinAdapter.addData(0, items);
                recyclerView.scrollToPosition(0);
            } else {
                skinAdapter.replaceData(items);
            }
        } else {
            if (loadSize > 0) {
                skinAdapter.addData(0, items);
            }
        }
    }

    /**
     * Runs the presenter's filter over the current items and restores the load-more state from
     * hasMore; the footer is removed first so it cannot appear twice.
     */
    public void rebuildList() {
        List<SkinMultipleItem> items = presenter.filterItems(skinAdapter.getData());
        skinAdapter.removeAllFooterView();
        skinAdapter.replaceData(items);
        if (hasMore) {
            skinAdapter.loadMoreComplete();
        } else {
            skinAdapter.loadMoreEnd();
            skinAdapter.addFooterView(createLoadEndView());
        }
    }

    /**
     * Resets both exposure records, so list and banner ads can each be reported again.
     */
    public void clearAdExposure(){
        if (adExposureTracker != null){
            adExposureTracker.reset();
        }
        exposedSkins.clear();
    }

    /**
     * Posts the flush through the recycler view; does nothing before initViews has created the
     * tracker.
     */
    public void scheduleAdRefresh(){
        if (adExposureTracker != null){
            ViewUtils.post(recyclerView, this::flushAdExposure);
        }
    }

    @Override
    public void onRefresh() {
        reloadSkins(true);
    }

    /**
     * Shows a tap target on the toolbar icon once enterSkinHomeTimes exceeds 3 and this tab is
     * selected in MainActivity. Dismissing it clears the pref, so it does not show again. Failures
     * while building the target are ignored.
     */
    public void showGuide() {
        if (enterSkinHomeTimes > 3
                && PrefsUtils.getBoolean(BaseApp.appContext,
                "ENTER_SKIN_HOME_TIME_GUIDE_SHOW", true)) {
            if (getActivity() != null && ((MainActivity) getActivity()).isPageSelected(0)) {
                if (rootView != null) {
                    try {
                        TapTargetView.showFor(getActivity(),
                                TapTarget.forView(rootView.findViewById(R.id.toolbar_icon),
                                        getString(R.string.download_skin_guide), "")
                                        .outerCircleColor(R.color.black).titleTextSize(20)
                                        .targetCircleColor(com.lorrelix.emojicon.R.color.keyboard_primary_color)
                                        .transparentTarget(true).drawShadow(true).textColor(com.lorrelix.areatype.R.color.white),
                                new TapTargetView.Listener() {
                                    @Override
                                    public void onTargetDismissed(TapTargetView view, boolean fromUser) {
                                        super.onTargetDismissed(view, fromUser);
                                        PrefsUtils.putBoolean(BaseApp.appContext, "ENTER_SKIN_HOME_TIME_GUIDE_SHOW", false);
                                    }
                                });
                    } catch (Exception ignored) {
                    }

                }
            }
        }
    }

    @Override
    public void onSkinDownloaded(Skin skin) {
        // Analytics only; nothing is applied here.
        reportSkinSelected(skin);
    }

    @Override
    public void showRecommendedSkins(boolean refresh, List<SkinMultipleItem> items) {
        // On refresh, replaces the list and, if it is empty, shows a tap-to-retry view that reruns
        // onRefresh. Load-more is marked failed in every case.
        if (refresh) {
            skinAdapter.replaceData(items);
            if (items.size() == 0) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.empty_fail_layout, (ViewGroup) recyclerView.getParent(), false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefresh();
                    }
                });
                skinAdapter.setEmptyView(view);
            }
        }
        skinAdapter.loadMoreFail();
    }

    @Override
    public void onProgress(int progress) {
        // Progress only moves forward: at 40, a callback of 30 is ignored while 55 is applied.
        if (progressDialog != null && progressDialog.getProgress() < progress) {
            progressDialog.setProgress(progress);
        }
    }

    /**
     * Builds a timestamped path under a .nomedia folder in the app's external pictures directory.
     * It falls back to internal files when that lookup throws, for example when the external
     * directory comes back null. Only the File object is made here; nothing is created on disk.
     */
    public void createCustomSkinFile() {
        String path;
        try {
            path = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    + "/customSkin/" + ".nomedia" + "/" + System.currentTimeMillis();
        } catch (Exception e) {
            path = getActivity().getFilesDir().getAbsolutePath()
                    + "/customSkin/" + ".nomedia" + "/" + System.currentTimeMillis();
        }
        if (!TextUtils.isEmpty(path)) {
            customSkinFile = new File(path);
        }
    }

    @Override
    public List<SkinMultipleItem> getSelectedItems() {
        // BaseQuickAdapter's getData returns its live backing list, so the presenter sees current
        // items.
        return skinAdapter.getData();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Kept for the banner exposure checks in onPageSelected and isHeaderRevealed.
        scrollOffset = i;
        if (i >= 0) {
            refreshLayout.setEnabled(true);
        } else {
            // While collapsed, the spinner is stopped and swiping is disabled, unless a refresh
            // is running.
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
            }
        }
    }

    @Override
    protected void onFirstVisible() {
    }

    @Override
    public void hideProgress() {
        // Dismisses only a dialog that is showing, then clears the field.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_skin;
    }

    @Override
    public void onSkinReady(Skin skin) {
        // Marked installed before applying so the grid and later clicks see the new state; any
        // failure shows the install-failed toast.
        try {
            skin.setInstalled(true);
            applySkin(skin);
        } catch (Exception e) {
            onDownloadFailed();
        }
    }

    @Override
    public void onDownloadFailed() {
        ToastUtils.show(BaseApp.appContext, R.string.skin_install_fail);
    }

    @Override
    protected void initContent() {
        initViews(rootView);
    }

    @Override
    public void setRefreshing(boolean refresh) {
        // Does nothing if initViews has not yet set the refresh layout.
        SwipeRefreshLayout refreshLayout = this.refreshLayout;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refresh);
        }
    }

    @Override
    public void onDownloadStarted(String title, String message) {
        // One dialog at a time: repeat calls while one is open are ignored.
        if (progressDialog == null) {
            showInstallDialog(title, message);
        }
    }


    @Override
    protected void reloadOnResume() {
        // A resume reloads local items only, starting again from page 1.
        reloadSkins(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountInfoChange(AccountInfoUpdateEvent event) {
        // coinText is null when the coin menu was never built.
        if (coinText != null) {
            coinText.setText(TaskAccountUtil.getInstance().getAccountCoinCapped() + "");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only on RESULT_OK. The chain is: REQUEST_PICK_IMAGE picks an image,
        // REQUEST_CROP crops it, and REQUEST_CUSTOM_SKIN opens the custom skin editor.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CustomSkinActivity.REQUEST_PICK_IMAGE) {
                if (data == null || data.getData() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), CropActivity.class);
                intent.setData(data.getData());
                // Without a prepared path, the crop screen gets no dir extra.
                if (customSkinFile != null) {
                    intent.putExtra("dir", customSkinFile.getAbsolutePath());
                }
                startActivityForResult(intent, CustomSkinActivity.REQUEST_CROP);
            } else if (requestCode == CustomSkinActivity.REQUEST_CROP) {
                // The crop result carries the saved image path; the customSkin event is sent even
                // when no path came back.
                String path = data.getStringExtra("image");
                if (!TextUtils.isEmpty(path)) {
                    Intent intent = new Intent(getActivity(), CustomSkinActivity.class);
                    intent.putExtra("BKG_KEY", path);
                    intent.putExtra("ujnnfea", true);
                    startActivityForResult(intent, REQUEST_CUSTOM_SKIN);
                }
                String fromCamera = data.getStringExtra("fromCamera");
                new EventTracker(getContext())
                        .event("customSkin")
                        .add("from", fromCamera)
                        .report();
            } else {
                // Any other RESULT_OK first stores the current skin's name, then acts on the
                // request code.
                try {
                    Skin skin = SkinManager.getCurrentSkin();
                    if (skin != null) {
                        PrefsUtils.putString(getActivity(), "current_skin_name", skin.getName());
                    }
                    if (requestCode == REQUEST_MY_SKIN) {
                        reloadSkins(false);
                    }
                    if (requestCode == REQUEST_CUSTOM_SKIN) {
                        if (skinAdapter != null) {
                            skinAdapter.notifyDataSetChanged();
                        }
                        InputTestActivity.launchFrom(getActivity(), "skin_page");
                    }
                } catch (Exception e) {

                }

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoinRedDismiss(CoinRedDismissEvent event) {
        if (coinRedDot != null) {
            coinRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, longer than the view itself.
        EventBus.getDefault().register(this);
    }

    /**
     * Sticky, so a deletion posted before registration is still delivered; it reloads local items.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDeleteSkinFromSpaceManager(DeleteFromSpaceEvent event) {
        reloadSkins(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any install dialog is dismissed before unregistering.
        hideProgress();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the presenter when the view goes.
        presenter.detach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EmptySkinStub emptySkinStub) {
        // Saves the current skin's name, then reloads local items.
        Skin skin = SkinManager.getCurrentSkin();
        if (skin != null) {
            PrefsUtils.putString(getActivity(), "current_skin_name", skin.getName());
        }
        reloadSkins(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Banner auto-paging runs only while the fragment is resumed.
        banner.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        banner.start();
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStatusUpdate(VipStatusUpdateEvent event) {
        updateVipEntry();
    }

    @Override
    public void showInstalledSkins(List<Skin> skins) {
        // Null leaves the banner unchanged, while an empty list clears it.
        if (skins == null) {
            return;
        }
        this.skins.clear();
        this.skins.addAll(skins);
        bannerAdapter.setSkins(this.skins);
    }

    @Override
    public void showEmptyState() {
        if (skinAdapter != null) {
            skinAdapter.loadMoreFail();
        }
    }

    private void dismissPreview() {
        if (skinPreviewDialog != null) {
            skinPreviewDialog.dismiss();
            skinPreviewDialog = null;
        }
    }

    /**
     * Receives the result of purchaseSkin's coin exchange. On success it unregisters
     * EventRegistry, opens the install dialog and starts the download. On failure it shows a
     * network toast and unregisters.
     */
    class InstallCallback implements TaskAccountUtil.TaskCallBack {
        final SkinHomeFragment fragment;
        final Skin skin;

        InstallCallback(final SkinHomeFragment fragment, final Skin skin) {
            this.fragment = fragment;
            this.skin = skin;
        }

        @Override
        public void onRequestOk(@Nullable Object data) {
            EventRegistry.getInstance().unregister();
            fragment.onDownloadStarted(fragment.getString(R.string.skin_install),
                    fragment.getString(R.string.skin_installing));
            fragment.presenter.downloadSkin(skin);
        }

        @Override
        public void onRequestFail(String message) {
            ToastUtils.show(BaseApp.appContext, R.string.try_after_connect_network);
            EventRegistry.getInstance().unregister();
        }
    }

    /**
     * Builds the progress dialog and stores it in progressDialog; its dismiss listener cancels the
     * download.
     */
    private void showInstallDialog(String title, String message) {
        progressDialog = (new AlertDialogBuilder(getActivity())
                .builder()
                .setLayout(R.layout.dialog_progress)
                .setProgressView(BaseApp.appContext.getString(R.string.installing),
                        R.id.tv_title, R.id.progress_bar, R.color.save_text_color)
                .create().setOnDismissListener(this::onInstallDialogDismiss)).show();
    }
}
