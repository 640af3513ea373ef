/*
 * Keyboard settings screen that shows the stored options and sends changes to the keyboard through
 * EventBus. Some choices are written as soon as they are clicked: voice, saved number row, layout
 * type and English/French. Each radio-button listener detaches its siblings while it syncs them.
 * Other choices are only read back from the views in onPause, compared with stored values or with
 * baselines cached in onResume, written, and summarised in a KeyboardChangeEvent. A main-thread
 * subscriber re-syncs the number-row views when a NumberRowDetachedEvent arrives.
 */
package com.lorrelix.ime.keyboard

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.ActivityKeyboardConfigBinding
import app.keyboard.language.LanguageToggles
import com.lorrelix.api.model.NumberRowDetachedEvent
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.base.BaseActivity
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.hand.HandWriteConfig
import com.lorrelix.ime.enfr.EnFrLayoutConfig
import com.lorrelix.ime.enfr.EnFrManager
import com.lorrelix.ime.font.FontManager
import com.lorrelix.ime.tool.ToolBarActivity
import com.lorrelix.keyboard.config.KeyboardConfig2
import com.lorrelix.keyboard.config.KeyboardPrefs
import com.lorrelix.keyboard.config.KeyboardState
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.softkeyboard.view.ArabicNumSettings
import com.lorrelix.softkeyboard.view.InputTestActivity
import com.lorrelix.util.RtlUtils
import event.KeyboardChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity is registered with EventBus from onCreate until onDestroy. onNumberRowDetached is
 * its only subscriber method, and EventBus requires at least one to exist when it registers.
 */
class keyboardConfigActivity : BaseActivity(), View.OnClickListener {

