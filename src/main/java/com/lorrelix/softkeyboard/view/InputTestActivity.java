/*
 * A screen where the user tries the keyboard in a text field and sees at most one promotional
 * image. When it is launched with a source name, it also shows a row of share targets. onCreate
 * reads the optional source extra, switches to a preview window background with always-visible
 * soft input when the extra is present, wires share buttons for installed apps and picks the ad.
 * onResume opens the keyboard, prefetches ad data and clears the static launch guard. Ad clicks
 * branch on the old or new ad format into handleAdAction, and EventBus events either reveal the
 * share row after the keyboard closes or finish the screen.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorrelix.api.model.InputTestAdWrapper;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.common.util.ViewUtils2;
import com.lorrelix.imagelibrary.ImageLoader;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.skin.home.ScoreOnceDialog;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinHelper;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.util.DpUtils;
import com.lorrelix.util.AppInitializer;
import com.lorrelix.util.InputPreviewDataUtils;
import com.lorrelix.util.Logger;
import com.lorrelix.util.ShareUtil;
import com.lorrelix.util.ads.AdDataIds;
import com.lorrelix.util.ads.ImeAdReporter;
import com.lorrelix.view.BrowserBridgeActivity;
import com.lorrelix.view.KeyboardBridgeActivity;

import event.KeyboardCloseEvent;
import event.KnowCloseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InputTestActivity extends BaseActivity implements View.OnClickListener {

    private ImageView facebookShare;
    private ImageView whatsappShare;
    private ImageView instagramShare;
    private ImageView messengerShare;
    private ImageView adImage;
    private ImageView shareButton;
    private ImageView adCloseButton;

    private View shareGroup;

    /**
     * Holds either an old-format or a new-format ad. Every ad path checks the old ad first and
     * falls back to the new one.
     */
    private InputTestAdWrapper adWrapper;

    /**
     * Intent extra key for the source name. Only launchFrom puts it, and its presence decides
     * hasFrom.
     */
    private static final String EXTRA_FROM = "uik";
    // set while a launch is pending, cleared in onResume
    private static boolean isLaunching;

    private String from;
    /**
     * True when the source extra is non-empty. It enables the preview background, the
     * always-visible soft input and the share buttons.
     */
    private boolean hasFrom;
    /**
     * Assigned only inside the hasFrom branch, so it stays false for a plain launch, and
     * onKeyboardCloseEvent then never shows the share row.
     */
    private boolean hasShareApp;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The pending exposure report. It is kept so that hiding the ad or destroying the activity can
     * cancel it.
     */
    private Runnable hideAdRunnable = null;


    /**
     * Every exit path goes through here, whether back press, a tap on the root or KnowCloseEvent,
     * so the flag is set on each exit.
     */
    @Override
    public void finish() {
        super.finish();
        ScoreOnceDialog.scoreDialogShown = true;
    }

    /**
     * Showing the ad schedules reportAdExposure 2000 ms later, so an exposure is reported only if
     * the ad stays up that long. Closing it sooner removes the callback. Only onCreate passes
     * true, so at most one report is scheduled per activity.
     */
    private void setAdVisible(boolean isShow) {
        if (isShow) {
            adImage.setVisibility(View.VISIBLE);
            adCloseButton.setVisibility(View.VISIBLE);
            hideAdRunnable = () -> reportAdExposure();
            handler.postDelayed(hideAdRunnable, 2000);
        } else {
            adImage.setVisibility(View.GONE);
            adCloseButton.setVisibility(View.GONE);
            if (hideAdRunnable != null) {
                handler.removeCallbacks(hideAdRunnable);
            }
            hideAdRunnable = null;
        }
    }

    /**
     * adCloseButton and adImage must already be looked up, as onCreate does just before this call.
     */
    private void bindClickListeners() {
        adCloseButton.setOnClickListener(this::onAdCloseClick);
        adImage.setOnClickListener(this::onAdImageClick);
    }

    /**
     * Old-format ads are only logged. New-format ads also send the type-seven report, and any
     * exception from that report is swallowed so the delayed callback cannot crash the main
     * thread.
     */
    private void reportAdExposure() {
        if (adWrapper.getOldAd() != null) {
            Logger.debug("AdExposure", "inputPreview 有效曝光" + adWrapper.getOldAd().getAd_id());

        } else if (adWrapper.getNewAd() != null) {
            try {
                Logger.debug("AdExposure", "inputPreview 有效曝光" + adWrapper.getNewAd().getEvent_name());
                ImeAdReporter.shared().reportTypeSeven("skin_preview", adWrapper.getNewAd().getId(), adWrapper.getNewAd().getAd_app(), AdDataIds.shared().getInputPreviewId());
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private void onAdCloseClick(View v) {
        setAdVisible(false);
    }

    /**
     * For an old ad that is installed, install_action true goes to handleAdAction(true,false);
     * otherwise the app is opened directly and tracked as action 1. When it is not installed, the
     * call is handleAdAction(false,false). New ads follow the same branching with install_action
     * == 1, but every click first sends the type-two report whatever happens next.
     */
    private void onAdImageClick(View v) {
        if (adWrapper == null) return;

        if (adWrapper.getOldAd() != null) {
            if (AppUtils.isAppInstalled(BaseApp.appContext, adWrapper.getOldAd().getPackage_name())) {
                if (adWrapper.getOldAd().getInstallAction()) {
                    handleAdAction(true, false);
                } else {
                    KeyboardBridgeActivity.openPackage(adWrapper.getOldAd().getPackage_name());
                    new EventTracker(BaseApp.appContext).setCategory("InputPreviewAd")
                            .put("clickId", adWrapper.getOldAd().getAd_id())
                            .put("action", "1")
                            .report();
                }
            } else {
                handleAdAction(false, false);
            }

        } else if (adWrapper.getNewAd() != null) {
            boolean installed = AppUtils.isAppInstalled(BaseApp.appContext, adWrapper.getNewAd().getApp_pkg());
            // The click report is sent before the installed branch, so it fires even when
            // handleAdAction ends up opening nothing.
            ImeAdReporter.shared().reportTypeTwo("skin_preview", adWrapper.getNewAd().getId(), adWrapper.getNewAd().getAd_app(), AdDataIds.shared().getInputPreviewId());
            if (installed) {
                if (adWrapper.getNewAd().getInstall_action() == 1) {
                    handleAdAction(true, true);
                } else {
                    KeyboardBridgeActivity.openPackage(adWrapper.getNewAd().getApp_pkg());
                    new EventTracker(BaseApp.appContext).setCategory("InputPreviewAd")
                            .put("clickId", adWrapper.getNewAd().getEvent_name())
                            .put("action", "1")
                            .report();
                    ImeAdReporter.shared().reportTypeFour("skin_preview", adWrapper.getNewAd().getId(), adWrapper.getNewAd().getAd_app(), AdDataIds.shared().getInputPreviewId());
                }
            } else {
                handleAdAction(false, true);
            }
        }
    }

    /**
     * Each share handler reports two separate events: one with the target and one with the source
     * name.
     */
    private void shareOther(View v) {
        shareSetup();
        new EventTracker(this).setCategory("SkinShare").put("shareto", "other").report();
        new EventTracker(this).setCategory("SkinShare").put("from", from).report();
    }

    private void shareWhatsapp(View v) {
        // Only the WhatsApp target passes the source name to ShareUtil; the others share to a
        // package without it.
        ShareUtil.shareSkinPreview(this, from, "com.whatsapp");
        new EventTracker(this).setCategory("SkinShare").put("shareto", "whatsapp").report();
        new EventTracker(this).setCategory("SkinShare").put("from", from).report();
    }

    private void shareInstagram(View v) {
        ShareUtil.shareToPackage(this, "com.instagram.android");
        new EventTracker(this).setCategory("SkinShare").put("shareto", "ins").report();
        new EventTracker(this).setCategory("SkinShare").put("from", from).report();
    }

    private void shareFacebook(View v) {
        ShareUtil.shareToPackage(this, "com.facebook.katana");
        new EventTracker(this).setCategory("SkinShare").put("shareto", "facebook").report();
        new EventTracker(this).setCategory("SkinShare").put("from", from).report();
    }

    private void shareMessenger(View v) {
        ShareUtil.shareToPackage(this, "com.facebook.orca");
        new EventTracker(this).setCategory("SkinShare").put("shareto", "messenger").report();
        new EventTracker(this).setCategory("SkinShare").put("from", from).report();
    }

    private void showShareGroup() {
        shareGroup.setVisibility(View.VISIBLE);
        adjustAdHeight();
    }

    /**
     * A second call is dropped until onResume clears the guard. NEW_TASK is needed because the
     * context may not be an activity, and SINGLE_TOP reuses an instance already on top.
     */
    public static void launch(Context context) {
        if (isLaunching) return;
        isLaunching = true;
        Intent intent = new Intent(context, InputTestActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Falls back to launch, which sends no source extra and so shows no share buttons, when there
     * is no current skin or when SkinHelper's skin name equals the current skin's name. Only a
     * differing name launches with the source extra.
     */
    public static void launchFrom(Context context, String name) {
        Skin skin = SkinManager.getCurrentSkin();
        if (skin == null) {
            launch(context);
            return;
        }
        if (SkinHelper.getCurrentSkinName(context).equals(skin.getName())) {
            launch(context);
            return;
        }

        if (isLaunching) return;
        isLaunching = true;
        Intent intent = new Intent(context, InputTestActivity.class);
        intent.putExtra(EXTRA_FROM, name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void shareSetup() {
        ShareUtil.shareImage(this);
        ShareUtil.fetchShareInfo();
    }

    /**
     * New ads use action_type 1 for a URL in the browser bridge, 2 to open the app and 3 for the
     * store page. Old ads use open_type 1 to open the app, 2 for the store and 3 for a URL. Any
     * other value is still tracked but opens nothing. Store and URL intents start only if some
     * activity resolves them, so a device without a matching handler does nothing.
     */
    private void handleAdAction(boolean isInstall, boolean isNewAd) {
        Intent intent = null;
        if (isNewAd) {
            if (adWrapper.getNewAd() == null) {
                return;
            }
            int actionType = adWrapper.getNewAd().getAction_type();
            // opening the app falls back to the web page when it is not installed
            if (actionType == 2 && !isInstall) {
                actionType = 1;
            }
            new EventTracker(BaseApp.appContext).setCategory("InputPreviewAd")
                    .put("clickId", adWrapper.getNewAd().getEvent_name())
                    .put("action", actionType + "_New")
                    .report();
            if (actionType == 2) {
                KeyboardBridgeActivity.openPackage(adWrapper.getNewAd().getApp_pkg());
                ImeAdReporter.shared().reportTypeFour("skin_preview", adWrapper.getNewAd().getId(), adWrapper.getNewAd().getAd_app(), AdDataIds.shared().getInputPreviewId());
            } else if (actionType == 3) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + adWrapper.getNewAd().getApp_pkg()));
                ImeAdReporter.shared().reportTypeFour("skin_preview", adWrapper.getNewAd().getId(), adWrapper.getNewAd().getAd_app(), AdDataIds.shared().getInputPreviewId());
            } else if (actionType == 1) {
                BrowserBridgeActivity.openUrl(adWrapper.getNewAd().getUrl());
                ImeAdReporter.shared().reportTypeFour("skin_preview", adWrapper.getNewAd().getId(), adWrapper.getNewAd().getAd_app(), AdDataIds.shared().getInputPreviewId());
            }
            if (intent != null && intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } else {
            if (adWrapper.getOldAd() == null) {
                return;
            }
            int openType = adWrapper.getOldAd().getOpen_type();
            // opening the app falls back to the web page when it is not installed
            if (openType == 1 && !isInstall) {
                openType = 3;
            }
            new EventTracker(BaseApp.appContext).setCategory("InputPreviewAd")
                    .put("clickId", adWrapper.getOldAd().getAd_id())
                    .put("action", "" + openType)
                    .report();
            if (openType == 1) {
                KeyboardBridgeActivity.openPackage(adWrapper.getOldAd().getPackage_name());
            } else if (openType == 2) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + adWrapper.getOldAd().getPackage_name()));
            } else if (openType == 3) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(adWrapper.getOldAd().getOpen_url()));
            }
            if (intent != null && intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Finishes directly so the shared finish hook always runs.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Registered on the root view in onResume, so a tap on the background finishes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A malformed extras bundle can throw here. from then stays null and the screen behaves as
        // a plain launch.
        try {
            from = getIntent().getStringExtra(EXTRA_FROM);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hasFrom = !TextUtils.isEmpty(from);
        if (hasFrom) {
            // The window background is set before setContentView. The root's own background is
            // cleared after inflation so the window drawable shows through.
            getWindow().setBackgroundDrawableResource(R.drawable.input_test);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        setContentView(R.layout.activity_input_test);
        if (hasFrom) {
            findViewById(com.lorrelix.emojicon.R.id.root).setBackground(null);
        }
        AppInitializer.init(getApplication());
        // Balanced by unregister in onDestroy; without it the close events below would never
        // arrive.
        EventBus.getDefault().register(this);
        adCloseButton = findViewById(R.id.ad_close);
        adImage = findViewById(R.id.input_test_ad_image);
        bindClickListeners();

        shareGroup = findViewById(R.id.share_group);
        if (hasFrom) {
            facebookShare = findViewById(R.id.share_facebook);
            whatsappShare = findViewById(R.id.share_whatsapp);
            instagramShare = findViewById(R.id.share_ins);
            messengerShare = findViewById(R.id.share_msg);
            shareButton = findViewById(R.id.share);

            // Each installed check has its own try, so a failure only counts that app as missing
            // and hides its button.
            boolean isFb = false;
            try {
                isFb = AppUtils.isAppInstalled(getApplication(), "com.facebook.katana");
            } catch (Exception e) {
            }
            boolean isWhatsapp = false;
            try {
                isWhatsapp = AppUtils.isAppInstalled(getApplication(), "com.whatsapp");
            } catch (Exception e) {
            }


            boolean isInsApp = false;
            try {
                isInsApp = AppUtils.isAppInstalled(getApplication(), "com.instagram.android");
            } catch (Exception e) {
            }

            boolean isMessenger = false;
            try {
                isMessenger = AppUtils.isAppInstalled(getApplication(), "com.facebook.orca");
            } catch (Exception e) {
            }

            if (!isFb) {
                facebookShare.setVisibility(View.GONE);
            }

            if (!isWhatsapp) {
                whatsappShare.setVisibility(View.GONE);
            }

            if (!isInsApp) {
                instagramShare.setVisibility(View.GONE);
            }

            if (!isMessenger) {
                messengerShare.setVisibility(View.GONE);
            }
            hasShareApp = isFb || isWhatsapp || isMessenger;
            shareButton.setOnClickListener(this::shareOther);
            whatsappShare.setOnClickListener(this::shareWhatsapp);
            instagramShare.setOnClickListener(this::shareInstagram);
            facebookShare.setOnClickListener(this::shareFacebook);
            messengerShare.setOnClickListener(this::shareMessenger);
        }

        // A null ad hides both ad views and cancels nothing, since no report is pending yet. The
        // two ad kinds track different values as showDetail: the ad id for old ads and the picture
        // URL for new ones.
        adWrapper = InputPreviewDataUtils.getInstance().nextAd();

        if (adWrapper == null) {
            setAdVisible(false);
        } else if (adWrapper.getOldAd() != null) {
            ImageLoader.loadRoundImage(this, adWrapper.getOldAd().getImage_url(), 0, 18, adImage);
            new EventTracker(BaseApp.appContext).setCategory("InputPreviewAd")
                    .put("showDetail", adWrapper.getOldAd().getAd_id())
                    .put("show", "show")
                    .report();
            setAdVisible(true);
        } else if (adWrapper.getNewAd() != null) {
            ImageLoader.loadRoundImage(this, adWrapper.getNewAd().getPic_url(), 0, 18, adImage);
            new EventTracker(BaseApp.appContext).setCategory("InputPreviewAd")
                    .put("showDetail", adWrapper.getNewAd().getPic_url())
                    .put("show", "show")
                    .report();
            ImeAdReporter.shared().reportTypeOne("skin_preview", adWrapper.getNewAd().getId(), adWrapper.getNewAd().getAd_app(), AdDataIds.shared().getInputPreviewId());
            setAdVisible(true);
        }
    }


    /**
     * Cancels a pending exposure report so it cannot run after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (hideAdRunnable != null) {
            handler.removeCallbacks(hideAdRunnable);
            hideAdRunnable = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardCloseEvent(KeyboardCloseEvent event) {
        if (event == null) {
            return;
        }
        if (event.closed && hasShareApp) {
            // The system short animation time is used as the delay only within 100 to 300 ms;
            // anything else becomes 200. For example, 400 gives 200 and 150 stays 150.
            int time = getResources().getInteger(android.R.integer.config_shortAnimTime);
            if (time > 300 || time < 100) {
                time = 200;
            }
            shareGroup.postDelayed(this::showShareGroup, time);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKnowCloseEvent(KnowCloseEvent event) {
        if (event == null) {
            return;
        }
        finish();
    }

    /**
     * Focus is cleared and requested again after asking for the soft input. Prefetched ad data
     * serves later launches, since this screen's ad was already chosen in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EditText editText = findViewById(R.id.input);
        ViewUtils2.showSoftInput(editText);
        editText.clearFocus();
        editText.requestFocus();
        findViewById(com.lorrelix.emojicon.R.id.root).setOnClickListener(this);
        InputPreviewDataUtils.getInstance().fetchAdData();
        isLaunching = false;
    }

    /**
     * The wanted height is screenWidth * 19 / 32 and the room is screenHeight - candidateHeight -
     * 4 * 60dp. The ad is only ever shrunk to that room, never grown. Example: width 1080 gives
     * 641; height 1200, a 120 px candidate bar and 60dp = 120 px give 1200 - 120 - 480 = 600, so
     * the image height becomes 600. Exceptions are swallowed, which leaves the size unchanged.
     */
    public void adjustAdHeight() {
        if (adWrapper == null) {
            return;
        }
        try {
            int screenWidth = DpUtils.getScreenWidth(BaseApp.appContext);
            // Dividing by 32.0 keeps the fraction before truncation, so 1080 gives 641.25 and then
            // 641.
            int needHeight = (int) (screenWidth * 19 / 32.0);
            int height = DpUtils.getScreenHeight(BaseApp.appContext);
            int candidateHeight = SoftKeyboard.getInstance().getCandidateHeight();
            int offsetHeight = height - candidateHeight - (int) DpUtils.dp2px(BaseApp.appContext, 60) * 4;
            Logger.debug("InputTestActivity", "resetHeight = " + offsetHeight + "; needHeight = " + needHeight);
            if (offsetHeight < needHeight) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) adImage.getLayoutParams();
                layoutParams.height = offsetHeight;
                adImage.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
        }
    }
}
