/*
 * Builds and runs the settings screen. Inflating the view calls initViews, which looks up each
 * setting row, aligns the rows right to left, registers this fragment as their click listener and
 * hides social rows that have no link. onClick sends each row id to an activity, helper or dialog,
 * then reports a page-click event with a label. The update check runs from checkUpdate through a
 * background request to either a toast or showUpdateDialog. progressDialog and updateDialog hold
 * the dialogs that onDestroy dismisses, and the fragment must be created through newInstance
 * because onCreate rejects missing arguments.
 */
package com.lorrelix.fragment.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorrelix.api.ApiClient;
import com.lorrelix.api.model.UpdateEntity;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.AppUtil;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.RxUtils;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.common.util.ViewUtils2;
import com.lorrelix.customskin.me.CustomSkinNav;
import com.lorrelix.ime.font.FontManager;
import com.lorrelix.ime.keyboard.keyboardConfigActivity;
import com.lorrelix.ime.slide.SlideSettingActivity;
import com.lorrelix.ime.tool.ToolBarActivity;
import com.lorrelix.ime.userdict.DictLangActivity;
import com.lorrelix.quicktext.QuickTextSortActivity;
import com.lorrelix.setting.BackupActivityKt;
import com.lorrelix.setting.EnginePredictActivity;
import com.lorrelix.setting.FeedActivity;
import com.lorrelix.setting.HelpActivity;
import com.lorrelix.setting.font.FontSettingActivity;
import com.lorrelix.setting.music.VoVSettingActivity;
import com.lorrelix.skin.home.ScoreDialog;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.translate.TapTranslateHelpActivity;
import com.lorrelix.space.ManageSpaceActivity;
import com.lorrelix.util.ActivityRestarter;
import com.lorrelix.util.Logger;
import com.lorrelix.util.ShareUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * One listener serves every row and onClick dispatches on the view id. A new row therefore needs a
 * field, a lookup in initViews, a binding in bindClickListeners and a case in onClick.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key read in onCreate. When true, initViews opens the share sheet each time the view
     * is built.
     */
    public static final String SHARE_ARG = "SettingFragment.Share";
    private boolean isShare = false;
    private SettingItem musicSetting;//音频设置
    private SettingItem keyboardSetting;//键盘设置
    private SettingItem slideSetting;
    private SettingItem voiceSetting;
    private SettingItem helpSetting;
    private SettingItem fontSetting;
    private SettingItem feedbackSetting;
    private SettingItem shareSetting;//分享
    private SettingItem scoreSetting;
    private SettingItem checkUpdateSetting;//检查更新
    private TextView versionText;
    private SettingItem skinSetting;
    private SettingItem vkSetting;
    private SettingItem instagramSetting;
    private SettingItem facebookSetting;
    /**
     * Links opened by the vk, facebook and instagram rows as ACTION_VIEW intents. When a link is
     * null or empty, hideEmptySocialItems hides its row.
     */
    private String vkUrl;
    private String facebookUrl;
    private String instagramUrl;
    private SettingItem translateSetting;
    /**
     * Non-null only while an update check shows its spinner. checkUpdate reuses an existing one,
     * so repeated taps do not stack spinners.
     */
    private ProgressDialog progressDialog;
    /**
     * Latest update request. It is also added to RxUtils, so the RxUtils.clear call in onDestroy
     * covers it.
     */
    private Disposable updateDisposable;
    private AlertDialog updateDialog;
    private SettingItem quickSetting;
    private SettingItem toolBarSetting;
    private SettingItem enginePredictSetting;
    private SettingItem backupSetting;
    private SettingItem dictSetting;
    private SettingItem clearStorageSetting;
    private LorrelixToolbar toolbar;

    /**
     * Called from initViews after every row field is assigned, so none of these calls sees a null
     * row. Most rows get setRtl; the three social rows get gravity instead.
     */
    private void applyRtlLayout() {
        keyboardSetting.setRtl(true);
        enginePredictSetting.setRtl(true);
        slideSetting.setRtl(true);
        voiceSetting.setRtl(true);
        skinSetting.setRtl(true);
        musicSetting.setRtl(true);
        fontSetting.setRtl(true);
        quickSetting.setRtl(true);
        translateSetting.setRtl(true);
        toolBarSetting.setRtl(true);
        helpSetting.setRtl(true);
        feedbackSetting.setRtl(true);
        shareSetting.setRtl(true);
        scoreSetting.setRtl(true);
        checkUpdateSetting.setRtl(true);
        facebookSetting.setRtl(true);
        instagramSetting.setRtl(true);
        backupSetting.setRtl(true);
        dictSetting.setRtl(true);
        clearStorageSetting.setRtl(true);
        vkSetting.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        facebookSetting.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        instagramSetting.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // The cast requires the version label's parent to be a LinearLayout, or this line throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) versionText.getLayoutParams();
        layoutParams.gravity = Gravity.RIGHT;
        versionText.setLayoutParams(layoutParams);
        // The vk row is hidden here whatever vkUrl holds. hideEmptySocialItems can only hide rows,
        // so nothing later shows it again.
        vkSetting.setVisibility(View.GONE);
        // Any exception from the availability check is swallowed, and the voice row then stays
        // visible.
        try {
            boolean systemSpeechAvailable = SpeechRecognizer.isRecognitionAvailable(BaseApp.context);
            if (!systemSpeechAvailable) {
                voiceSetting.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the field even when it was already null, so callers can call this once on every path.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Logs the event, shows a blocking spinner, then sends the package name, channel and current
     * version code to the update server. The reply is handled on the main thread by the observer
     * below.
     */
    private void checkUpdate() {
        new EventTracker(BaseApp.context)
                .event("CheckUpdate").report();
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.ime_check_update),
                    getActivity().getString(R.string.ime_is_checking_update));
            // Neither back nor outside taps close the spinner; only dismissProgressDialog in the
            // observer callbacks or onDestroy removes it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        Map<String, String> params = new HashMap<>();
        String subkey = AppUtil.getChannel(BaseApp.context);
        // The names the update server reads, as the keyboard's own check sends them.
        params.put("pkg", BaseApp.context.getPackageName());
        params.put("channel", subkey);
        // The current version code is sent as text here and compared as a number in onNext, so the
        // two literals must change together.
        params.put("ver_code", "573");
        // The request runs on the io scheduler and its results come back on the main thread,
        // because the callbacks touch dialogs and toasts.
        updateDisposable = ApiClient.getInstance()
                .get("http://update.example/api/app/get_version/", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<UpdateEntity>() {
                    @Override
                    public void onNext(UpdateEntity updateEntity) {
                        // A missing response, data block or version info is treated like a failed
                        // request: close the spinner and show the error toast.
                        if (updateEntity == null || updateEntity.getData() == null
                                || updateEntity.getData().getVer_info() == null) {
                            dismissProgressDialog();
                            ToastUtils.showShort(BaseApp.context, R.string.ime_check_update_error);
                            return;
                        }
                        // The server's code must be strictly greater than the current one. For
                        // example, 574 closes the spinner and opens the download dialog; 573 or
                        // lower shows the already-newest toast.
                        if (573 < updateEntity.getData().getVer_info().getNew_vercode()) {
                            dismissProgressDialog();
                            UpdateEntity.DataBean.VerInfoBean verInfo = updateEntity.getData().getVer_info();
                            showUpdateDialog(verInfo);
                        } else {
                            ToastUtils.showShort(BaseApp.context, R.string.ime_already_newest);
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parse failure ends with the same spinner dismissal and
                        // error toast as an empty reply.
                        dismissProgressDialog();
                        ToastUtils.showShort(BaseApp.context, R.string.ime_check_update_error);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        RxUtils.add(updateDisposable);
    }

    private void initViewState() {
    }


    /**
     * Binds each row that initViews looks up. A row without a binding here never reaches onClick.
     */
    private void bindClickListeners() {
        musicSetting.setOnClickListener(this);
        keyboardSetting.setOnClickListener(this);
        helpSetting.setOnClickListener(this);
        shareSetting.setOnClickListener(this);
        scoreSetting.setOnClickListener(this);
        vkSetting.setOnClickListener(this);
        facebookSetting.setOnClickListener(this);
        instagramSetting.setOnClickListener(this);
        feedbackSetting.setOnClickListener(this);
        checkUpdateSetting.setOnClickListener(this);
        fontSetting.setOnClickListener(this);
        voiceSetting.setOnClickListener(this);
        enginePredictSetting.setOnClickListener(this);
        slideSetting.setOnClickListener(this);
        translateSetting.setOnClickListener(this);
        toolBarSetting.setOnClickListener(this);
        quickSetting.setOnClickListener(this);
        skinSetting.setOnClickListener(this);
        backupSetting.setOnClickListener(this);
        dictSetting.setOnClickListener(this);
        clearStorageSetting.setOnClickListener(this);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so an unset link hides its row.
     */
    private void hideEmptySocialItems() {
        if (TextUtils.isEmpty(facebookUrl)) {
            facebookSetting.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(instagramUrl)) {
            instagramSetting.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(vkUrl)) {
            vkSetting.setVisibility(View.GONE);
        }
    }

    /**
     * The rows must be assigned before applyRtlLayout, bindClickListeners and hideEmptySocialItems
     * run, because all three dereference the fields without null checks.
     */
    private void initViews(View view) {
        ViewUtils2.adapt(view);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.setting));
        // The title uses the keyboard's current typeface from FontManager.
        toolbar.setTitleTypeface(FontManager.getInstance().getTypeface());
        initViewState();

        enginePredictSetting = view.findViewById(R.id.engine_predict_setting);
        keyboardSetting = view.findViewById(R.id.keyboard_setting);
        slideSetting = view.findViewById(R.id.slide_setting);
        voiceSetting = view.findViewById(R.id.voice_setting);
        skinSetting = view.findViewById(R.id.engine_skin);
        musicSetting = view.findViewById(R.id.keyboard_music);
        fontSetting = view.findViewById(R.id.font_setting);
        quickSetting = view.findViewById(R.id.quick_setting);
        dictSetting = view.findViewById(R.id.dict_setting);
        translateSetting = view.findViewById(R.id.translate_setting);
        toolBarSetting = view.findViewById(R.id.tool_bar);

        helpSetting = view.findViewById(R.id.help);
        feedbackSetting = view.findViewById(R.id.feedback);
        shareSetting = view.findViewById(R.id.share);
        scoreSetting = view.findViewById(R.id.score);
        checkUpdateSetting = view.findViewById(R.id.check_update);
        backupSetting = view.findViewById(R.id.backup_sync);
        clearStorageSetting = view.findViewById(R.id.clear_storage);

        vkSetting = (SettingItem) view.findViewById(R.id.vk);
        facebookSetting = (SettingItem) view.findViewById(R.id.facebook);
        instagramSetting = (SettingItem) view.findViewById(R.id.instagram);
        versionText = view.findViewById(R.id.current_version);

        // Runs before hideEmptySocialItems. The social rows are aligned first and then possibly
        // hidden; hidden rows keep their listeners but cannot be tapped.
        applyRtlLayout();
        bindClickListeners();
        hideEmptySocialItems();

        // The version label combines the localized prefix with a fixed version string, separated
        // by a space.
        String version = getString(R.string.app_version) + " 1.18.142";
        versionText.setText(version);
        // With the share flag set, the share sheet opens during view creation and does not wait
        // for a tap.
        if (isShare) {
            ShareUtil.shareApp(getActivity());
        }
        // The score row is forced visible last, after the other visibility changes in this method.
        scoreSetting.setVisibility(View.VISIBLE);
    }

    /**
     * Returns at once when isChecked is true. Otherwise it restarts the hosting activity and
     * reports an AppLang event labeled for this row.
     */
    private void onKazakhClick(boolean isChecked, View v) {
        if (isChecked) {
            return;
        }
        ActivityRestarter.INSTANCE.restartActivity(getActivity());
        new EventTracker(getContext())
                .event("AppLang")
                .param("click", "setting_kazakh")
                .report();
    }

    /**
     * Continues only when isChecked is true, then restarts the hosting activity and reports an
     * AppLang event labeled for this row.
     */
    private void onRussianClick(boolean isChecked, View view) {
        if (!isChecked) {
            return;
        }
        ActivityRestarter.INSTANCE.restartActivity(getActivity());
        new EventTracker(getContext())
                .event("AppLang")
                .param("click", "setting_russian")
                .report();
    }

    /**
     * Always returns true.
     */
    public static boolean isSettingsEnabled() {
        return true;
    }

    /**
     * The flag is stored in the arguments Bundle, which the framework restores when it recreates
     * the fragment. A plain constructor call leaves the arguments null, and onCreate then throws.
     */
    public static SettingFragment newInstance(boolean isShare) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHARE_ARG, isShare);
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    // Opens the first Google voice settings screen that can be started.
    private boolean tryOpenVoiceSettings() {

        // One intent is reused for every attempt; only its component changes. NEW_TASK lets the
        // target start in its own task.
        final Intent intent = new Intent("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean isOpen = false;
        final ComponentName cn = new ComponentName("com.google.android.googlequicksearchbox",
                "com.google.android.apps.gsa.settingsui.VoiceSearchPreferences");
        final ComponentName pixel3 = new ComponentName("com.google.android.voicesearch",
                "com.google.android.voicesearch.VoiceSearchPreferences");
        final ComponentName oldGoogleProvide = new ComponentName("com.google.android.googlequicksearchbox",
                "com.google.android.voicesearch.VoiceSearchPreferences");
        final ComponentName p10Provide = new ComponentName("com.google.android.googlequicksearchbox",
                "com.google.android.apps.gsa.velvet.ui.settings.VoiceSearchPreferences");
        final ComponentName voiceProvide = new ComponentName("com.google.android.googlequicksearchbox",
                "com.google.android.apps.gsa.velvet.ui.settings.SettingsActivity");

        // Candidates are tried in array order, and the first one that starts ends the loop, so the
        // order sets which screen wins when several exist.
        ComponentName[] cnArr = new ComponentName[5];
        cnArr[0] = cn;
        cnArr[1] = pixel3;
        cnArr[2] = oldGoogleProvide;
        cnArr[3] = p10Provide;
        cnArr[4] = voiceProvide;
        for (ComponentName componentName : cnArr) {
            try {
                intent.setComponent(componentName);
                // If the component is absent, startActivity throws; the exception is logged and
                // the next candidate is tried.
                startActivity(intent);
                isOpen = true;
                break;

            } catch (Exception e) {
                Logger.debug("SetingFragment", e.getMessage());
                continue;
            }
        }
        // False when no candidate could start. The voice row's click handler then shows a hint
        // toast.
        return isOpen;
    }

    /**
     * Shows the server's change log with a download button that opens the download link in a
     * viewer, and a cancel button.
     */
    private void showUpdateDialog(UpdateEntity.DataBean.VerInfoBean verInfo) {
        if (verInfo == null) {
            return;
        }
        final String changeLog = verInfo.getChange_log();
        final String downUrl = verInfo.getDown_url();
        updateDialog = new AlertDialog.Builder(getActivity()).setMessage(changeLog).setTitle(R.string.ime_has_new_version)
                .setPositiveButton(R.string.ime_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed before the launch, so it is gone even if the launch
                        // below fails.
                        dialog.dismiss();
                        // A bad link or a missing handler only throws into this empty catch, so
                        // the tap simply closes the dialog.
                        try {
                            Intent in = new Intent();
                            in.setAction(Intent.ACTION_VIEW);
                            in.setData(Uri.parse(downUrl));
                            startActivity(in);
                        } catch (Exception e) {
                        }
                    }
                }).setNegativeButton(R.string.ime_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // Only the two buttons close the dialog; back and outside taps are ignored.
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ShareUtil.fetchShareInfo is called here once the host activity exists, and again after
        // each share tap in onClick.
        ShareUtil.fetchShareInfo();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        String pageName = null;
        switch (v.getId()) {
            case R.id.engine_predict_setting:
                new EventTracker(BaseApp.context)
                        .event("EngineSwitch")
                        .param("enter_from", "page")
                        .report();
                pageName = "引擎设置";
                intent = new Intent(getActivity(), EnginePredictActivity.class);
                break;

            case R.id.engine_skin:
                pageName = "自定义皮肤";
                new EventTracker(getContext())
                        .event("customSkin")
                        .param("from", "setting")
                        .report();
                CustomSkinNav.start(getActivity(), "setting");
                break;

            case R.id.keyboard_setting:
                pageName = "键盘布局";
                intent = new Intent(getActivity(), keyboardConfigActivity.class);
                break;
            case R.id.slide_setting:
                pageName = "滑动输入";
                new EventTracker(BaseApp.context)
                        .event("SlideType")
                        .param("enter_from", "page")
                        .report();
                intent = new Intent(getActivity(), SlideSettingActivity.class);
                break;

            case R.id.voice_setting:
                pageName = "语音";
                new EventTracker(BaseApp.context)
                        .event("VoiceRecognize")
                        .param("action", "打开语音设置")
                        .report();
                // Tries the voice settings components in order. A toast appears only when none of
                // them could start.
                boolean isOpen = tryOpenVoiceSettings();
                if (!isOpen) {
                    ToastUtils.show(BaseApp.context, R.string.google_voice_no_active_hint);
                }
                break;

            case R.id.keyboard_music:
                pageName = "音效";
                intent = new Intent(getActivity(), VoVSettingActivity.class);
                break;
            case R.id.font_setting:
                pageName = "字体设置";
                new EventTracker(BaseApp.context)
                        .event("IME_Font")
                        .param("from", "设置界面中进入")
                        .report();
                intent = new Intent(getActivity(), FontSettingActivity.class);
                break;
            case R.id.quick_setting:
                pageName = "快捷短语";
                QuickTextSortActivity.launch(getContext());
                new EventTracker(BaseApp.context)
                        .event("QuickInputNew")
                        .param("manager_from", "设置页面")
                        .report();
                break;
            case R.id.dict_setting:
                pageName = "个人词典";
                DictLangActivity.start(getContext());
                break;
            case R.id.check_update:
                pageName = "检查更新";
                checkUpdate();
                break;
            case R.id.translate_setting:
                pageName = "复制翻译";
                startActivity(new Intent(getActivity(), TapTranslateHelpActivity.class));
                break;
            case R.id.tool_bar:
                pageName = "自定义工具栏";
                ToolBarActivity.start(getActivity());
                break;

            case R.id.vk:
                pageName = "vk";
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(vkUrl));
                break;
            case R.id.instagram:
                pageName = "instagram";
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(instagramUrl));
                break;
            case R.id.facebook:
                pageName = "facebook";
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(facebookUrl));
                break;
            case R.id.help:
                pageName = "帮助";
                intent = new Intent(getActivity(), HelpActivity.class);
                break;
            case R.id.feedback:
                pageName = "反馈";
                new EventTracker(BaseApp.context)
                        .event("IME_Feedback")
                        .param("from", "设置界面中进入")
                        .report();
                // Clears the feedback red-dot flag before opening feedback, so onResume hides the
                // dot when the user returns.
                PrefsUtils.putBoolean(BaseApp.context, "FEED_SETTING_FRAG_RED", false);
                intent = new Intent(getActivity(), FeedActivity.class);
                break;
            case R.id.backup_sync:
                // Unlike the rows that set intent, this launch is not wrapped in a try, so a
                // launch failure here is not caught.
                startActivity(new Intent(getActivity(), BackupActivityKt.class));
                pageName = "云备份";
                break;
            case R.id.share:
                pageName = "分享";
                ShareUtil.shareApp(getActivity());
                ShareUtil.fetchShareInfo();
                break;
            case R.id.score:
                pageName = "评分";
                // requireActivity throws if the fragment is detached, while the other cases pass
                // getActivity and accept null.
                new ScoreDialog(requireActivity()).setSourceType(0).show();
                ScoreDialog.logRateClick("SettingsPageIcon");
                break;
            case R.id.clear_storage:
                pageName = "清理缓存";
                ManageSpaceActivity.start(getActivity());
                break;
            // Unknown ids leave both intent and pageName null, so nothing launches and no event is
            // reported.
            default:
                break;
        }
        if (intent != null) {
            // Launch failures are swallowed, so a row with no handler just does nothing.
            try {
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }
        // pageName is set before any launch, so the event is reported even when the launch above
        // failed.
        if (!TextUtils.isEmpty(pageName)) {
            new EventTracker(getContext())
                    .event("SettingPageClick")
                    .param("pageTo", pageName)
                    .report();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A fragment created without newInstance has no arguments and fails here instead of
        // running with a default flag.
        if (bundle == null) {
            throw new RuntimeException("必须使用newInstance方法创建实例");
        }
        isShare = bundle.getBoolean(SHARE_ARG, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.setting_fragment2, container, false);
        // Rows are bound and listeners registered before the view is returned, so every row is
        // wired by the time it is shown.
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Both dialogs are dismissed and their fields cleared. Any exception from dismissing is
        // swallowed, so RxUtils.clear and super.onDestroy still run.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (updateDialog != null) {
                updateDialog.dismiss();
                updateDialog = null;
            }
        } catch (Exception e) {

        }
        // Runs after the dialogs close and releases what RxUtils holds, which includes the update
        // request added in checkUpdate.
        RxUtils.clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Restores the feedback red dot from the stored flag each time the screen returns, which
        // picks up the flag cleared in the feedback case.
        setFeedbackRedDot(PrefsUtils.getBoolean(BaseApp.context, "FEED_SETTING_FRAG_RED", false));
        super.onResume();
    }

    /**
     * The null check lets callers use this before the view and its rows exist; such a call has no
     * effect.
     */
    public void setFeedbackRedDot(boolean isShow) {
        if (feedbackSetting != null) {
            if (isShow) {
                feedbackSetting.showRedDot();
            } else {
                feedbackSetting.hideRedDot();
            }
        }
    }
}
