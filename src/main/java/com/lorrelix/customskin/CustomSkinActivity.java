/*
 * Runs the custom keyboard skin editor. A pager of tabs (optional AI, background, keys, font,
 * optional effects, sound) edits one CustomSkin, whose parts are also published through
 * SkinManager's static fields, and every change is pushed to the SkinPreviewView. Bar movements
 * reach onColorChanged and are either applied directly or debounced through the Handler into
 * handleMessage. Images from the camera, gallery, network picker and AI screens come back through
 * onActivityResult, mostly by way of CropActivity. Saving goes through saveSkin, which may first
 * ask for an AI unlock, and then prepareSkinSave hands a keyboard capture to CustomSkinVm, whose
 * LiveData results end in onSaveSuccess or onSaveFailed.
 */
package com.lorrelix.customskin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.lorrelix.ErrorLogger;
import com.lorrelix.api.model.KeyboardBkgInfo;
import com.lorrelix.areatype.util.PhotoPicker;
import com.lorrelix.areatype.widget.AlertDialogBuilder;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baseapp.ChannelInfo;
import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.utils.AppUtils2;
import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.baselibrary.utils.EventRegistry;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.FileUtils;
import com.lorrelix.baselibrary.utils.IoUtil;
import com.lorrelix.baselibrary.utils.JsonUtil;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.baselibrary.widgets.ColorSeekBar;
import com.lorrelix.baselibrary.widgets.RtlViewPager;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.billings.VipUserTools;
import com.lorrelix.common.util.ColorUtils;
import com.lorrelix.common.util.TimeRecorder;
import com.lorrelix.common.util.ViewUtils2;
import com.lorrelix.common.util.info.DeviceInfo;
import com.lorrelix.customskin.ai.AiFragment;
import com.lorrelix.customskin.ai.AiRecordUtil;
import com.lorrelix.customskin.ai.AiSkinConfig;
import com.lorrelix.customskin.ai.edit.AiEditActivity;
import com.lorrelix.customskin.ai.record.AiRecordActivity;
import com.lorrelix.customskin.effect.EffectFragment;
import com.lorrelix.customskin.font.FontFragment;
import com.lorrelix.customskin.image.NetImageActivity;
import com.lorrelix.customskin.key.KeyFragment;
import com.lorrelix.customskin.keyboard.KeyboardBkgFragment;
import com.lorrelix.customskin.me.CustomSkinNav;
import com.lorrelix.expressmaker.widget.RecyclerImageTabLayout;
import com.lorrelix.gifts.GiftAnalytics;
import com.lorrelix.gifts.GiftPreviewDialog;
import com.lorrelix.gifts.SubscriptionsDialogActivity;
import com.lorrelix.gifts.TaskAccountUtil;
import com.lorrelix.gifts.VipDetailActivity;
import com.lorrelix.ime.font.FontManager;
import com.lorrelix.keyboard.KeyEffectHelper;
import com.lorrelix.keyboard.led.LedEffect;
import com.lorrelix.keyboard.led.LedEffectFactory;
import com.lorrelix.setting.music.SoundSettingFragment;
import com.lorrelix.skin.home.ScoreOnceDialog;
import com.lorrelix.softkeyboard.skin.ColorSkin;
import com.lorrelix.softkeyboard.skin.CustomSkin;
import com.lorrelix.softkeyboard.skin.KeyAnimator;
import com.lorrelix.softkeyboard.skin.KeySkin;
import com.lorrelix.softkeyboard.skin.KeyboardSkin;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.util.RtlUtils;
import com.lorrelix.util.ViewStyleUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import databinding.BitmapCanvas;

import net.qiujuer.genius.graphics.Blur;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

import androidx.annotation.NonNull;

