/*
 * Keeps five on/off switches for input helpers (emoji, ins, url, password, email) in memory,
 * loaded from preferences with default true when the eager singleton is built and written back by
 * each setter. createSettingView builds a panel with one item per switch; toggling an item goes
 * through the matching setter, and clicking it records a per-helper "manual" preference while the
 * item is checked. checkHelperClose and isSwitchOn map an integer keyboard type to one switch: the
 * first counts closes and turns the switch off from the second close on unless it was set
 * manually, the second reads its current state.
 */
package com.lorrelix.ime.setting;

import android.content.Context;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.view.EngineSettingView;
import com.lorrelix.view.InputHelpSettingItem;

import event.InputHelpSwitchEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 输入助手设置管理单例
 */
public class InputHelpSettings {

    /**
     * Each key serves as the preference name, the tag on its setting item and the payload of
     * InputHelpSwitchEvent.
     */
    static final String SWITCH_EMOJI_KEY = "INPUT_HELP_SWITCH_EMOJI";
    static final String SWITCH_INS_KEY = "INPUT_HELP_SWITCH_INS";
    static final String SWITCH_URL_KEY = "INPUT_HELP_SWITCH_URL";
    static final String SWITCH_PSW_KEY = "INPUT_HELP_SWITCH_PSW";
    static final String SWITCH_EMAIL_KEY = "INPUT_HELP_SWITCH_EMAIL";
    /**
     * Built when the class first loads, so the constructor reads preferences through
     * BaseApp.appContext at that moment.
     */
    private static final InputHelpSettings INSTANCE = new InputHelpSettings();

    /**
     * In-memory copies; after construction only the setters below change them, so this class never
     * reloads the stored values.
     */
    private boolean emojiEnabled;
    private boolean insEnabled;
    private boolean urlEnabled;
    private boolean pswEnabled;
    private boolean emailEnabled;

    /**
     * Default true means every helper is on until a value has been stored.
     */
    private InputHelpSettings() {
        emojiEnabled = PrefsUtils.readBoolean(BaseApp.appContext, SWITCH_EMOJI_KEY, true);
        insEnabled = PrefsUtils.readBoolean(BaseApp.appContext, SWITCH_INS_KEY, true);
        urlEnabled = PrefsUtils.readBoolean(BaseApp.appContext, SWITCH_URL_KEY, true);
        pswEnabled = PrefsUtils.readBoolean(BaseApp.appContext, SWITCH_PSW_KEY, true);
        emailEnabled = PrefsUtils.readBoolean(BaseApp.appContext, SWITCH_EMAIL_KEY, true);
    }

    public static InputHelpSettings getInstance() {
        return INSTANCE;
    }

    /**
     * The field changes before the write, so the getters see the new value at once; every setter
     * follows this pattern.
     */
    public void setEmailEnabled(boolean emailEnabled) {
        this.emailEnabled = emailEnabled;
        PrefsUtils.writeBoolean(BaseApp.appContext, SWITCH_EMAIL_KEY, emailEnabled);
    }

    public void setEmojiEnabled(boolean emojiEnabled) {
        this.emojiEnabled = emojiEnabled;
        PrefsUtils.writeBoolean(BaseApp.appContext, SWITCH_EMOJI_KEY, emojiEnabled);
    }

    public void setInsEnabled(boolean insEnabled) {
        this.insEnabled = insEnabled;
        PrefsUtils.writeBoolean(BaseApp.appContext, SWITCH_INS_KEY, insEnabled);
    }

    public void setPswEnabled(boolean pswEnabled) {
        this.pswEnabled = pswEnabled;
        PrefsUtils.writeBoolean(BaseApp.appContext, SWITCH_PSW_KEY, pswEnabled);
    }

    public void setUrlEnabled(boolean urlEnabled) {
        this.urlEnabled = urlEnabled;
        PrefsUtils.writeBoolean(BaseApp.appContext, SWITCH_URL_KEY, urlEnabled);
    }