    /**
     * Cached enabled state used as the onPause baseline; onResume reloads it from KeyboardState,
     * and onPause overwrites it when the switch differs.
     */
    var keyboardEnabled = KeyboardState.isEnabled()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is lateinit, so it must be assigned before any of the setup calls below read it.
        binding = ActivityKeyboardConfigBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolBar()
        // setupViews runs before loadNumberRowState, so the number-row switch listener is already
        // attached when the stored value is applied to the switch.
        setupViews()
        loadNumberRowState()
        setupInputTestEntry()
        // Posted so the scroll runs after layout, when the top offsets have been measured; the two
        // tops are added to reach the target inside the scroll content, and any exception is
        // ignored.
        binding.scrollView.post {
            try {
                if (intent.getBooleanExtra(EXTRA_OPEN_SETTINGS, false)) {
                    binding.scrollView.scrollTo(0, binding.languageSection.languageContent.top + binding.languageSection.scrollTarget.top)
                }
            } catch (t: Throwable) {
            }
        }
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so the subscription ends together with the activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun setupToolBar() {
        binding.titleBar.toolbar.setTitle(getString(R.string.keyboard_setting))
        binding.titleBar.toolbar.setTitleTypeface(FontManager.getInstance().typeface)
        // The navigation icon behaves like the system back action.
        binding.titleBar.toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun loadNumberRowState() {
        // The number-row pref defaults to false when unset; this runs from onCreate and again from
        // onNumberRowDetached.
        val numberRowOpen = PrefsUtils.getBoolean("IS_NUMBER_ROW", false)
        binding.numberRowSwitch.isChecked = numberRowOpen
        binding.keyboardEnabledSwitch.isChecked = keyboardEnabled
    }

    /**
     * Baseline for numberRowSavedSwitch. It is set in setupViews and reloaded in onResume, and
     * onPause compares the switch against it.
     */
    private var savedNumberRowChecked: Boolean = false
    /**
     * Last known Kazakh row value, 0 for the four-row button and 1 otherwise; onResume loads it,
     * and onPause replaces it after comparing.
     */
    private var savedKzRow: Int = 0

    /**
     * Sets up the view states and listeners: typefaces, section visibility,
     * language section, Arabic layout, EN/FR and number row.
     */
    private fun setupViews() {
        binding.toolBarEntry.setOnClickListener {
            ToolBarActivity.start(this)
        }
        binding.toolBarArrow.setImageResource(R.drawable.left_arrow)

        // Sets the fixed Arabic/English entries and the global check before the rest of the views
        // are configured.
        bindLanguageSection()

        // Default typeface for the option radio buttons
        val interTypeface = Typeface.DEFAULT
        // The radio buttons use Typeface.DEFAULT, while the toolbar title uses the typeface from
        // FontManager.
        binding.tenKeyRb.typeface = interTypeface
        binding.normalRb.typeface = interTypeface
        binding.googleRb.typeface = interTypeface
        binding.samsungRb.typeface = interTypeface
        binding.arabicNoDotRb.typeface = interTypeface
        binding.frRb.typeface = interTypeface
        binding.enRb.typeface = interTypeface
        binding.numRowArabic.typeface = interTypeface
        binding.numRow123.typeface = interTypeface

        // Section visibility
        binding.layoutSection.visibility = android.view.View.VISIBLE
        binding.enFrSection.visibility = android.view.View.VISIBLE
        // The layout-type section stays hidden, so the buttons set up by setupLayoutTypeButtons
        // are not shown on this screen.
        binding.layoutTypeTitle.visibility = android.view.View.GONE
        binding.layoutTypeSection.layoutTypeContent.visibility = android.view.View.GONE

        binding.numRowGroup.visibility = android.view.View.VISIBLE
        binding.numRowTitle.visibility = android.view.View.VISIBLE
        binding.numRowSection.visibility = android.view.View.VISIBLE
        binding.horDivide.visibility = android.view.View.VISIBLE
        binding.google.visibility = android.view.View.VISIBLE
        binding.samsung.visibility = android.view.View.VISIBLE
        binding.googleRb.visibility = android.view.View.VISIBLE
        binding.samsungRb.visibility = android.view.View.VISIBLE
        binding.horDivide2.visibility = android.view.View.VISIBLE
        binding.arabicNoDot.visibility = android.view.View.VISIBLE
        binding.arabicNoDotRb.visibility = android.view.View.VISIBLE

        // Voice input switch
        val voiceSettingSw = findViewById<SwitchCompat>(R.id.voice_setting_sw)!!
        // The voice choice is written to KeyboardConfig2 on every toggle, not in onPause; the !!
        // throws if the layout has no voice_setting_sw.
        voiceSettingSw.isChecked = KeyboardConfig2.isVoiceEnabled

        voiceSettingSw.setOnCheckedChangeListener { _, b ->
            KeyboardConfig2.isVoiceEnabled = b
        }

        // The listener below writes the pref at once. onPause compares the switch with this
        // baseline rather than with the pref, so a toggle since the last resume still counts as a
        // change.
        savedNumberRowChecked = KeyboardPrefs.get().isNumberRowSaved()
        binding.numberRowSavedSwitch.isChecked = savedNumberRowChecked
        binding.numberRowSavedSwitch.setOnCheckedChangeListener { _, isChecked ->
            KeyboardPrefs.get().setNumberRowSaved(isChecked)
        }

        // Listeners are detached while the radio buttons are synced so that
        // setting their checked state does not call back into this listener
        val enFrLayoutListener = object : CompoundButton.OnCheckedChangeListener {
            // Only the true case is handled: a false call does nothing, so unchecking a button
            // never leaves the group empty, and the clicked button is always the one left checked.
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    binding.normalRb.setOnCheckedChangeListener(null)
                    binding.tenKeyRb.setOnCheckedChangeListener(null)
                    binding.googleRb.setOnCheckedChangeListener(null)
                    binding.samsungRb.setOnCheckedChangeListener(null)
                    binding.arabicNoDotRb.setOnCheckedChangeListener(null)
                    // Each branch logs an ArLayout event and leaves only the clicked button of the
                    // five checked.
                    when (buttonView) {
                        binding.tenKeyRb -> {
                            EventTracker(BaseApp.instance).page("ArLayout").event("pagerClick", "10key").send()
                            binding.tenKeyRb.isChecked = true
                            binding.normalRb.isChecked = false
                            binding.googleRb.isChecked = false
                            binding.samsungRb.isChecked = false
                            binding.arabicNoDotRb.isChecked = false
                        }
                        binding.normalRb -> {
                            EventTracker(BaseApp.instance).page("ArLayout").event("pagerClick", "normal").send()
                            binding.tenKeyRb.isChecked = false
                            binding.normalRb.isChecked = true
                            binding.googleRb.isChecked = false
                            binding.samsungRb.isChecked = false
                            binding.arabicNoDotRb.isChecked = false
                        }
                        binding.googleRb -> {
                            EventTracker(BaseApp.instance).page("ArLayout").event("pagerClick", "google").send()
                            binding.tenKeyRb.isChecked = false
                            binding.normalRb.isChecked = false
                            binding.googleRb.isChecked = true
                            binding.samsungRb.isChecked = false
                            binding.arabicNoDotRb.isChecked = false
                        }
                        binding.samsungRb -> {
                            EventTracker(BaseApp.instance).page("ArLayout").event("pagerClick", "ios11").send()
                            binding.tenKeyRb.isChecked = false
                            binding.normalRb.isChecked = false
                            binding.googleRb.isChecked = false
                            binding.samsungRb.isChecked = true
                            binding.arabicNoDotRb.isChecked = false
                        }
                        binding.arabicNoDotRb -> {
                            EventTracker(BaseApp.instance).page("ArLayout").event("pagerClick", "arabicNoDot").send()
                            binding.tenKeyRb.isChecked = false
                            binding.normalRb.isChecked = false
                            binding.googleRb.isChecked = false
                            binding.samsungRb.isChecked = false
                            binding.arabicNoDotRb.isChecked = true
                        }
                    }
                    binding.normalRb.setOnCheckedChangeListener(this)
                    binding.tenKeyRb.setOnCheckedChangeListener(this)
                    binding.googleRb.setOnCheckedChangeListener(this)
                    binding.samsungRb.setOnCheckedChangeListener(this)
                    binding.arabicNoDotRb.setOnCheckedChangeListener(this)
                    // Called after the listeners are reattached; it persists the layout only when
                    // the checked button differs from the stored type.
                    saveEnFrSelection()
                }
            }
        }