public class CustomSkinActivity extends BaseActivity implements
        KeyboardBkgFragment.OnKeyboardBkgListener, KeyFragment.OnKeySkinChangeListener,
        FontFragment.OnFontSelectListener, Handler.Callback, ColorSeekBar.OnColorChangeListener,
        KeyTextColorFragment.OnColorChangeListener {
    /**
     * Bundle key under which the view model's skin key is kept across recreation; onCreate reads
     * it back.
     */
    private static final String SAVED_STATE_KEY = "asdfhyu";

    public static final String EXTRA_IS_AI_SKIN = "IS_AI_SKIN";

    public static final String EXTRA_AI_SKIN_TASK_ID = "AI_SKIN_TASK_ID";

    public static final String EXTRA_AI_SKIN_STYLE_ID = "AI_SKIN_STYLE_ID";
    /**
     * Handler message codes: MSG_FUZZY carries a background blur progress and MSG_COLOR_ALPHA a
     * colourful key alpha progress, each in arg1.
     */
    private static final int MSG_FUZZY = 1;
    private static final int MSG_COLOR_ALPHA = 2;
    /**
     * RGB only, with no alpha byte; createWhitePanelBackground ORs in 0xFF000000 to make it
     * opaque.
     */
    public static final int WHITE_COLOR = 0xFFFFFF;
    public static final int DEFAULT_KEY_COLOR = 0xFFF6F6F6;
    /**
     * Results for this code and for REQUEST_CROP carry the chosen file path in the "image" extra,
     * as do the two AI screens' results.
     */
    public static final int REQUEST_NET_IMAGE = 21;

	/**
	 * A gallery result arrives as a content URI and is forwarded to CropActivity, whose
	 * REQUEST_CROP result is then handled like a network image.
	 */
	public static final int REQUEST_PICK_IMAGE = 22;
	public static final int REQUEST_CROP = 23;
	/** 皮肤原图路径 */
	public static final String EXTRA_BKG_KEY = "BKG_KEY";
	/**
	 * EXTRA_FROM_GUIDE sets autoOpenPanel, EXTRA_SKIN_REEDIT carries a serialized Skin to edit
	 * again, and EXTRA_START_TAB gives the page index to open.
	 */
	public static final String EXTRA_FROM_GUIDE = "ujnnfea";
	public static final String EXTRA_SKIN_REEDIT = "sdf63asd";
	public static final String EXTRA_START_TAB = "dfhyu4";
    /**
     * Key for the pending camera output file, saved so that a camera result can still find its
     * photo after the activity is recreated.
     */
    private static final String EXTRA_RESTORE_PHOTO = "extra_restore_photo";
    // AI 功能开关
    private final static boolean AI_ENABLED = AiSkinConfig.isEnabled();
    // 页面索引，AI 关闭时 AI_PAGE 为 -1
    public final static int AI_PAGE = AI_ENABLED ? 0 : -1;
    /**
     * Page indices follow the order in which initViews adds fragments. With AI enabled they run 0
     * to 5; without it they run 0 to 4, and AI_PAGE is -1, so no position matches it. When effects
     * are unsupported the effect fragment is left out, so the sound page sits at EFFECT_PAGE's
     * index.
     */
    private final static int KEYBOARD_PAGE = AI_ENABLED ? 1 : 0;
    private final static int KEY_PAGE = AI_ENABLED ? 2 : 1;
    private final static int FONT_PAGE = AI_ENABLED ? 3 : 2;
    private final static int EFFECT_PAGE = AI_ENABLED ? 4 : 3;
    private final static int OTHER_PAGE = AI_ENABLED ? 5 : 4;
	/**
	 * Both values scale with screen density against 480 dpi: at 480 dpi CORNER_RADIUS_PX is 12 and
	 * LARGE_DP_PX is 24; at 320 dpi they are 8 and 16. They are computed once, when the class
	 * loads.
	 */
	public static int CORNER_RADIUS_PX = (int) (BaseApp.sContext.getResources().getDisplayMetrics().densityDpi * 12 / 480.0f);
	public static int LARGE_DP_PX = (int) (BaseApp.sContext.getResources().getDisplayMetrics().densityDpi * 24 / 480.0f);
	/**
	 * Change flags are set by user edits. onBackPressed reads them to decide whether to show the
	 * exit prompt and which change event to send.
	 */
	private boolean keyBackgroundChanged = false;
	private boolean keyboardBackgroundChanged = false;
	private boolean keyTextColorChanged = false;
	/**
	 * Font name the skin had when the views were built; prepareSkinSave compares against it to
	 * drop a default font the user never changed.
	 */
	@NonNull
    private String initialFontName = "";
    /**
     * True only when the skin already named a font at start, as in a re-edit; the font is then
     * always written on save.
     */
    private boolean fontUserSet = false;
	private BitmapCanvas binding;
	private List<Fragment> fragments;
	private SkinPagerAdapter pagerAdapter;
	private KeyboardBkgFragment keyboardFragment;
	private FontFragment fontFragment;
	private KeyFragment keyFragment;
	private AiFragment aiFragment;
	private ImageView floatButton;
	private SkinPreviewView previewView;
	private RtlViewPager viewPager;
	private CustomSkinVm viewModel;
    private boolean autoOpenPanel;
	/**
	 * Particle effect runtime shared with the preview; it is paused and resumed with the panel and
	 * released in onDestroy.
	 */
	private final CustomParticleManager particleManager = new CustomParticleManager();
	// 特效是否可用
	private final boolean isEffectSupported = ChannelInfo.year >= 2014;
	/**
	 * Skin record being built; onSaveSuccess replaces it with the saved Skin.
	 */
	Skin currentSkin;
    private long startTime;
	private boolean isReedit;
	/**
	 * Name of the skin being re-edited. It is remembered when a save renames currentSkin, so that
	 * onSaveSuccess can delete the old directory.
	 */
	private String reeditOldName;
	private RecyclerImageTabLayout tabLayout;
	private String bkgPath;
	/**
	 * Skin that was active when the editor opened. It is reapplied on pause, discard, a plain back
	 * press and a failed save, unless skinSaved is set.
	 */
	Skin originalSkin;
	private CustomSkin customSkin;
	/**
	 * CustomSkin parsed from the re-edit Skin's info; when it is set, initSkinModel uses it
	 * instead of fresh defaults.
	 */
	private CustomSkin reeditCustomSkin;
	private ColorSeekBar colorSeekBar;
	private LorrelixToolbar toolbar;
	private View keyboardGroup;
	private ImageView barMinView;
	private ImageView barMaxView;
	private ViewGroup processBar;
	private PhotoPicker photoPicker;
	private EffectFragment effectFragment;
	private SoundSettingFragment musicFragment;
	/**
	 * Per-session working directory for photos and crops, deleted in onDestroy and on discard.
	 */
	private File tempDir;
	private Handler handler;
	/**
	 * Set only by onSaveSuccess; it stops onPause from reverting to originalSkin after the new
	 * skin has been applied.
	 */
	private boolean skinSaved;
	/**
	 * At most one unlock dialog is kept here; dismissVipDialog clears it before a new dialog opens
	 * or another page is started.
	 */
	private GiftPreviewDialog vipDialog;
	// 进入时的目标页面索引，默认键盘页面
	private int currentPage = KEYBOARD_PAGE;

	/**
	 * Camera output file carried through saved state and handed back to the picker in
	 * onRestoreInstanceState.
	 */
	private File restorePhotoFile;
    /** 恢复面板状态 */
    private void restorePanelState() {
        // Posted from onCreate so that it runs after layout; the panel starts open only when the
        // guide extra asked for it.
        setPreviewPanelVisible(autoOpenPanel);
    }

    /** 将 skinView 尺寸传递给 ledController */
    private void updateLedSize() {
        // Runs as a posted task after the LED player is attached, so the preview already has its
        // measured size.
        viewModel.getLedController().setSize(previewView.getWidth(), previewView.getHeight());
    }

    private static void onVipDialogCancel(DialogInterface dialogInterface) {
        GiftAnalytics.INSTANCE.trackAiSkinVip("close");
    }

    private void purchaseAiTask(Integer price, String taskId, String effectId) {
        // Any open unlock dialog is closed first. With a price of 30 and 20 capped coins, the VIP
        // detail page opens and no request is made. Otherwise the activity is registered with
        // EventRegistry before the exchange, and AiTaskCallback unregisters it on either outcome.
        dismissVipDialog();
        if (price > TaskAccountUtil.getInstance().getAccountCoinCapped()) {
            Intent intent = new Intent(CustomSkinActivity.this, VipDetailActivity.class);
            startActivity(intent);
            return;
        }
        EventRegistry.getInstance().register(CustomSkinActivity.this);
        TaskAccountUtil.getInstance().exchangeCoinRequest(effectId, 4, new AiTaskCallback(CustomSkinActivity.this, taskId));
    }

    public void applyTextColor(int color, boolean isTextColorChangedByUser) {
        // Only user-driven changes open the panel and count as an edit. Automatic calls from
        // background and key refreshes pass false, so applying a default colour does not trigger
        // the exit prompt.
        if (isTextColorChangedByUser) {
            setPreviewPanelVisible(true);
        }
        if (isTextColorChangedByUser) {
            keyTextColorChanged = true;
        }
        previewView.setKeyTextColor(color);
		// With plain keys every tinted element follows the text colour. Colourful key skins keep
		// their own tints, and only the suggestion text takes the skin's preview colour, falling
		// back to 0xFF5896F4.
		if (!customSkin.getKeySkin().isColorful()) {
			previewView.setPreviewColor(color);
			previewView.setFuncKeyColor(color);
			previewView.setPanelTintImage(color);
			previewView.setKeyboardTintImage(color);
			previewView.setSlideTrailColor(color);
		} else {
			//面板建议词颜色
			previewView.setPreviewColor(SkinManager.getColor("color_preview_text", 0xFF5896F4));
		}
		// Both the key colour and the function key colour are overwritten here, so a function-only
		// change from onKeyTextColorChanged only holds if it comes later.
		customSkin.getColorSkin().setKeyColor(color);
		customSkin.getColorSkin().setFunKeyColor(color);
	}

	/** The key page's text colour bars: the letters' colour, or the function keys' alone. */
	@Override
	public void onKeyTextColorChanged(int color, String type) {
		// A function-key colour changes only the function keys and leaves the main key colour
		// alone; any other type goes through applyTextColor, which sets both.
		if ("color_func_key_text".equals(type)) {
			setPreviewPanelVisible(true);
			keyTextColorChanged = true;
			customSkin.getColorSkin().setFunKeyColor(color);
			previewView.setFuncKeyColor(color);
		} else {
			applyTextColor(color, true);
		}
	}

	/**
	 * isAuto marks refreshes the user did not cause, such as the initial draw and animator
	 * changes; these neither open the panel nor set keyBackgroundChanged. fromAlphaBar skips
	 * copying the colourful flag into the colour skin, since only the alpha changed.
	 */
	@Override
	public void refreshKeySkin(boolean fromAlphaBar, boolean isAuto) {
		KeySkin keySkin = customSkin.getKeySkin();
		if (!isAuto) {
			setPreviewPanelVisible(true);
		}

		if (!fromAlphaBar) {
			customSkin.getColorSkin().setColorFul(keySkin.isColorful());
		}

		if (!isAuto) {
			keyBackgroundChanged = true;
		}

		// Colourful key skins are drawn by the preview from the key skin itself and may carry an
		// LED effect. The method returns in this branch, so the plain-key drawables below are
		// built only for non-colourful skins.
		if (keySkin.isColorful()) {
			SkinManager.customKeySkin = keySkin;
			applyKeySkin();
			setBarPosition(keySkin.currentColorfulPosition);
			// 初始化 LED 特效
			LedEffect ledEffect =
					keySkin.effectInfo == null ? null : LedEffectFactory.create(keySkin.effectInfo);
			// Without effect info the controller gets a null effect and is detached and stopped,
			// so an earlier LED animation does not keep playing.
			viewModel.getLedController().setEffect(ledEffect);
			if (ledEffect != null) {
				previewView.setLedPlayer(viewModel.getLedController());
				viewModel.getLedController().attach(previewView);
				previewView.post(this::updateLedSize);
			} else {
				previewView.setLedPlayer(null);
				viewModel.getLedController().attach(null);
				viewModel.getLedController().stop();
			}
			return;
		} else {
			// Leaving a colourful skin also tears down any LED playback before plain keys are
			// drawn.
			previewView.setLedPlayer(null);
			viewModel.getLedController().attach(null);
			viewModel.getLedController().stop();
			setBarPosition(keySkin.currentPosition);
		}

		// Dropping the colourful maps leaves the plain key shape below as the only key background.
		keySkin.nineInfoMap = null;
		keySkin.keyInfoMap = null;
		previewView.clearColorfulKeySkin();

		// A transparent key background uses colour 0, and the bar seeds receive the same value, so
		// the bar matches what is drawn.
		int KEY_COLOR = keySkin.isTransparentBkg() ? 0 : keySkin.getColor();

		int strokeSize = keySkin.getBorder();
		int roundRadius = keySkin.getCorner();
		int keyAlpha = keySkin.getAlpha();
		setBarColorSeeds(KEY_COLOR);
		// The alpha is passed as a fraction of 255: an alpha of 255 gives 1.0 and 51 gives 0.2.
		int color = ColorUtils.withAlpha(KEY_COLOR, keyAlpha / 255f);

		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setStroke(strokeSize, Color.WHITE);
		shape.setCornerRadius(roundRadius);

		// When the normal colour is 0 (transparent keys), the pressed state falls back to the
		// key's own colour at the same alpha, so presses stay visible. The result is then darkened
		// with a factor of 0.8.
		int pressColor = color == 0 ? ColorUtils.withAlpha(keySkin.getColor(), (keyAlpha / 255f)) : color;
		GradientDrawable pressShape = new GradientDrawable();
		pressShape.setColor(ColorUtils.darken(pressColor, 0.8f));
		pressShape.setStroke(strokeSize, Color.WHITE);
		pressShape.setCornerRadius(roundRadius);

		// The pressed state must be added before the empty state set, because a StateListDrawable
		// uses the first matching entry and the empty set matches everything.
		StateListDrawable selectorDrawable = new StateListDrawable();
		selectorDrawable.addState(new int[] { android.R.attr.state_pressed }, pressShape);
		selectorDrawable.addState(new int[] {}, shape);

		previewView.setAllKeyBackground(selectorDrawable);
		previewView.setPreviewBackground(SkinBitmapUtils.createDefaultBackground(this, customSkin));
		previewView.setPanelTintImage(customSkin.getColorSkin().getKeyColor());
		previewView.setKeyboardTintImage(customSkin.getColorSkin().getFunKeyColor());
		// Keyboard type 3 is the image background set by onKeyboardBkgSelected and
		// onActivityResult; it gets an opaque white panel behind it.
		if (customSkin.getKeyboardSkin().getType() == 3) {
            previewView.setPanelBackground(createWhitePanelBackground());
        } else {
            previewView.setPanelBackground(null);
        }
        previewView.setMiniKeyboardBkg(customSkin);
        // Reapplies the colour skin's key colour as a non-user change, so the tints match the
        // newly built key background.
        applyTextColor(customSkin.getColorSkin().getKeyColor(), false);
	}

	/**
	 * Called by saveSkin once any AI unlock check has passed, and by AiTaskCallback straight after
	 * a purchase. The save result arrives later through the view model's skin or error LiveData;
	 * only exceptions thrown here are reported at once.
	 */
	void prepareSkinSave() {
		try {
            int keyboardHeight = previewView.getPreviewKeyboardHeight();
            // Before the preview is laid out the height can be 0, so 30% of the screen height is
            // used instead, e.g. 720 px on a 2400 px screen.
            if (keyboardHeight <= 0) {
                keyboardHeight = (int) ((float) getResources().getDisplayMetrics().heightPixels * 0.3f);
            }

            String selectedFontName = customSkin.getColorSkin().getFontName();
            // If the font is unchanged and came from the saved default, it is cleared from both
            // the colour skin and the Skin, so the saved skin names no font. Any other choice is
            // written through.
            if (initialFontName != null && initialFontName.equals(selectedFontName) && !fontUserSet) {
                customSkin.getColorSkin().setFontName(null);
                currentSkin.setFont(null);
            } else {
                currentSkin.setFont(selectedFontName);
            }

			// A re-edit is written as a new skin; onSaveSuccess removes the old one.
			if (isReedit && reeditOldName == null) {
				// The null check stops a repeated save from replacing the remembered old name with
				// the new one, which would make onSaveSuccess delete the wrong directory.
				reeditOldName = currentSkin.getName();
				currentSkin.setName("new_design" + System.currentTimeMillis());
			}
			// The keyboard is captured from the preview at the height found above and passed to
			// the view model together with the working directory.
			viewModel.saveSkin(this, currentSkin, customSkin, SkinManager.captureKeyboard(previewView, keyboardHeight), tempDir);

            String user;
            if (AppUtils2.isNewUser()) {
                user = "new";
            } else if (AppUtils2.isUpgrade()) {
                user = "update";
            } else {
                user = "old";
            }

            long now = System.currentTimeMillis();
			long lastSaveTime = PrefsUtils.getLong("skin_last_save_time", 0L);
            // Sends at most one "customSkin" user event per 86,400,000 ms (24 hours); the time of
            // the last send is kept in preferences.
            if (now - lastSaveTime > 24 * 60 * 60 * 1000) {
                EventTracker tracker = new EventTracker(this);
                tracker.setEvent("customSkin").addParam("user", user).send();
                PrefsUtils.putLong("skin_last_save_time", now);
            }

        } catch (Exception e) {
            // Only synchronous failures land here. Asynchronous ones come through onSaveFailed,
            // which also leaves the screen.
            new EventTracker(this).setEvent("customSkin").addParam("save", "failed").send();
            ToastUtils.show(this, getString(com.lorrelix.softkeyboard.sa.R.string.skin_save_fail));
        }
	}

	private void saveSkin() {
		// AI-made backgrounds are gated. Unless the purchase record for the skin's AI mark or
		// isVipOrPurchased() lets the save through, the unlock dialog opens with that mark as the
		// task id and nothing is saved yet. Non-AI skins and skins with null parts go straight to
		// prepareSkinSave.
		if (customSkin != null && customSkin.getKeyboardSkin() != null) {
			if (customSkin.getKeyboardSkin().isAiSkin()) {
				boolean purchased = AiRecordUtil.Companion.getInstance().isPurchased(customSkin.getKeyboardSkin().getAiMark());
				if (!purchased && !isVipOrPurchased()) {
					showAiUnlockDialog(customSkin.getKeyboardSkin().getAiMark());
					return;
				}
			}
		}
		prepareSkinSave();
	}

    /** AI Skin 埋点 - 保存 */
    private void trackAiSkinSave(String styleId) {
		// Each call sends one separate AISkin_save event, and only for AI skins.
		if (customSkin != null && customSkin.getKeyboardSkin() != null && customSkin.getKeyboardSkin().isAiSkin()) {
			new EventTracker(this).setEvent("customSkin").addParam("AISkin_save", styleId).send();
        }
    }

    /** AI Skin 埋点 - action */
    private void trackAiSkinAction(String action) {
		if (customSkin != null && customSkin.getKeyboardSkin() != null && customSkin.getKeyboardSkin().isAiSkin()) {
			new EventTracker(this).setEvent("customSkin").addParam("AISkin_action", action).send();
        }
    }

	/** 通知当前页面的 Fragment 键盘面板是否隐藏 */
	private void updateFragmentVisibility(int page) {
		// Tells the fragment on the given page whether the panel is gone, so it can adjust its
		// footer or spacer. The final branch covers the sound page, including when that page sits
		// at EFFECT_PAGE's index because effects are unsupported. Returns early if initViews has
		// not yet found the panel.
		if (keyboardGroup == null) return;
		boolean hidden = keyboardGroup.getVisibility() == View.GONE;
		if (AI_ENABLED && page == AI_PAGE) {
            if (aiFragment != null) {
                aiFragment.setFootViewVisible(hidden);
            }
		} else if (page == KEYBOARD_PAGE) {
            if (keyboardFragment != null) {
                keyboardFragment.setPanelHidden(hidden);
            }
		} else if (page == KEY_PAGE) {
            if (keyFragment != null) {
                keyFragment.setPanelHidden(hidden);
            }
		} else if (page == FONT_PAGE) {
            if (fontFragment != null) {
                fontFragment.setPanelHidden(hidden);
            }
        } else if (isEffectSupported && page == EFFECT_PAGE) {
            if (effectFragment != null) {
                effectFragment.setFooterVisible(hidden);
            }
        } else if (musicFragment != null) {
            musicFragment.setSpacerShown(hidden);
        }
    }

    /** 切换键盘预览面板的可见性 */
    private void setPreviewPanelVisible(boolean visible) {
        // Particles, effects and video are paused or resumed only on a real visibility change, so
        // repeated calls with the same value never pause or resume twice. initViews must have run
        // before this is called.
        boolean wasVisible = keyboardGroup.getVisibility() == View.VISIBLE;
        if (wasVisible && !visible) {
            particleManager.pause();
            previewView.pauseEffect();
			previewView.pauseVideo();
		} else if (!wasVisible && visible) {
			particleManager.resume();
			previewView.resumeEffect();
			previewView.resumeVideo();
        }
        keyboardGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The float button is the way back to a hidden panel, so it shows exactly when the panel
        // is gone.
        floatButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        updateFragmentVisibility(viewPager.getCurrentItem());
        // When the panel opens and the loaded particles need an origin, the origin is placed using
        // the preview's current size.
        if (!wasVisible && visible && previewView != null && particleManager.needsOrigin()) {
            Point point = ChannelInfo.computeOffset(
                    previewView.getWidth(), previewView.getHeight(),
                    previewView.getHeight());
            particleManager.setOrigin(point.x, point.y);
        }
    }

    private void setBarPosition(int position) {
        // The listener is removed around the programmatic change, so the change is not reported
        // back through onColorChanged as a user edit.
        colorSeekBar.setOnColorChangeListener(null);
        colorSeekBar.setColorBarPosition(position);
        colorSeekBar.setOnColorChangeListener(this);
    }

    private void setBarColorSeeds(int color) {
        colorSeekBar.setOnColorChangeListener(null);
        // The second seed keeps the RGB and sets the alpha to 0x40 (the & is applied before the
        // |): 0xFFF6F6F6 gives 0x40F6F6F6, so the bar runs from opaque to faint.
        int[] seeds = {color, 0xFFFFFF & color | 0x40000000};
        colorSeekBar.setColorSeeds(seeds);
        colorSeekBar.setOnColorChangeListener(this);
    }

    private boolean isFuzzyBarOnMax() {
        // Always returns true, so the fuzzy icon sits on barMaxView and the barMinView branches
        // elsewhere never run.
        return true;
    }

    private boolean isVipOrPurchased() {
        return !VipUserTools.getInstance().isVipUser() || VipUserTools.getInstance().clearStoredVip();
    }

    private void setBarsVisible(boolean visible) {
        // With the fuzzy icon on the max side, only colorSeekBar and barMaxView are toggled.
        if (visible) {
            colorSeekBar.setVisibility(View.VISIBLE);
            if (isFuzzyBarOnMax()) {
                barMaxView.setVisibility(View.VISIBLE);
            } else {
                barMinView.setVisibility(View.VISIBLE);
            }
        } else {
            colorSeekBar.setVisibility(View.GONE);
            if (isFuzzyBarOnMax()) {
                barMaxView.setVisibility(View.GONE);
            } else {
                barMinView.setVisibility(View.GONE);
            }
        }
    }

    private void dismissVipDialog() {
        if (vipDialog != null) {
            vipDialog.dismiss();
            vipDialog = null;
        }
    }

    private Bitmap loadFuzzyBitmap(KeyboardSkin keyboardSkin) {
        // Returns null whenever no fuzzy bitmap is ready, and callers stop rendering on null. Even
        // after asking the background fragment to regenerate the bitmap, this call still returns
        // null. With no fragment, or if regeneration throws, the activity is finished.
        Bitmap bitmap = keyboardSkin.getFuzzyBitmap();
        if (bitmap == null) {
            if (keyboardFragment != null) {
                try {
                    keyboardFragment.regenerateFuzzyBitmap();
                } catch (Exception e) {
                    finish();
                }
            } else {
                finish();
			}
			return null;
		}
		return bitmap;
	}

	private Drawable createWhitePanelBackground() {
		GradientDrawable drawable = new GradientDrawable();
		// Opaque white: 0xFF000000 | 0xFFFFFF is 0xFFFFFFFF.
		drawable.setColor(0xFF000000 | WHITE_COLOR);
		return drawable;
	}

	public Drawable bitmapToDrawable(Bitmap bitmap) {
		Drawable drawable = null;
		if (bitmap != null) {
			// Bitmaps that carry a valid nine-patch chunk keep their stretch areas, with zero
			// padding; other bitmaps become plain BitmapDrawables. A null bitmap gives null.
			byte[] chunk = bitmap.getNinePatchChunk();
			if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
				drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
			} else {
				drawable = new BitmapDrawable(getResources(), bitmap);
			}
		}
		return drawable;
	}

    @Override
    public void onKeyboardBkgSelected(KeyboardBkgInfo info, boolean stayInSetting) {
        // Calls with stayInSetting set only refresh the preview: they neither count as an edit nor
        // open the panel. reSetColor stays true unless launching the camera or the gallery fails,
        // in which case the previous selection is restored and no default text colour is applied.
        boolean reSetColor = true;
        if (!stayInSetting) {
            keyboardBackgroundChanged = true;
        }
        KeyboardSkin keyboardSkin = customSkin.getKeyboardSkin();
        keyboardSkin.setName(info.getName());
        keyboardSkin.setExpressSkin(info.getExpressSkin());
        if (!stayInSetting) {
            setPreviewPanelVisible(true);
        }
        // The bars control blur, so they are hidden for GIF backgrounds, which are never blurred.
        setBarsVisible(!info.isGif());
        final int type = info.getType();
        // Types 1 and 2 are drawn straight from the info and clear the AI data. Types 5, 6 and 7
        // only launch a picker, whose image returns through onActivityResult. Types 3 and 4 load
        // an image and mark the skin as type 3.
        if (type == 1) {
            // 纯色背景
            keyboardSkin.setType(1);
            keyboardSkin.setAiSkinInfo(false, null, null);
            keyboardSkin.setColor(info.getColor());
			previewView.setKeyboardBackground(new ColorDrawable(info.getColor()), customSkin);
			// Colourful key skins manage their own panel background, so it is cleared only for
			// plain keys.
			if (!customSkin.getKeySkin().isColorful()) {
				previewView.setPanelBackground(null);
			}
		} else if (type == 5) {
			// 拍照
			if (this.photoPicker == null) {
				// The picker is created lazily, or earlier by onRestoreInstanceState, and reused
				// for later shots, so its photo file is still there when the result arrives.
				this.photoPicker = new PhotoPicker(this, this.tempDir);
			}
			// takePhoto reports whether the camera could be launched; on failure the previous
			// selection is put back.
			boolean success = this.photoPicker.takePhoto();
			if (!success) {
                keyboardFragment.restoreSelection();
                reSetColor = false;
            }
        } else if (type == 6) {
            // 相册选图
            try {
                final Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
                openAlbumIntent.setType("image/*");
                startActivityForResult(openAlbumIntent, REQUEST_PICK_IMAGE);
            } catch (Exception e) {
                keyboardFragment.restoreSelection();
                ToastUtils.show(this, com.lorrelix.imageeditor.R.string.opera_fail);
                reSetColor = false;
            }
        } else if (type == 7) {
            // The network picker receives the working directory path, or null if no directory was
            // set up.
            NetImageActivity.start(this, REQUEST_NET_IMAGE, tempDir != null ? tempDir.getAbsolutePath() : null);
        } else if (type == 2) {
            // 渐变背景
            keyboardSkin.setType(2);
            keyboardSkin.setAiSkinInfo(false, null, null);
            keyboardSkin.setGradientColor(info.getGradientColor());
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    info.getGradientColor());
            previewView.setKeyboardBackground(gd, customSkin);
			if (!customSkin.getKeySkin().isColorful()) {
				previewView.setPanelBackground(null);
			}
		} else if (type == 4) {
			// assets 内置图片
			InputStream inputStream = null;
			boolean start = false;
			try {
				// Type 4 paths are asset names. The stream is closed in finally whether or not
				// setBkg succeeds.
				inputStream = getAssets().open(info.getPath());
				start = keyboardSkin.setBkg(getApplication(), inputStream);
			} catch (IOException e) {
				e.printStackTrace();
				start = false;
			} finally {
				IoUtil.closeQuietly(inputStream);
			}
			if (start) {
				keyboardSkin.setType(3);
				keyboardSkin.setAiSkinInfo(false, null, null);
				// The fuzzy value is truncated to an int blur radius, and 0 or 1 leaves the image
				// unblurred; a fuzzy of 4.5 blurs with radius 4.
				int fuzzy = (int) keyboardSkin.getFuzzy();
				Bitmap sourceBmp = loadFuzzyBitmap(keyboardSkin);
				// Returning here also skips the background info and text colour updates at the end
				// of this method.
				if (sourceBmp == null) return;
				Bitmap resultBmp;
				if (fuzzy > 1) {
					resultBmp = Blur.onStackBlur(sourceBmp, fuzzy);
				} else {
					resultBmp = sourceBmp;
				}
				previewView.setKeyboardBackground(bitmapToDrawable(resultBmp), customSkin);
				if (!customSkin.getKeySkin().isColorful()) {
					previewView.setPanelBackground(createWhitePanelBackground());
				}
			}
		} else if (type == 3) {
			// 本地图片路径
			boolean start = keyboardSkin.setBkg(getApplication(), info.getPath());
            if (start) {
                keyboardSkin.setType(3);
                keyboardSkin.setAiSkinInfo(false, null, null);
                int fuzzy = (int) keyboardSkin.getFuzzy();
                Bitmap sourceBmp = loadFuzzyBitmap(keyboardSkin);
                if (sourceBmp == null) return;
                Bitmap resultBmp;
                // Unlike assets, local files may be GIFs, and GIFs are never blurred.
                if (fuzzy > 1 && !keyboardSkin.isGif()) {
                    resultBmp = Blur.onStackBlur(sourceBmp, fuzzy);
                } else {
                    resultBmp = sourceBmp;
                }
                previewView.setKeyboardBackground(bitmapToDrawable(resultBmp), customSkin);
                if (!customSkin.getKeySkin().isColorful()) {
                    previewView.setPanelBackground(createWhitePanelBackground());
                }
            }
        }

		// These updates run for every type, including those that only launched a picker.
		previewView.updateBkgInfo(info, customSkin);
		previewView.setVideoPreview(info);
		// The background's default font colour is applied only when the user has not set a text
		// colour, the colour skin is not colourful, this is not a re-edit and no launch failed.
		if (reSetColor && !keyTextColorChanged && !customSkin.getColorSkin().isColorFul() && !isReedit) {
			applyTextColor(info.getDefaultFontColor(), false);
		}
		if (!customSkin.getKeySkin().isColorful()) {
			previewView.setPreviewBackground(SkinBitmapUtils.createDefaultBackground(this, customSkin));
		}
	}

	@Override
	public void onColorChanged(int id, int alphaProgress, int progressColor) {
		// id is the bar progress. Blur changes on the keyboard page and alpha changes for
		// colourful keys are debounced: any pending message is removed and a new one is sent 16 ms
		// later, so a fast drag renders only the latest value. Alpha for plain keys is applied at
		// once.
		int currentItem = viewPager.getCurrentItem();
		if (currentItem == KEYBOARD_PAGE) {
			handler.removeMessages(MSG_FUZZY);
			Message message = Message.obtain();
			message.what = MSG_FUZZY;
			message.arg1 = id;
			handler.sendMessageDelayed(message, 16);
        } else if (currentItem == KEY_PAGE) {
            KeySkin keySkin = customSkin.getKeySkin();
            if (keySkin.isColorful()) {
                handler.removeMessages(MSG_COLOR_ALPHA);
                Message message = Message.obtain();
                message.what = MSG_COLOR_ALPHA;
                message.arg1 = id;
                handler.sendMessageDelayed(message, 16);
            } else {
                keySkin.setAlpha(ColorUtils.progressToAlpha(id));
                // Stored so the bar returns to this position when the key page is selected again.
                keySkin.currentPosition = id;
                refreshKeySkin(true, false);
            }
        }
    }

	@Override
	public boolean handleMessage(Message msg) {
		// Always returns false, which lets the plain Handler's own handleMessage run, and that
		// does nothing.
		if (msg == null) {
			return false;
		}
		if (msg.what == MSG_FUZZY) {
			keyboardBackgroundChanged = true;
			KeyboardSkin keyboardSkin = customSkin.getKeyboardSkin();
			int progress = msg.arg1;
			// Progress is scaled by 0.3, so 50 gives a blur of 15.0; onPageSelected reverses this
			// with fuzzy * 10 / 3 to restore the bar position.
			float fuzzy = progress * 0.3f;
			// The value is stored before the type check, so an image background chosen later picks
			// up the blur set while a colour was shown.
			keyboardSkin.setFuzzy(fuzzy);
			if (keyboardSkin.getType() != 3) {
				return false;
			}
			Bitmap sourceBmp = loadFuzzyBitmap(keyboardSkin);
			if (sourceBmp == null) return false;
			Bitmap resultBmp = Blur.onStackBlur(sourceBmp, (int) fuzzy);
			previewView.setKeyboardBackground(bitmapToDrawable(resultBmp), customSkin);
			if (!customSkin.getKeySkin().isColorful()) {
				previewView.setPanelBackground(createWhitePanelBackground());
				previewView.setPreviewBackground(SkinBitmapUtils.createDefaultBackground(this, customSkin));
			}
        } else if (msg.what == MSG_COLOR_ALPHA) {
            KeySkin keySkin = customSkin.getKeySkin();
            keySkin.setColorfulAlpha(ColorUtils.progressToAlpha(msg.arg1));
            keySkin.currentColorfulPosition = msg.arg1;
            refreshKeySkin(true, false);
        }
        return false;
    }

	@Override
	public void onTypefaceSelected(@NonNull Typeface typeface) {
		// The preview gets the typeface with true here, while initViews passes false for the
		// starting font.
		previewView.setKeyTypeface(typeface, true);
		setPreviewPanelVisible(true);
	}

	// ======================== 主要 Activity 生命周期配置 ========================

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Order matters here. initSkinModel must create customSkin before initViews hands its
		// parts to the fragments, and observeViewModel comes after the views because its callbacks
		// draw on previewView.
		super.onCreate(savedInstanceState);
		binding = BitmapCanvas.inflate(LayoutInflater.from(this));
		setContentView(binding.root);

		viewModel = new ViewModelProvider(this).get(CustomSkinVm.class);
		// After recreation, the view model is given back the skin key saved in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			String skinKey = savedInstanceState.getString(SAVED_STATE_KEY);
			if (skinKey != null) {
				viewModel.setSkinKey(skinKey);
			}
		}

		startTime = System.currentTimeMillis();
		try {
			Intent intent = getIntent();
			bkgPath = intent.getStringExtra(EXTRA_BKG_KEY);
			currentPage = intent.getIntExtra(EXTRA_START_TAB, KEYBOARD_PAGE);
			// With AI disabled AI_PAGE is -1, which no page index matches, so the source is
			// recorded as "others".
			if (currentPage == AI_PAGE) {
				viewModel.setFromPage("home_guidebar");
			} else {
				viewModel.setFromPage("others");
			}
			boolean autoOpenPanel = intent.getBooleanExtra(EXTRA_FROM_GUIDE, false);
			this.autoOpenPanel = autoOpenPanel;
			// With no background path, a Skin to re-edit may be passed instead. Its colours are
			// turned into JSON, its info is parsed into the CustomSkin being edited, and the
			// background path becomes <skin dir><name>/bkg_keyboard.png.
			if (TextUtils.isEmpty(bkgPath)) {
				Skin reeditSkin = (Skin) intent.getSerializableExtra(EXTRA_SKIN_REEDIT);
				if (reeditSkin != null) {
					String colorsJson = JsonUtil.getInstance().toJson(reeditSkin.getColors());
					reeditCustomSkin = JsonUtil.getInstance().fromJson(reeditSkin.getInfo(), CustomSkin.class);
					reeditSkin.setColorsJson(new JSONObject(colorsJson));
					isReedit = true;
					bkgPath = FileUtils.getSkinDir(getApplication()) + reeditSkin.getName() + File.separator + "bkg_keyboard.png";
					new EventTracker(this).setEvent("customSkin").addParam("reedit", "enter").send();
				}
				initSkinModel(reeditSkin);
			} else {
				initSkinModel(null);
			}
		} catch (Exception e) {
			// Any failure while reading the extras falls back to a fresh skin with no re-edit
			// state.
			isReedit = false;
			reeditCustomSkin = null;
			initSkinModel(null);
		}

		handler = new Handler(this);
		// The current skin is remembered before applySkin(this, null) replaces it for editing, so
		// it can be restored later.
		originalSkin = SkinManager.getCurrentSkin();
		SkinManager.applySkin(this, null);

		initFloatButton();
		initViews();
		observeViewModel();

		updateToolbarForPage(currentPage);
		if (currentPage == AI_PAGE) {
			viewModel.trackPageView();
		}

		// 恢复面板状态
		toolbar.post(this::restorePanelState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Primary data resumes on every start, but onStop pauses it only while the skin is
		// unsaved; secondary data simply follows start and stop.
		viewModel.getPrimaryData().resume();
		viewModel.getSecondaryData().start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Undoes onPause by putting back the editing skin and the static custom parts it cleared.
		SkinManager.applySkin(this, null);
		if (customSkin != null) {
			SkinManager.customKeySkin = customSkin.getKeySkin();
			SkinManager.customColorSkin = customSkin.getColorSkin();
			SkinManager.customKeyAnimator = customSkin.getKeyAnimator();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A saved pending camera file is restored into the picker, creating it if needed, so the
		// camera result can find the photo.
		this.restorePhotoFile = (File) savedInstanceState.getSerializable(EXTRA_RESTORE_PHOTO);
		if (this.restorePhotoFile != null) {
			if (this.photoPicker == null) {
				this.photoPicker = new PhotoPicker(this, this.tempDir);
			}
			this.photoPicker.setPhotoFile(restorePhotoFile);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the skin key and any pending camera file; onCreate and onRestoreInstanceState read
		// them back.
		outState.putString(SAVED_STATE_KEY, viewModel.getSkinKey());
		if (this.photoPicker != null) {
			this.restorePhotoFile = this.photoPicker.getPhotoFile();
			if (this.restorePhotoFile != null) {
				outState.putSerializable(EXTRA_RESTORE_PHOTO, this.restorePhotoFile);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		viewModel.getSecondaryData().stop();
		if (!viewModel.isSkinSaved()) {
			viewModel.getPrimaryData().pause();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While the screen is away, unsaved edits are taken off the live keyboard, and the static
		// custom parts stay cleared until onResume.
		if (!skinSaved) {
			SkinManager.applySkin(this, originalSkin);
		}
		SkinManager.customKeySkin = null;
		SkinManager.customColorSkin = null;
		SkinManager.customKeyAnimator = null;
	}

	@Override
	protected void onDestroy() {
		// Stops LED playback and releases particles before the working directory is deleted; this
		// also runs after a successful save finishes the activity.
		viewModel.getLedController().stop();
		particleManager.release();
		try {
			FileUtils.deleteFile(tempDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();

        long closeTime = System.currentTimeMillis();
        // The time on screen in seconds picks the first bucket whose upper bound it is below: 45 s
        // gives "1分钟" and 200 s gives "5分钟".
        long jadeTime = (closeTime - startTime) / 1000L;
        String param;
        if (jadeTime < 10) {
            param = "10S";
        } else if (jadeTime < 30) {
            param = "30s";
        } else if (jadeTime < 60) {
            param = "1分钟";
        } else if (jadeTime < 60 * 3) {
            param = "3分钟";
        } else if (jadeTime < 60 * 5) {
            param = "5分钟";
        } else if (jadeTime < 60 * 10) {
            param = "10分钟";
        } else if (jadeTime < 60 * 30) {
            param = "30分钟";
        } else {
            param = "大于半小时";
        }
        new EventTracker(this).setEvent("customSkin")
                .addParam("time", param).send();
    }

    @Override
    public void onBackPressed() {
        // Only the first flag that is set gets reported, checked in the order key background, text
        // colour, keyboard background.
        if (keyBackgroundChanged) {
            new EventTracker(this).setEvent("CustomSkin").addParam("keyBackground", "按键背景修改").send();
		} else if (keyTextColorChanged) {
			new EventTracker(this).setEvent("CustomSkin").addParam("keyTextColor", "按键颜色修改").send();
        } else if (keyboardBackgroundChanged) {
            new EventTracker(this).setEvent("CustomSkin").addParam("keyboardBackground", "键盘背景修改").send();
        }

        // Any edit, or an effect still waiting to be saved, brings up the prompt. Its buttons
        // discard or save, and dismissing it is tracked.
        if (keyboardBackgroundChanged || keyBackgroundChanged || keyTextColorChanged || viewModel.isPendingSave()) {
            new AlertDialogBuilder(this)
                    .init()
                    .setMessage(getString(com.lorrelix.softkeyboard.sa.R.string.custom_skin_exit_alert))
                    .setNegativeButton(getString(
                            com.lorrelix.expressmaker.R.string.custom_skin_cancel),
                            this::onDiscardClick)
					.setOnDismissListener(this::onPopupDismissed)
					.setPositiveButton(getString(
							com.lorrelix.expressmaker.R.string.custom_skin_confirm),
							this::onPopupSaveClick)
					.show();
		} else {
			super.onBackPressed();
			SkinManager.applySkin(this, originalSkin);
			trackAiSkinAction("back");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and gallery results are first sent through CropActivity together with the working
		// directory. Crop, network image and AI results then carry the final file path in the
		// "image" extra, which is handled below.
		if (resultCode == RESULT_OK) {
			if (requestCode == PhotoPicker.REQUEST_TAKE_PHOTO) {
				//拍照返回，跳转裁剪界面
				File photoFile = photoPicker != null ? photoPicker.getPhotoFile() : null;
				if (photoFile != null) {
					Intent intent = new Intent(this, CropActivity.class);
					intent.putExtra("extra_photo", photoFile);
					if (tempDir != null) {
						intent.putExtra("dir", tempDir.getAbsolutePath());
					}
					startActivityForResult(intent, REQUEST_CROP);
				}
				return;
			}
			if (requestCode == REQUEST_PICK_IMAGE) {
				//相册返回，跳转裁剪界面
				if (data != null && data.getData() != null) {
					Intent intent = new Intent(this, CropActivity.class);
					intent.setData(data.getData());
					if (tempDir != null) {
						intent.putExtra("dir", tempDir.getAbsolutePath());
					}
					startActivityForResult(intent, REQUEST_CROP);
				}
				return;
			}
			// Unknown request codes go to the superclass, so results meant for other components
			// are still delivered.
			if (requestCode != REQUEST_NET_IMAGE && requestCode != REQUEST_CROP
					&& requestCode != AiEditActivity.REQUEST_CODE && requestCode != AiRecordActivity.REQUEST_CODE) {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			String path = data.getStringExtra("image");
			boolean fromAiEdit = requestCode == AiEditActivity.REQUEST_CODE;
			boolean fromAiRecord = requestCode == AiRecordActivity.REQUEST_CODE;
			// On the AI page, a cropped or network image is passed on to the AI editor instead of
			// becoming the background.
			if (this.viewPager.getCurrentItem() == AI_PAGE && !fromAiEdit && !fromAiRecord) {
				openAiEditor(path);
				return;
			}
			// Results from the AI screens switch to the key page and refresh the preview's
			// background info with a KeyboardBkgInfo built from 6.
			if (fromAiEdit || fromAiRecord) {
				this.viewPager.setCurrentItem(KEY_PAGE);
				KeyboardBkgInfo info = new KeyboardBkgInfo(6);
				previewView.updateBkgInfo(info, customSkin);
				previewView.setVideoPreview(info);
			}

			String imageName = data.getStringExtra("fromCamera");
			KeyboardSkin keyboardSkin = customSkin.getKeyboardSkin();

			if (!TextUtils.isEmpty(path)) {
				boolean setSuccess = keyboardSkin.setBkg(getApplicationContext(), path, true);
				if (setSuccess) {
					keyboardSkin.setName(imageName);
					keyboardBackgroundChanged = true;
					keyboardSkin.setType(3);
					boolean isAiSkin = false;
					String aiTaskId = null;
					String aiStyleId = null;
					// AI data is read from the result only for the AI screens; a cropped or
					// network image clears it with false and nulls.
					if (fromAiEdit || fromAiRecord) {
						isAiSkin = data.getBooleanExtra(EXTRA_IS_AI_SKIN, false);
						aiTaskId = data.getStringExtra(EXTRA_AI_SKIN_TASK_ID);
						aiStyleId = data.getStringExtra(EXTRA_AI_SKIN_STYLE_ID);
					}
					keyboardSkin.setAiSkinInfo(isAiSkin, aiTaskId, aiStyleId);
					Bitmap sourceBmp = loadFuzzyBitmap(keyboardSkin);
					// Returning here also skips telling the fragment that a custom image was set.
					if (sourceBmp == null) return;
					int fuzzy = (int) keyboardSkin.getFuzzy();
					// The image is blurred with the current fuzzy value, so a new image keeps the
					// blur already chosen.
					sourceBmp = Blur.onStackBlur(sourceBmp, fuzzy);
					Drawable drawable = bitmapToDrawable(sourceBmp);
					previewView.setKeyboardBackground(drawable, customSkin);
					if (!customSkin.getKeySkin().isColorful()) {
						previewView.setPanelBackground(createWhitePanelBackground());
					}
					keyboardFragment.onCustomImageSet();
					setPreviewPanelVisible(true);
					if (!customSkin.getKeySkin().isColorful()) {
						previewView.setPreviewBackground(SkinBitmapUtils.createDefaultBackground(this, customSkin));
					}
				} else {
					// A failed load restores the fragment's previous selection and reapplies its
					// default text colour, provided the user has not set one and the colour skin
					// is not colourful.
					keyboardFragment.restoreSelection();
					if (!keyTextColorChanged && !customSkin.getColorSkin().isColorFul() && keyboardFragment.getSelectedInfo() != null) {
						applyTextColor(keyboardFragment.getSelectedInfo().getDefaultFontColor(), false);
					}
					ToastUtils.show(this, getString(com.lorrelix.imageeditor.R.string.opera_fail));
				}
			}
		} else {
			// A cancelled or failed picker restores the previous background selection; only
			// failures other than a cancel show a toast.
			keyboardFragment.restoreSelection();
			if (!keyTextColorChanged && !customSkin.getColorSkin().isColorFul()
					&& keyboardFragment.getSelectedInfo() != null) {
				applyTextColor(keyboardFragment.getSelectedInfo().getDefaultFontColor(), false);
			}
			if (resultCode != RESULT_CANCELED) {
				ToastUtils.show(this, getString(com.lorrelix.imageeditor.R.string.opera_fail));
			}
		}
	}

	private void openAiEditor(String path) {
		// An empty path shows the failure toast instead of opening the editor.
		if (TextUtils.isEmpty(path)) {
			ToastUtils.show(this, getString(com.lorrelix.imageeditor.R.string.opera_fail));
			return;
		}
		AiEditActivity.start(this, path, viewModel.getSkinKey(), viewModel.getFromPage());
	}

	// ======================== initSkinModel ========================

	private void initSkinModel(@Nullable Skin skin) {
		// reeditCustomSkin is non-null only when skin is, because onCreate sets both from the same
		// re-edit extra and clears both on failure. A re-edit keeps the passed Skin with its
		// location map cleared; otherwise a new Skin gets a timestamp title and a "new_design"
		// name built from the current milliseconds.
		if (skin != null) {
			this.currentSkin = skin;
			this.currentSkin.setLocationMap(null);
		} else {
			currentSkin = new Skin();
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss", Locale.US);
			currentSkin.setTitle(sdf.format(date));
			currentSkin.setName("new_design" + System.currentTimeMillis());
			currentSkin.setPublish_time(System.currentTimeMillis());
			currentSkin.setAuthor("author");
		}

		if (this.reeditCustomSkin != null) {
			KeySkin keySkin = reeditCustomSkin.getKeySkin();
			// Colourful key skins take their colours, colour JSON and key maps from the saved
			// Skin's own fields.
			if (keySkin.isColorful()) {
				keySkin.colorsBean = skin.getColors();
				keySkin.colorsJson = skin.getColorsJson();
				keySkin.keyInfoMap = skin.getKeyInfoMap();
				keySkin.nineInfoMap = skin.getNineInfoMap();
			}
			customSkin = this.reeditCustomSkin;
		} else {
			customSkin = new CustomSkin();
			KeyboardSkin keyboardSkin = new KeyboardSkin();
			customSkin.setKeyboardSkin(keyboardSkin);
			KeySkin keySkin = new KeySkin();
			// New designs start with the plain-key bar at 15 and the colourful bar at 100, both
			// converted to alpha through progressToAlpha, plus the light grey key colour, no
			// border and the density-scaled corner.
			keySkin.currentPosition = 15;
			keySkin.currentColorfulPosition = 100;
			keySkin.setAlpha(ColorUtils.progressToAlpha(keySkin.currentPosition));
			keySkin.setColorfulAlpha(ColorUtils.progressToAlpha(keySkin.currentColorfulPosition));
			keySkin.setColor(DEFAULT_KEY_COLOR);
			keySkin.setBorder(0);
			keySkin.setCorner(CORNER_RADIUS_PX);
			customSkin.setKeySkin(keySkin);
			ColorSkin colorSkin = new ColorSkin();
			colorSkin.setKeyColor(Color.WHITE);
			colorSkin.setFunKeyColor(Color.WHITE);
			customSkin.setColorSkin(colorSkin);
		}
		// SkinManager's static fields are pointed at these same objects; onPause clears them and
		// onResume restores them.
		SkinManager.customKeySkin = customSkin.getKeySkin();
		SkinManager.customColorSkin = customSkin.getColorSkin();
		SkinManager.customKeyAnimator = customSkin.getKeyAnimator();
	}

	// ======================== initFloatButton ========================

	private void initFloatButton() {
		// Places the float button at the left edge with a d_12 margin; tapping it opens the panel.
		floatButton = findViewById(com.lorrelix.softkeyboard.sa.R.id.float_btn);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) floatButton.getLayoutParams();
		params.leftMargin = (int) DimenUtils.getDimension(com.lorrelix.softkeyboard.sa.R.dimen.d_12);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        floatButton.setLayoutParams(params);
        floatButton.setOnClickListener(this::onFloatButtonClick);
    }

    private void onFloatButtonClick(View v) {
        setPreviewPanelVisible(true);
    }

    // ======================== initViews ========================

    private void initViews() {
        // Builds the toolbar, bars, preview and pager, then draws the starting skin. It needs
        // customSkin from initSkinModel, and it ends by wiring the AI camera, gallery and record
        // buttons.
        ViewUtils2.fitStatusBar(findViewById(com.lorrelix.emojicon.R.id.root));
        toolbar = findViewById(com.lorrelix.softkeyboard.sa.R.id.toolbar);
        toolbar.setTitle(getString(com.lorrelix.softkeyboard.sa.R.string.custom_skin));
        toolbar.setMenuTextColor(getResources().getColor(com.lorrelix.emojicon.R.color.keyboard_primary_color));
        toolbar.setTitleTypeface(FontManager.getInstance().getTypeface());
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.setMenuTextColor(Color.WHITE);
        toolbar.setMenuTextBackground(com.lorrelix.softkeyboard.sa.R.drawable.bkg_toolbar_selector);
        toolbar.setMenuText(this.getString(com.lorrelix.softkeyboard.sa.R.string.save));
        toolbar.setOnMenuClickListener(this::onMenuSaveClick);

        keyboardGroup = findViewById(com.lorrelix.softkeyboard.sa.R.id.keyboard_group);

        processBar = findViewById(com.lorrelix.softkeyboard.sa.R.id.process_bar);
        barMinView = findViewById(com.lorrelix.softkeyboard.sa.R.id.bar_min);
        barMaxView = findViewById(com.lorrelix.softkeyboard.sa.R.id.bar_max);
        colorSeekBar = findViewById(com.lorrelix.softkeyboard.sa.R.id.main_bar);
        colorSeekBar.setOnColorChangeListener(this);

        // Since isFuzzyBarOnMax always returns true, the fuzzy icon goes on barMaxView, and
        // tapping barMinView hides the panel.
        if (isFuzzyBarOnMax()) {
            barMaxView.setImageResource(com.lorrelix.softkeyboard.sa.R.drawable.custom_fuzzy);
            barMinView.setOnClickListener(this::onFuzzyMinClick);
        } else {
            barMinView.setImageResource(com.lorrelix.softkeyboard.sa.R.drawable.custom_fuzzy);
            barMaxView.setOnClickListener(this::onFuzzyMaxClick);
        }

        previewView = findViewById(com.lorrelix.softkeyboard.sa.R.id.skin_preview_view);
        previewView.initPreview();
        previewView.setKeyBkgEffectMap(viewModel.getKeyEffects());
        previewView.setCustomParticleManager(particleManager);
        previewView.setCloseListener(this::onPreviewCloseClick);

        tabLayout = findViewById(com.lorrelix.softkeyboard.sa.R.id.smart_tab_layout);
        // The tab limit equals the page count: 6 with both AI and effects, 4 with neither, 5
        // otherwise.
        if (AI_ENABLED && isEffectSupported) {
            tabLayout.setTabOnScreenLimit(6);
        } else if (!AI_ENABLED && !isEffectSupported) {
            tabLayout.setTabOnScreenLimit(4);
        } else {
            tabLayout.setTabOnScreenLimit(5);
        }
        viewPager = findViewById(com.lorrelix.softkeyboard.sa.R.id.viewpager);
        // 开启 Rtl
        viewPager.setRtl(true);
        tabLayout.setRtl(true);
        // Only the directory path is chosen here; it is chosen before the fragments exist, so the
        // picker requests can use it.
        createTempDir();

        fragments = new ArrayList<>();
        List<Fragment> existingFragments = getSupportFragmentManager().getFragments();
        // After recreation the FragmentManager already holds the fragments, so they are looked up
        // by type instead of being created a second time.
        if (existingFragments.isEmpty()) {
            keyFragment = KeyFragment.newInstance(isReedit);
            keyboardFragment = KeyboardBkgFragment.newInstance();
            fontFragment = FontFragment.newInstance();
            if (isEffectSupported) {
                effectFragment = EffectFragment.newInstance();
            }
            musicFragment = SoundSettingFragment.newInstance(true);
            if (AI_ENABLED) {
                aiFragment = AiFragment.newInstance();
            }
        } else {
            for (Fragment f : existingFragments) {
                if (f instanceof KeyFragment) {
                    keyFragment = (KeyFragment) f;
                } else if (f instanceof KeyboardBkgFragment) {
                    keyboardFragment = (KeyboardBkgFragment) f;
                } else if (f instanceof FontFragment) {
                    fontFragment = (FontFragment) f;
                } else if (f instanceof AiFragment) {
                    aiFragment = (AiFragment) f;
                } else if (f instanceof EffectFragment) {
                    effectFragment = (EffectFragment) f;
                } else if (f instanceof SoundSettingFragment) {
                    musicFragment = (SoundSettingFragment) f;
                }
            }
        }
        // Each editing fragment is given the matching part of customSkin, all of which
        // initSkinModel has set.
        keyFragment.setKeySkin(customSkin.getKeySkin());
        keyboardFragment.setKeyboardSkin(customSkin.getKeyboardSkin());
        fontFragment.setColorSkin(customSkin.getColorSkin());

        // The add order must match the page constants and the icon order in SkinPagerAdapter.
        if (AI_ENABLED) fragments.add(aiFragment);
        fragments.add(keyboardFragment);
        fragments.add(keyFragment);
        fragments.add(fontFragment);
        if (isEffectSupported) fragments.add(effectFragment);
        fragments.add(musicFragment);
        pagerAdapter = new SkinPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		if (AI_ENABLED) {
			// A limit as large as the page count keeps every page attached while the user swipes.
			viewPager.setOffscreenPageLimit(6);
		} else {
			viewPager.setOffscreenPageLimit(5);
		}
		tabLayout.setUpWithViewPager(viewPager);

		// A background passed in at start (a new design with a path, or a re-edit) is drawn at
		// once, and it counts as a change only for a new design.
		if (!TextUtils.isEmpty(bkgPath)) {
			KeyboardSkin keyboardSkin = customSkin.getKeyboardSkin();
			if (keyboardSkin.getType() == 1) {
				keyboardBackgroundChanged = !isReedit;
				previewView.setKeyboardBackground(new ColorDrawable(keyboardSkin.getColor()), customSkin);
			} else if (keyboardSkin.getType() == 2) {
				keyboardBackgroundChanged = !isReedit;
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, keyboardSkin.getGradientColor());
				previewView.setKeyboardBackground(gd, customSkin);
			} else {
				// Types 1 and 2 are redrawn from stored values; any other type loads the file and
				// becomes type 3.
				boolean setSuccess = keyboardSkin.setBkg(getApplicationContext(), bkgPath, isReedit);
				if (setSuccess) {
					keyboardBackgroundChanged = !isReedit;
					Drawable drawable = Drawable.createFromPath(bkgPath);
					previewView.setKeyboardBackground(drawable, customSkin);
					customSkin.getKeyboardSkin().setType(3);
				}
				// GIF backgrounds are played from the directory that holds the background file.
				if (keyboardSkin.isGif()) {
					KeyboardBkgInfo info = new KeyboardBkgInfo(3);
					info.setGif(true);
					info.setName(keyboardSkin.getName());
					File file = new File(bkgPath);
					String dir = file.getParentFile().getAbsolutePath();
					keyboardSkin.setGifDir(dir);
					info.setGifPath(dir);
					previewView.setGifBackground(info, customSkin);
					previewView.setVideoPreview(info);
				}
			}

        }

        String targetFontName;
        // With no font in the skin, the saved default from preferences is used, falling back to
        // "default". A skin that already names a font marks it as user-set, so saving keeps it.
        if (TextUtils.isEmpty(customSkin.getColorSkin().getFontName())) {
            String savedFont = PrefsUtils.getString(BaseApp.sContext, "DEFAULT_FONT", "default");
            customSkin.getColorSkin().setFontName(savedFont);
            targetFontName = savedFont;
        } else {
            targetFontName = customSkin.getColorSkin().getFontName();
            fontUserSet = true;
        }
        initialFontName = targetFontName;

        Typeface themeTypeface;
        try {
            // If the asset cannot be opened, createFromAsset throws and the system default
            // typeface is used.
            themeTypeface = Typeface.createFromAsset(BaseApp.sContext.getAssets(), "fonts/" + targetFontName);
        } catch (Exception e) {
            themeTypeface = Typeface.DEFAULT;
        }
        previewView.setKeyTypeface(themeTypeface, false);

        // The page is selected before the page listener is attached, so onPageSelected does not
        // run for the start page; the bar is set up further below instead.
        viewPager.setCurrentItem(currentPage);

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateToolbarForPage(position);
                if (position == AI_PAGE) {
                    viewModel.trackPageView();
                }
                // Every page change hides the panel; the bars are then reconfigured with the
                // listener detached, so no change is reported.
                setPreviewPanelVisible(false);
                updateFragmentVisibility(position);
                colorSeekBar.setOnColorChangeListener(null);
                if (position == KEYBOARD_PAGE) {
                    setBarsVisible(!customSkin.getKeyboardSkin().isGif());
                    colorSeekBar.setIsAlphaBar(true);
                    colorSeekBar.setColorSeeds(new int[]{0xFF1790F3, 0xFF1790F3});
                    // Reverses the 0.3 scaling in handleMessage: a fuzzy of 15.0 puts the bar at
                    // 50.
                    colorSeekBar.setColorBarPosition((int) (customSkin.getKeyboardSkin().getFuzzy() * 10 / 3));
                    if (isFuzzyBarOnMax()) {
                        barMaxView.setImageResource(com.lorrelix.softkeyboard.sa.R.drawable.custom_fuzzy);
                    } else {
                        barMinView.setImageResource(com.lorrelix.softkeyboard.sa.R.drawable.custom_fuzzy);
                    }
					previewView.setKeyPreviewEnabled(true);
				} else if (position == KEY_PAGE) {
					setBarsVisible(true);
					KeySkin keySkin = customSkin.getKeySkin();
					colorSeekBar.setIsAlphaBar(true);
					if (keySkin.isColorful()) {
						colorSeekBar.setColorBarPosition(keySkin.currentColorfulPosition);
					} else {
						colorSeekBar.setColorBarPosition(keySkin.currentPosition);
					}
					// Transparent key backgrounds seed the bar with 0.
					setBarColorSeeds(!keySkin.isTransparentBkg() ? keySkin.getColor() : 0);
					if (isFuzzyBarOnMax()) {
						barMaxView.setImageResource(com.lorrelix.softkeyboard.sa.R.drawable.custom_transparent);
					} else {
						barMinView.setImageResource(com.lorrelix.softkeyboard.sa.R.drawable.custom_transparent);
					}

					previewView.setKeyPreviewEnabled(true);
				} else if (position == FONT_PAGE) {
					setBarsVisible(false);
					previewView.setKeyPreviewEnabled(false);
				}else if( position == AI_PAGE || position == EFFECT_PAGE ||  position == OTHER_PAGE){
                    setBarsVisible(false);
                    previewView.setKeyPreviewEnabled(true);
                }
                colorSeekBar.setOnColorChangeListener(CustomSkinActivity.this);
            }
        });
        // Initial draw of the key skin, done as an automatic refresh so that nothing is marked as
        // changed.
        refreshKeySkin(false, true);

		// A re-edit keeps its saved text colour; a new design applies the colour skin's default
		// key colour.
		if (!isReedit) {
			applyTextColor(customSkin.getColorSkin().getKeyColor(), false);
		}
		// The start-up bar is a blue alpha bar at position 0, with the seeds set while the
		// listener is detached.
		setBarPosition(0);
		colorSeekBar.setIsAlphaBar(true);
		colorSeekBar.setOnColorChangeListener(null);
        colorSeekBar.setColorSeeds(new int[]{0xFF1790F3, 0xFF1790F3});
		colorSeekBar.setOnColorChangeListener(this);

		binding.aiTipLayout.setRtl(RtlUtils.isRtl());
		binding.pictureButton.setRtl(RtlUtils.isRtl());
		binding.cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new EventTracker(BaseApp.sContext).setEvent("AISkin").addParam("AISkinPage_click", "camera").send();
				// While AiRecordUtil reports a task still being made, a toast is shown and no
				// picker opens; the gallery button below does the same.
				if (AiRecordUtil.Companion.getInstance().getMakingTask() != null) {
					ToastUtils.show(CustomSkinActivity.this, com.lorrelix.softkeyboard.sa.R.string.ai_edit_have_making);
					return;
				}
				if (photoPicker == null) {
					photoPicker = new PhotoPicker(CustomSkinActivity.this, tempDir);
				}
				photoPicker.takePhoto();
			}
		});
		binding.pictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new EventTracker(BaseApp.sContext).setEvent("AISkin").addParam("AISkinPage_click", "pic").send();
				if (AiRecordUtil.Companion.getInstance().getMakingTask() != null) {
					ToastUtils.show(CustomSkinActivity.this, com.lorrelix.softkeyboard.sa.R.string.ai_edit_have_making);
					return;
				}
				try {
					final Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
					openAlbumIntent.setType("image/*");
					startActivityForResult(openAlbumIntent, REQUEST_PICK_IMAGE);
				} catch (Exception e) {
					ToastUtils.show(CustomSkinActivity.this, com.lorrelix.imageeditor.R.string.opera_fail);
				}
			}
		});
		binding.recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                AiRecordActivity.start(CustomSkinActivity.this);
            }
        });
        if (RtlUtils.isRtl()) {
            binding.recordButton.setCompoundDrawablesWithIntrinsicBounds(com.lorrelix.softkeyboard.sa.R.drawable.ai_arrow_left, 0, 0, 0);
        }
    }

    // ======================== initViews 回调方法 ========================

    private void onNavigationClick(View v) {
        // The toolbar's back arrow goes through the same exit prompt as the back key.
        onBackPressed();
	}

	private void onMenuSaveClick(View v) {
		// Tracking runs even when saveSkin stopped at the unlock dialog. AI skins send three
		// separate save events: the style id, "VIP" or "Normal", and the key skin name.
		saveSkin();
		trackAiSkinAction("save");
		if (customSkin != null && customSkin.getKeyboardSkin() != null && customSkin.getKeyboardSkin().isAiSkin()) {
			trackAiSkinSave(customSkin.getKeyboardSkin().styleId);
			trackAiSkinSave(VipUserTools.getInstance().clearStoredVip() ? "VIP" : "Normal");
			if (customSkin.getKeySkin() != null) {
				trackAiSkinSave(customSkin.getKeySkin().name);
			}
		}
	}

	private void onFuzzyMinClick(View v) {
		setPreviewPanelVisible(false);
	}

	private void onFuzzyMaxClick(View v) {
		setPreviewPanelVisible(false);
	}

	private void onPreviewCloseClick(View v) {
		setPreviewPanelVisible(false);
	}

	/**
	 * Drops the edit: releases video and effects, deletes the working directory and restores the
	 * original skin before finishing.
	 */
	private boolean onDiscardClick(AlertDialogBuilder dialog, View v) {
		new EventTracker(BaseApp.sContext).setEvent("CustomSkin").addParam("save", "放弃修改").send();
		previewView.releaseVideo();
		previewView.releaseEffect();
		try {
			FileUtils.deleteFile(tempDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
		SkinManager.applySkin(this, originalSkin);
		finish();
		new EventTracker(this).setEvent("customSkin").addParam("save", "cancel").send();
		trackAiSkinAction("popup_quit");
		return false;
	}

	private void onPopupDismissed(DialogInterface dialog) {
		trackAiSkinAction("popup_close");
	}

	private boolean onPopupSaveClick(AlertDialogBuilder dialog, View v) {
		// Same save and tracking as the toolbar save button, under the "popup_save" action.
		saveSkin();
		trackAiSkinAction("popup_save");
		if (customSkin != null && customSkin.getKeyboardSkin() != null && customSkin.getKeyboardSkin().isAiSkin()) {
			trackAiSkinSave(customSkin.getKeyboardSkin().styleId);
			trackAiSkinSave(VipUserTools.getInstance().clearStoredVip() ? "VIP" : "Normal");
			if (customSkin.getKeySkin() != null) {
				trackAiSkinSave(customSkin.getKeySkin().name);
			}
		}
		return false;
	}

	// ======================== observeViewModel ========================

	private void observeViewModel() {
		// LiveData delivers to observers only while the activity is started, so the animator set
		// below reaches onKeyAnimatorChanged after onStart.
		viewModel.getEffectResult().observe(this, this::onEffectLoaded);
		viewModel.getErrorMessage().observe(this, this::onSaveFailed);
		viewModel.getSkinResult().observe(this, this::onSaveSuccess);
		viewModel.getEffectToggle().observe(this, this::onParticleEnabledChanged);
		viewModel.getKeyAnimator().observe(this, this::onKeyAnimatorChanged);
		viewModel.getKeyAnimator().setValue(customSkin.getKeyAnimator());
		// A re-edit reloads the effect saved with the skin; onEffectLoaded then skips the animator
		// file and the pending-save flag.
		if (isReedit) {
			viewModel.loadEffectFromSkin(currentSkin);
		}
	}

	// ======================== ViewModel Observer Callbacks ========================

	private void onEffectLoaded(EffectResult effectResult) {
		// Particles and key effects are loaded from the "effect" subfolder of the result path.
		if (effectResult == null) return;
		String path = effectResult.getPathValue() + File.separator + "effect";
		particleManager.load(path, previewView);
		KeyEffectHelper.loadEffects(viewModel.getKeyEffects(), path);

		// A newly chosen effect also reads keyAnimator.json from the same result path. A missing
		// or unparsable file posts null, which clears the animator, and postValue delivers the
		// value on the main thread later.
		if (!effectResult.isReedit()) {
			BufferedSource source = null;
			try {
				source = Okio.buffer(Okio.source(
						new File(effectResult.getPathValue(), "keyAnimator.json")));
				String json = source.readString(Charset.defaultCharset());
				KeyAnimator animator = JsonUtil.getInstance().fromJson(json, KeyAnimator.class);
				viewModel.getKeyAnimator().postValue(animator);
			} catch (Exception e) {
				viewModel.getKeyAnimator().postValue(null);
			} finally {
				IoUtil.closeQuietly(source);
			}
		}

        setPreviewPanelVisible(true);
        // Particles that need a touch get a simulated tap at the preview centre 100 ms later,
        // after layout has settled.
        if (particleManager.needsTouch()) {
            previewView.postDelayed(this::centerPreview, 100L);
        }
        if (particleManager.needsOrigin()) {
            Point point = ChannelInfo.computeOffset(
                    previewView.getWidth(), previewView.getHeight(),
                    previewView.getHeight());
            particleManager.setOrigin(point.x, point.y);
        }
        // A new effect marks the skin as pending, so leaving the screen asks whether to save.
        if (!effectResult.isReedit()) {
            viewModel.setPendingSave(true);
        }
    }

    private void centerPreview() {
        // Taps the middle of the input area: (540, 300) for a preview 1080 px wide with a 600 px
        // input view.
        float width = previewView.getWidth();
        float height = previewView.getInputViewHeight();
        ViewStyleUtils.performTouch(previewView, width / 2f, height / 2f);
    }

    private void onSaveFailed(String message) {
        // An asynchronous save failure is reported, the original skin is restored and the editor
        // closes.
        new EventTracker(this).setEvent("customSkin").addParam("save", "failed").send();
        ToastUtils.show(this, getString(com.lorrelix.softkeyboard.sa.R.string.skin_save_fail));
        SkinManager.applySkin(this, originalSkin);
        finish();
    }

    private void onSaveSuccess(Skin skin) {
        // skinSaved is set before finish, so onPause keeps the new skin applied instead of
        // reverting.
        currentSkin = skin;
        currentSkin.setInstalled(true);
        skinSaved = true;
        SkinManager.applySkin(this, currentSkin);
        ScoreOnceDialog.skinCreated = true;
        org.greenrobot.eventbus.EventBus.getDefault().post(new EmptySkinStub());
        TimeRecorder.record(this, "designSkinTime");

        // The re-edited skin was saved under a new name, so the old directory named by
        // reeditOldName is deleted.
        if (isReedit) {
            try {
                FileUtils.deleteFile(new File(FileUtils.getSkinDir(getApplication()), reeditOldName));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // finish only schedules the close, so the tracking below can still read customSkin.
        finish();
        CustomSkinNav.openMySkins(this);

        EventTracker tracker = new EventTracker(this).setEvent("customSkin");
        tracker.addParam("save", "success");

        KeyboardSkin keyboardSkin = customSkin.getKeyboardSkin();
        KeySkin keySkin = customSkin.getKeySkin();
        ColorSkin colorSkin = customSkin.getColorSkin();

        tracker.addParam("keyboard_bkg", keyboardSkin.getName())
                .addParam("keyboard_blur", String.valueOf(keyboardSkin.getFuzzy()));

        tracker.addParam("key_bkg", keySkin.name);
        if (!keySkin.isColorful()) {
            tracker.addParam("key_bkg_color", SkinBitmapUtils.colorToHex(keySkin.getColor()))
                    .addParam("key_alpha", String.valueOf(keySkin.getAlpha()));
        } else {
            tracker.addParam("key_alpha", String.valueOf(keySkin.getColorfulAlpha()));
        }

        if (!colorSkin.isColorFul()) {
            tracker.addParam("font_color", SkinBitmapUtils.colorToHex(colorSkin.getKeyColor()));
        }

        if (isReedit) {
            tracker.addParam("reedit", "save");
        }

        tracker.addParam("font", customSkin.getColorSkin().getFontName());

        String effect = viewModel.getSkinName();
        // An empty effect name is reported as "none".
        tracker.addParam("effect", effect.isEmpty() ? "none" : effect);
        tracker.send();
    }

    private void onParticleEnabledChanged(Boolean enabled) {
        particleManager.setEnabled(enabled);
    }

    private void onKeyAnimatorChanged(KeyAnimator animator) {
        // The animator is cleared before use. A null animator removes animation from the custom
        // skin and from SkinManager, and the keys are then redrawn as an automatic refresh.
        if (animator != null) animator.clearData();
        customSkin.setKeyAnimator(animator);
        SkinManager.customKeyAnimator = animator;
        previewView.refreshKeyAnimator();
        refreshKeySkin(false, true);
    }

    // ======================== AI Recording helpers ========================

    @Nullable
    private Integer getAiStylePrice() {
        // Returns null, after a network toast and a logged event, when the view model has no price
        // for the style or the lookup throws; callers then stop.
        try {
            Integer price = viewModel.getPriceForStyle(customSkin.getKeyboardSkin().styleId);
            if (price == null) {
                ToastUtils.show(BaseApp.sContext, com.lorrelix.softkeyboard.sa.R.string.try_after_connect_network);
                ErrorLogger.logEvent(this, "price error msg", "price is null");
                return null;
            }
            return price;
        } catch (Exception e) {
            ToastUtils.show(BaseApp.sContext, com.lorrelix.softkeyboard.sa.R.string.try_after_connect_network);
            ErrorLogger.logEvent(this, "price error msg", e.getMessage());
            return null;
        }
    }

    private String buildAiSkinKey() {
        // Falls back to the device id when no user id is set, and to "unKnow" when there is no AI
        // mark; user u1 with mark m1 gives new_design_ai_skin_u1_m1.
        String userId = TaskAccountUtil.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = DeviceInfo.getDeviceId(this);
        }
        String mark = (customSkin != null && customSkin.getKeyboardSkin() != null
                && !TextUtils.isEmpty(customSkin.getKeyboardSkin().getAiMark())) ? customSkin.getKeyboardSkin().getAiMark() : "unKnow";
        return "new_design_ai_skin_" + userId + "_" + mark;
    }

    private void showAiUnlockDialog(String taskId) {
        // Analytics are sent before the price check, so they fire even when the dialog cannot
        // open. The keyboard preview is captured with the same 30% height fallback as
        // prepareSkinSave.
        dismissVipDialog();
        GiftAnalytics.INSTANCE.trackVipPurchaseEnter("AISkin");
        GiftAnalytics.INSTANCE.trackAiSkinVip(viewModel.getSkinKey());
        Integer price = getAiStylePrice();
        if (price == null) return;

        int previewHeight = previewView.getPreviewKeyboardHeight();
        if (previewHeight <= 0) {
            previewHeight = (int) ((float) getResources().getDisplayMetrics().heightPixels * 0.3f);
        }
        Bitmap preview = SkinManager.captureKeyboard(previewView, previewHeight);

        String title = getResources().getString(com.lorrelix.softkeyboard.sa.R.string.ai_vip_dialog_title);
        String key = buildAiSkinKey();
        vipDialog = new GiftPreviewDialog(
                this,
                preview,
                title,
                key,
                price,
                com.lorrelix.softkeyboard.sa.R.style.DialogStyle,
                null,
                null,
                null
        );
        vipDialog.setVip(true);
        vipDialog.setOnCancelListener(CustomSkinActivity::onVipDialogCancel);
        vipDialog.show();
        // The id chosen for coins becomes the effect id for purchaseAiTask, and taskId is passed
        // through to AiTaskCallback.
        vipDialog.setCoinsListener(id -> purchaseAiTask(price, taskId, id));
        vipDialog.setVipListener(this::openSubscriptionPage);
        vipDialog.setBottomListener(this::openVipDetail);
    }

    // ======================== updateToolbarForPage ========================

    private void updateToolbarForPage(int page) {
        // The AI page has its own layout and no save menu; every other page shows the editor
        // layout and the save menu.
        if (AI_PAGE == page) {
            binding.customLayout.setVisibility(View.GONE);
            binding.aiLayout.setVisibility(View.VISIBLE);
            toolbar.setMenuVisibility(false);
        } else {
            binding.customLayout.setVisibility(View.VISIBLE);
            binding.aiLayout.setVisibility(View.GONE);
            toolbar.setMenuVisibility(true);
        }
    }

    // ======================== VIP / Subscription ========================

    private void openSubscriptionPage(String id) {
        // Closes the unlock dialog before opening the subscriptions screen.
        dismissVipDialog();
        Intent intent = new Intent(this, SubscriptionsDialogActivity.class);
        startActivity(intent);
    }

    private void openVipDetail() {
        dismissVipDialog();
        Intent intent = new Intent(this, VipDetailActivity.class);
        startActivity(intent);
    }

    // ======================== Bitmap / Drawable ========================

    public void createTempDir() {
        String path = null;
        // Prefers the app's external pictures folder; if that fails, including when the external
        // folder is null, the internal files folder is used. The current milliseconds end the
        // path, and the folder itself is not created here.
        try {
            path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/customSkin/.nomedia/" + System.currentTimeMillis();
        } catch (Exception e) {
            path = getFilesDir().getAbsolutePath() + "/customSkin/.nomedia/" + System.currentTimeMillis();
        }
        if (!TextUtils.isEmpty(path)) {
            this.tempDir = new File(path);
        }
    }

    private void applyKeySkin() {
        // The preview draws colourful keys from the key skin, and the text colour is reapplied
        // unless the colour skin is colourful.
        KeySkin keySkin = customSkin.getKeySkin();
        previewView.applyColorfulKeySkin(keySkin);
        if (!customSkin.getColorSkin().isColorFul()) {
            applyTextColor(customSkin.getColorSkin().getKeyColor(), false);
        }
    }

    /**
     * Icons are added under the same conditions and in the same order as the fragments, so icon i
     * belongs to page i; an empty fragment list throws.
     */
    public class SkinPagerAdapter extends FragmentPagerAdapter implements RecyclerImageTabLayout.TabViewProvider {

        private List<Integer> tabIcons;
        private List<Fragment> fragments;

        public SkinPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            tabIcons = new ArrayList<>();
            if (fragmentList == null || fragmentList.size() == 0) {
                throw new RuntimeException("参数 fragments 不能为空");
            }
            if (AI_ENABLED) {
                tabIcons.add(com.lorrelix.softkeyboard.sa.R.drawable.custom_tabai);
            }
            tabIcons.add(com.lorrelix.softkeyboard.sa.R.drawable.custom_tab0);
			tabIcons.add(com.lorrelix.softkeyboard.sa.R.drawable.custom_tab1);
			tabIcons.add(com.lorrelix.softkeyboard.sa.R.drawable.custom_tab2);
			if (isEffectSupported) {
				tabIcons.add(com.lorrelix.softkeyboard.sa.R.drawable.custom_tab3);
			}
			tabIcons.add(com.lorrelix.softkeyboard.sa.R.drawable.custom_tab4);
			this.fragments = fragmentList;
		}

		@Override
		public View getTabView(int position) {
			// Positions outside the icon list give null instead of throwing.
			try {
				ImageView imageView = new ImageView(CustomSkinActivity.this);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER);
				imageView.setLayoutParams(params);
				imageView.setImageResource(tabIcons.get(position));
				return imageView;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int i) {
			return fragments.get(i);
		}
	}
}