    /**
     * Returns a new view on each call with items in the order emoji, ins, url, password, email;
     * each item starts from the current field, takes a toggle callback into the setter and is
     * tagged with its preference key.
     */
    public EngineSettingView createSettingView(Context context) {
        final EngineSettingView settingView = new EngineSettingView(context);
        settingView.setTitle(R.string.input_help_switch_title);
        final InputHelpSettingItem emojiItem = new InputHelpSettingItem(context);
        emojiItem.setup(emojiEnabled, "inputHelp_emoji", this::onEmojiToggled);
        emojiItem.setTitle(R.string.input_help_switch_emoji);
        emojiItem.setTipIv(R.drawable.input_help_switch_emoji);
        emojiItem.setTag(InputHelpSettings.SWITCH_EMOJI_KEY);
        // Sets the manual flag only if the item reports checked when clicked; unchecking leaves
        // any earlier flag in place.
        emojiItem.setOnItemClickListener(() -> markEmojiManual(emojiItem));
        final InputHelpSettingItem insItem = new InputHelpSettingItem(context);
        insItem.setup(insEnabled, "inputHelp_ins", this::onInsToggled);
        insItem.setTitle(R.string.input_help_switch_ins);
        insItem.setTipIv(R.drawable.input_help_switch_ins);
        insItem.setTag(InputHelpSettings.SWITCH_INS_KEY);
        insItem.setOnItemClickListener(() -> markInsManual(insItem));
        final InputHelpSettingItem urlItem = new InputHelpSettingItem(context);
        urlItem.setup(urlEnabled, "inputHelp_url", this::onUrlToggled);
        urlItem.setTitle(R.string.input_help_switch_url);
        urlItem.setTipIv(R.drawable.input_help_switch_url);
        urlItem.setTag(InputHelpSettings.SWITCH_URL_KEY);
        urlItem.setOnItemClickListener(() -> markUrlManual(urlItem));
        final InputHelpSettingItem pswItem = new InputHelpSettingItem(context);
        pswItem.setup(pswEnabled, "inputHelp_psw", this::onPswToggled);
        pswItem.setTitle(R.string.input_help_switch_password);
        pswItem.setTipIv(R.drawable.input_help_switch_password);
        pswItem.setTag(InputHelpSettings.SWITCH_PSW_KEY);
        pswItem.setOnItemClickListener(() -> markPswManual(pswItem));
        final InputHelpSettingItem emailItem = new InputHelpSettingItem(context);
        emailItem.setup(emailEnabled, "inputHelp_email", this::onEmailToggled);
        emailItem.setTitle(R.string.input_help_switch_email);
        emailItem.setTipIv(R.drawable.input_help_switch_email);
        emailItem.setTag(InputHelpSettings.SWITCH_EMAIL_KEY);
        emailItem.setOnItemClickListener(() -> markEmailManual(emailItem));
        settingView.addItem(emojiItem);
        settingView.addItem(insItem);
        settingView.addItem(urlItem);
        settingView.addItem(pswItem);
        settingView.addItem(emailItem);
        return settingView;
    }