        // The stored layout type is restored before the listeners are attached below, so this
        // initial check neither logs nor saves. The mapping is 0 normal, 1 ten-key, 2 google, 3
        // samsung and 4 no-dot, and any other value leaves all five unchecked.
        when (EnFrLayoutConfig.getInstance().getLayoutType()) {
            0 -> binding.normalRb.isChecked = true
            1 -> binding.tenKeyRb.isChecked = true
            2 -> binding.googleRb.isChecked = true
            3 -> binding.samsungRb.isChecked = true
            4 -> binding.arabicNoDotRb.isChecked = true
        }

        // Row clicks pass the inverted checked state. On an unchecked button that is true, which
        // selects it; on a checked one it is false, which does nothing.
        binding.tenKey.setOnClickListener {
            enFrLayoutListener.onCheckedChanged(
                binding.tenKeyRb,
                !binding.tenKeyRb.isChecked
            )
        }
        binding.normal.setOnClickListener {
            enFrLayoutListener.onCheckedChanged(
                binding.normalRb,
                !binding.normalRb.isChecked
            )
        }
        binding.samsung.setOnClickListener {
            enFrLayoutListener.onCheckedChanged(
                binding.samsungRb,
                !binding.samsungRb.isChecked
            )
        }
        binding.google.setOnClickListener {
            enFrLayoutListener.onCheckedChanged(
                binding.googleRb,
                !binding.googleRb.isChecked
            )
        }