    /**
     * 用户未手动设置时，第二次关闭后自动关闭对应的输入助手
     */
    public void checkHelperClose(Context context, int keyboardType) {
        switch (keyboardType) {
            // Types 0 and 5 share the password switch, as in isSwitchOn.
            case 0:
            case 5:
                // A helper the user has set manually is never auto-closed and its counter stays
                // unchanged.
                if (!PrefsUtils.getBoolean("psw_helper_manual", false)) {
                    int times = PrefsUtils.getInt("psw_helper_close_time", 0);
                    if (times >= 1) {
                        setPswEnabled(false);
                        // The event carries the preference key so subscribers can tell which
                        // switch changed.
                        EventBus.getDefault().post(new InputHelpSwitchEvent(SWITCH_PSW_KEY));
                        ToastUtils.show(context, R.string.input_help_close_tip);
                    } else {
                        PrefsUtils.putInt("psw_helper_close_time", times + 1);
                    }
                }
                break;
            case 1:
                if (!PrefsUtils.getBoolean("email_helper_manual", false)) {
                    int timesB = PrefsUtils.getInt("email_helper_close_time", 0);
                    if (timesB >= 1) {
                        setEmailEnabled(false);
                        EventBus.getDefault().post(new InputHelpSwitchEvent(SWITCH_EMAIL_KEY));
                        ToastUtils.show(context, R.string.input_help_close_tip);
                    } else {
                        PrefsUtils.putInt("email_helper_close_time", timesB + 1);
                    }
                }
                break;
            case 2:
                if (!PrefsUtils.getBoolean("url_helper_manual", false)) {
                    int timesC = PrefsUtils.getInt("url_helper_close_time", 0);
                    if (timesC >= 1) {
                        setUrlEnabled(false);
                        EventBus.getDefault().post(new InputHelpSwitchEvent(SWITCH_URL_KEY));
                        ToastUtils.show(context, R.string.input_help_close_tip);
                    } else {
                        PrefsUtils.putInt("url_helper_close_time", timesC + 1);
                    }
                }
                break;
            case 7:
                if (!PrefsUtils.getBoolean("emoji_helper_manual", false)) {
                    int timesE = PrefsUtils.getInt("emoji_helper_close_time", 0);
                    if (timesE >= 1) {
                        setEmojiEnabled(false);
                        EventBus.getDefault().post(new InputHelpSwitchEvent(SWITCH_EMOJI_KEY));
                        ToastUtils.show(context, R.string.input_help_close_tip);
                    } else {
                        PrefsUtils.putInt("emoji_helper_close_time", timesE + 1);
                    }
                }
                break;
            case 6:
                if (!PrefsUtils.getBoolean("ins_helper_manual", false)) {
                    int timesF = PrefsUtils.getInt("ins_helper_close_time", 0);
                    if (timesF >= 1) {
                        setInsEnabled(false);
                        EventBus.getDefault().post(new InputHelpSwitchEvent(SWITCH_INS_KEY));
                        ToastUtils.show(context, R.string.input_help_close_tip);
                    } else {
                        PrefsUtils.putInt("ins_helper_close_time", timesF + 1);
                    }
                }
             break;
            // Any other type leaves all switches and counters alone.
            default:
                break;
        }
    }

    /**
     * Once stored as true, nothing in this class clears the manual flag.
     */
    private static void markEmojiManual(InputHelpSettingItem item) {
        if (item.isChecked()) {
            PrefsUtils.putBoolean("emoji_helper_manual", true);
        }
    }

    /**
     * The toggle callbacks only forward to the setters, which update the field and preference
     * together.
     */
    private void onEmojiToggled(boolean on) {
        setEmojiEnabled(on);
    }

    private static void markPswManual(InputHelpSettingItem item) {
        if (item.isChecked()) {
            PrefsUtils.putBoolean("psw_helper_manual", true);
        }
    }

    private void onPswToggled(boolean on) {
        setPswEnabled(on);
    }

    private static void markInsManual(InputHelpSettingItem item) {
        if (item.isChecked()) {
            PrefsUtils.putBoolean("ins_helper_manual", true);
        }
    }

    private void onInsToggled(boolean on) {
        setInsEnabled(on);
    }

    private static void markEmailManual(InputHelpSettingItem item) {
        if (item.isChecked()) {
            PrefsUtils.putBoolean("email_helper_manual", true);
        }
    }

    private void onEmailToggled(boolean on) {
        setEmailEnabled(on);
    }

    private static void markUrlManual(InputHelpSettingItem item) {
        if (item.isChecked()) {
            PrefsUtils.putBoolean("url_helper_manual", true);
        }
    }

    private void onUrlToggled(boolean on) {
        setUrlEnabled(on);
    }

    public boolean isEmojiEnabled() {
        return emojiEnabled;
    }

    public boolean isInsEnabled() {
        return insEnabled;
    }

    public boolean isUrlEnabled() {
        return urlEnabled;
    }

    public boolean isPswEnabled() {
        return pswEnabled;
    }

    public boolean isEmailEnabled() {
        return emailEnabled;
    }

    /**
     * Unmapped types answer true, e.g. type 3 returns true while type 5 returns the password
     * switch.
     */
    public boolean isSwitchOn(int keyboardType) {
        boolean state = true;
        switch (keyboardType) {
            case 0:
            case 5:
                state = isPswEnabled();
                break;
            case 1:
                state = isEmailEnabled();
                break;
            case 2:
                state = isUrlEnabled();
                break;
            case 7:
                state = isEmojiEnabled();
                break;
            case 6:
                state = isInsEnabled();
                break;
            default:
                break;
        }
        return state;
    }
}