        binding.arabicNoDot.setOnClickListener { enFrLayoutListener.onCheckedChanged(binding.arabicNoDotRb, !binding.arabicNoDotRb.isChecked) }

        binding.tenKeyRb.setOnCheckedChangeListener(enFrLayoutListener)
        binding.normalRb.setOnCheckedChangeListener(enFrLayoutListener)
        binding.googleRb.setOnCheckedChangeListener(enFrLayoutListener)
        binding.samsungRb.setOnCheckedChangeListener(enFrLayoutListener)
        binding.arabicNoDotRb.setOnCheckedChangeListener(enFrLayoutListener)
        // The numeral choice is restored before the group listener is attached, so restoring logs
        // nothing. The group listener only swaps the preview and logs, and onPause writes the
        // setting.
        val isArabicNum = ArabicNumSettings.getInstance().isArabicNum()
        if (isArabicNum) {
            binding.numRowArabic.isChecked = true
            binding.numRowPreview.setImageResource(R.drawable.num_row_ar)
        } else {
            binding.numRow123.isChecked = true
            binding.numRowPreview.setImageResource(R.drawable.num_row_123)
        }
        binding.numRowGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.num_row_123 -> {
                    binding.numRowPreview.setImageResource(R.drawable.num_row_123)
                    EventTracker(BaseApp.instance).page("numberRow").event("pagerClick", "切换普通数字").send()
                }
                R.id.num_row_arabic -> {
                    binding.numRowPreview.setImageResource(R.drawable.num_row_ar)
                    EventTracker(BaseApp.instance).page("numberRow").event("pagerClick", "切换阿拉伯数字").send()
                }
            }
        }

        // Same detach, check and reattach pattern for the French/English pair; syncEnFrSelection
        // then applies the result.
        val enfrListener = object : CompoundButton.OnCheckedChangeListener {

            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    binding.frRb.setOnCheckedChangeListener(null)
                    binding.enRb.setOnCheckedChangeListener(null)
                    when (buttonView) {
                        binding.frRb -> {
                            binding.enRb.isChecked = false
                            binding.frRb.isChecked = true
                            EventTracker(BaseApp.instance).page("EnFr").event("pagerClick", "fr").send()
                        }
                        binding.enRb -> {
                            binding.enRb.isChecked = true
                            binding.frRb.isChecked = false
                            EventTracker(BaseApp.instance).page("EnFr").event("pagerClick", "en").send()
                        }
                    }
                    binding.frRb.setOnCheckedChangeListener(this)
                    binding.enRb.setOnCheckedChangeListener(this)
                    syncEnFrSelection()
                }
            }
        }

        // Restored before the listeners below are attached, so the initial check does not log or
        // post an event.
        if (EnFrManager.getInstance().isFrenchEnabled()) {
            binding.frRb.isChecked = true
        } else {
            binding.enRb.isChecked = true
        }
        binding.fr.setOnClickListener { enfrListener.onCheckedChanged(binding.frRb, !binding.frRb.isChecked) }
        binding.en.setOnClickListener { enfrListener.onCheckedChanged(binding.enRb, !binding.enRb.isChecked) }

        binding.frRb.setOnCheckedChangeListener(enfrListener)
        binding.enRb.setOnCheckedChangeListener(enfrListener)

        // Only logs the toggle, with a label chosen by isChecked; onPause writes the value.
        binding.numberRowSwitch.setOnCheckedChangeListener { _, isChecked ->
            val event = if (isChecked) {
                "打开数字行"
            } else {
                "关闭数字行"
            }
            EventTracker(BaseApp.instance).page("numberRow").event("pagerClick", event).send()
        }
        binding.keyboardEnabledSwitch.setOnCheckedChangeListener { _, isChecked ->
        }
    }

    /**
     * Re-anchors the no-dot Arabic layout option and its radio button.
     */
    private fun adjustArabicLayout() {
        // leftToLeft 0 is ConstraintLayout's PARENT_ID, so the option is pinned to the parent's
        // left, below hor_divide and ending at the left of ar_11. A min width of 0 lets it shrink
        // to fit. Reassigning layoutParams applies the change.
        var layoutParams = binding.arabicNoDot.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topToBottom = R.id.hor_divide
        layoutParams.leftToLeft = 0
        layoutParams.rightToLeft = R.id.ar_11
        layoutParams.matchConstraintMinWidth = 0
        binding.arabicNoDot.layoutParams = layoutParams
        binding.arabicNoDot.visibility = View.VISIBLE

        layoutParams = binding.arabicNoDotRb.layoutParams as ConstraintLayout.LayoutParams
        // The radio button is centred horizontally on the google option and placed directly under
        // it.
        layoutParams.leftToLeft = R.id.google
        layoutParams.rightToRight = R.id.google
        layoutParams.topToBottom = R.id.google
        binding.arabicNoDotRb.layoutParams = layoutParams
        binding.arabicNoDotRb.visibility = View.VISIBLE
    }

    /**
     * Language section: fixed Arabic / English entries and the global keyboard toggle.
     */
    private fun bindLanguageSection() {
        // Arabic and English always show as checked and cannot be toggled. Only the global check
        // is editable, and onPause writes it to LanguageToggles.
        binding.languageSection.arabicCheck.isChecked = true
        binding.languageSection.arabicCheck.isClickable = false
        binding.languageSection.arabicCheck.isEnabled = false
        binding.languageSection.englishCheck.isChecked = true
        binding.languageSection.englishCheck.isClickable = false
        binding.languageSection.englishCheck.isEnabled = false
        (binding.languageSection.extraOption.parent as ViewGroup).visibility = View.GONE
        (binding.languageSection.otherOption.parent as ViewGroup).visibility = View.GONE
        binding.languageSection.arabicLabel.setText(R.string.arabic_keyboard)
        binding.languageSection.englishLabel.setText(R.string.english_keyboard)
        binding.languageSection.globalLabel.setText(R.string.global_keyboard)
        binding.languageSection.globalCheck.isChecked = LanguageToggles.isGlobalEnabled()
    }

    internal fun onArabicLayoutChanged() {
    }

    /**
     * Layout type choices (Q, F, T9, QWERTY, DUAL) and the saved selection.
     */
    private fun setupLayoutTypeButtons() {
        // Each row click makes its own radio button the only checked one of the five by hand, logs
        // a code for the layout and calls onLayoutSelected; nothing is written to prefs here.
        binding.layoutTypeSection.qLayout.setOnClickListener {
            binding.layoutTypeSection.qLayoutRb.isChecked = true
            binding.layoutTypeSection.fLayoutRb.isChecked = false
            binding.layoutTypeSection.t9LayoutRb.isChecked = false
            binding.layoutTypeSection.qwertyLayoutRb.isChecked = false
            binding.layoutTypeSection.dualLayoutRb.isChecked = false
            EventTracker(BaseApp.instance).page("ArLayout").event("pagerClick", "Q").send()
            onLayoutSelected()
        }
        binding.layoutTypeSection.fLayout.setOnClickListener {
            binding.layoutTypeSection.qLayoutRb.isChecked = false
            binding.layoutTypeSection.fLayoutRb.isChecked = true
            binding.layoutTypeSection.t9LayoutRb.isChecked = false
            binding.layoutTypeSection.qwertyLayoutRb.isChecked = false
            binding.layoutTypeSection.dualLayoutRb.isChecked = false
            EventTracker(BaseApp.instance).page("ArLayout").event("pagerClick", "F").send()
            onLayoutSelected()
        }
        binding.layoutTypeSection.t9Layout.setOnClickListener {
            binding.layoutTypeSection.qLayoutRb.isChecked = false
            binding.layoutTypeSection.fLayoutRb.isChecked = false
            binding.layoutTypeSection.t9LayoutRb.isChecked = true
            binding.layoutTypeSection.qwertyLayoutRb.isChecked = false
            binding.layoutTypeSection.dualLayoutRb.isChecked = false
            EventTracker(BaseApp.instance).page("ArLayout").event("pagerClick", "T9").send()
            onLayoutSelected()
        }
        binding.layoutTypeSection.qwertyLayout.setOnClickListener {
            binding.layoutTypeSection.qLayoutRb.isChecked = false
            binding.layoutTypeSection.fLayoutRb.isChecked = false
            binding.layoutTypeSection.t9LayoutRb.isChecked = false
            binding.layoutTypeSection.qwertyLayoutRb.isChecked = true
            binding.layoutTypeSection.dualLayoutRb.isChecked = false
            EventTracker(BaseApp.instance).page("ArLayout").event("pagerClick", "QWERTY").send()
            onLayoutSelected()
        }
        binding.layoutTypeSection.dualLayout.setOnClickListener {
            binding.layoutTypeSection.qLayoutRb.isChecked = false
            binding.layoutTypeSection.fLayoutRb.isChecked = false
            binding.layoutTypeSection.t9LayoutRb.isChecked = false
            binding.layoutTypeSection.qwertyLayoutRb.isChecked = false
            binding.layoutTypeSection.dualLayoutRb.isChecked = true
            EventTracker(BaseApp.instance).page("ArLayout").event("pagerClick", "DUAL").send()
            onLayoutSelected()
        }

        // Restore saved layout-type selection
        val currentLayoutType = PrefsUtils.getInt(BaseApp.instance, "CURRENT_KEYBOARD_TYPE", 0)
        // Any stored value outside 1..4, including the default 0, selects Q. For example, 3 checks
        // only QWERTY and 7 checks only Q.
        binding.layoutTypeSection.qLayoutRb.isChecked = currentLayoutType !in 1..4
        binding.layoutTypeSection.fLayoutRb.isChecked = currentLayoutType == 1
        binding.layoutTypeSection.t9LayoutRb.isChecked = currentLayoutType == 2
        binding.layoutTypeSection.qwertyLayoutRb.isChecked = currentLayoutType == 3
        binding.layoutTypeSection.dualLayoutRb.isChecked = currentLayoutType == 4
    }

    private fun onLayoutSelected() {
    }

    /**
     * Input test entry; aligned to the right for non-RTL layouts.
     */
    private fun setupInputTestEntry() {
        // In LTR the margins are swapped and the entry is aligned to the parent's right; for
        // example, left 16 and right 4 become left 4 and right 16. In RTL the inflated layout is
        // kept.
        val isRtl = RtlUtils.isRtl()
        if (!isRtl) {
            val lp = binding.inputTest.layoutParams as android.widget.RelativeLayout.LayoutParams
            val rightMargin = lp.leftMargin
            val leftMargin = lp.rightMargin
            lp.leftMargin = leftMargin
            lp.rightMargin = rightMargin
            lp.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT)
            binding.inputTest.layoutParams = lp
        }
        binding.inputTest.setOnClickListener { InputTestActivity.launch(this) }
    }

    /**
     * Saves changed settings and posts a keyboard change event.
     */
    override fun onPause() {
        // Runs on every pause. Each block compares the views with a stored value or an onResume
        // baseline, and writes and flags only what differs.
        super.onPause()

        /* ---- number row toggle ---- */
        val isNumberRowOpen = PrefsUtils.getBoolean("IS_NUMBER_ROW", false)
        var refreshNeeded: Boolean
        // Switch on with the pref off writes true, and switch off with the pref on writes false;
        // when they agree nothing is written and refreshNeeded starts false.
        if (binding.numberRowSwitch.isChecked && !isNumberRowOpen) {
            PrefsUtils.putBoolean("IS_NUMBER_ROW", true)
            refreshNeeded = true
        } else if (binding.numberRowSwitch.isChecked || !isNumberRowOpen) {
            refreshNeeded = false
        } else {
            PrefsUtils.putBoolean("IS_NUMBER_ROW", false)
            refreshNeeded = true
        }
        // Freezes the number-row result, because later blocks also set refreshNeeded.
        val numberRowChanged = refreshNeeded
        var anyChanged = numberRowChanged

        /* ---- keyboard enabled toggle ---- */
        var keyboardStateChanged: Boolean
        // Updating the cached field means a later pause without another toggle reports no change.
        if (binding.keyboardEnabledSwitch.isChecked != keyboardEnabled) {
            keyboardEnabled = binding.keyboardEnabledSwitch.isChecked
            anyChanged = true
            keyboardStateChanged = true
        } else {
            keyboardStateChanged = false
        }

        /* ---- arabic number type ---- */
        val isArabicNum = ArabicNumSettings.getInstance().isArabicNum()
        // The numeral setting is written only when the checked button disagrees with the stored
        // value, and either write forces a reload.
        if (!isArabicNum && binding.numRowArabic.isChecked) {
            ArabicNumSettings.getInstance().setArabicNum(true)
            refreshNeeded = true
            anyChanged = true
        } else if (isArabicNum && binding.numRow123.isChecked) {
            ArabicNumSettings.getInstance().setArabicNum(false)
            refreshNeeded = true
            anyChanged = true
        }

        /* ---- kazakh row ---- */
        var kzRowChanged = false
        // Same encoding as KzRowListener: 0 for the four-row button and 1 otherwise, so a pair
        // with neither button checked counts as 1.
        val newKzRow = if (binding.kzRow4Rb.isChecked) 0 else 1

        // A saved-number-row toggle counts as a layout change and also forces a reload below. For
        // example, baseline 0 with the three-row button checked gives newKzRow 1, so kzRowChanged
        // is true.
        if (binding.numberRowSavedSwitch.isChecked != savedNumberRowChecked || newKzRow != savedKzRow) {
            anyChanged = true
            kzRowChanged = true
        }
        if (binding.numberRowSavedSwitch.isChecked != savedNumberRowChecked) {
            refreshNeeded = true
        }

        // Replaced so the next pause compares against this result; savedNumberRowChecked is
        // refreshed by onResume instead.
        savedKzRow = newKzRow

        /* ---- EN/FR layout ---- */
        // layout save is handled inside saveEnFrSelection()

        /* ---- Arabic / Global keyboard toggle ---- */
        var arGlobalChanged = false
        // The global check is written only when it differs from LanguageToggles.
        if (LanguageToggles.isGlobalEnabled() != binding.languageSection.globalCheck.isChecked) {
            LanguageToggles.setGlobalEnabled(binding.languageSection.globalCheck.isChecked)
            arGlobalChanged = true
        }
        if (arGlobalChanged) {
            anyChanged = true
        }

        /* ---- post keyboard redraw ---- */
        if (refreshNeeded) {
            // refreshNeeded is set by changes to the number row, the numerals or the
            // saved-number-row switch; the reload happens before any event is posted.
            HandWriteConfig.reload()
        }
        // A number-row, enabled-state or Kazakh-row change posts an event carrying all three
        // flags. A change only to the numerals or the global toggle posts one with just
        // languageChanged, which is false when only the numerals changed. With no change, nothing
        // is posted.
        if (numberRowChanged || keyboardStateChanged || kzRowChanged) {
            EventBus.getDefault().post(
                KeyboardChangeEvent().apply {
                    this.numRowChanged = numberRowChanged
                    this.layoutChanged = kzRowChanged
                    this.languageChanged = arGlobalChanged
                }
            )
        } else if (anyChanged) {
            EventBus.getDefault().post(KeyboardChangeEvent().apply {
                this.languageChanged = arGlobalChanged
            })
        }
    }


    /**
     * Runs on the main thread, so views can be touched here. It reloads the number-row switches,
     * numeral radio button and preview from the stored values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNumberRowDetached(event: NumberRowDetachedEvent) {
        loadNumberRowState()
        val isArabicNum = ArabicNumSettings.getInstance().isArabicNum()
        if (isArabicNum) {
            binding.numRowArabic.isChecked = true
            binding.numRowPreview.setImageResource(R.drawable.num_row_ar)
        } else {
            binding.numRow123.isChecked = true
            binding.numRowPreview.setImageResource(R.drawable.num_row_123)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the three baselines that onPause compares against; this runs after onCreate and
        // on every return to the screen.
        savedNumberRowChecked = KeyboardPrefs.get().isNumberRowSaved()
        keyboardEnabled = KeyboardState.isEnabled()
        savedKzRow = PrefsUtils.getInt(BaseApp.instance, "CURRENT_KZ_KEYBOARD_ROW", 0)
    }

    override fun onClick(v: View) {}
    /**
     * Writes the French flag only when the checked button disagrees with EnFrManager, and
     * otherwise returns without posting. A change posts an event with imeType 15 for French or 2
     * for English, then opens InputTestActivity on a later frame through post.
     */
    private fun syncEnFrSelection() {
        val event = KeyboardChangeEvent()
        val oldFrEnabled = EnFrManager.getInstance().isFrenchEnabled()
        if (binding.frRb.isChecked && !oldFrEnabled) {
            EnFrManager.getInstance().setFrench(true)
            event.imeType = 15
        } else if (binding.enRb.isChecked && oldFrEnabled) {
            event.imeType = 2
            EnFrManager.getInstance().setFrench(false)
        } else {
            return
        }
        EventBus.getDefault().post(event)
        binding.inputTest.post { InputTestActivity.launch(this) }
    }

    private fun saveEnFrSelection() {
        // Checks the buttons in order and writes the checked one's index only when it differs from
        // oldType. For example, oldType 1 with googleRb checked skips two branches and writes 2;
        // oldType 4 with arabicNoDotRb checked returns at the oldType == 4 branch.
        val oldType = EnFrLayoutConfig.getInstance().getLayoutType()

        if (oldType != 0 && binding.normalRb.isChecked) {
            EnFrLayoutConfig.getInstance().setLayoutType(0)
        } else if (oldType != 1 && binding.tenKeyRb.isChecked) {
            EnFrLayoutConfig.getInstance().setLayoutType(1)
        } else if (oldType != 2 && binding.googleRb.isChecked) {
            EnFrLayoutConfig.getInstance().setLayoutType(2)
        } else if (oldType != 3 && binding.samsungRb.isChecked) {
            EnFrLayoutConfig.getInstance().setLayoutType(3)
        } else if (oldType == 4) {
            return
        } else if (binding.arabicNoDotRb.isChecked) {
            EnFrLayoutConfig.getInstance().setLayoutType(4)
        } else {
            return
        }

        // Reached only after a write. It reloads HandWriteConfig, posts an event with imeType 13
        // and opens InputTestActivity.
        HandWriteConfig.reload()

        val event = KeyboardChangeEvent()
        event.imeType = 13
        EventBus.getDefault().post(event)
        binding.inputTest.post { InputTestActivity.launch(this) }
    }

    companion object {
        /**
         * NEW_TASK lets callers without an activity context start this screen. startSettings, true
         * by default, makes onCreate scroll to the language section.
         */
        fun start(context: Context, startSettings: Boolean = true) {
            val intent = Intent(context, keyboardConfigActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(EXTRA_OPEN_SETTINGS, startSettings)
            context.startActivity(intent)
        }

        const val EXTRA_OPEN_SETTINGS = "asdnmjgk"
    }

    /**
     * Assigned in onCreate and internal so that KzRowListener can reach the views; reading it
     * before onCreate throws UninitializedPropertyAccessException.
     */
    internal lateinit var binding: ActivityKeyboardConfigBinding
}
