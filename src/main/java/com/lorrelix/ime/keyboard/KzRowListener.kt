/*
 * Keeps the two Kazakh row-count radio buttons of keyboardConfigActivity mutually exclusive. It
 * logs the choice and stores it under CURRENT_KZ_KEYBOARD_ROW, with 1 for the three-row button and
 * 0 for the four-row one. The activity reads this key in onResume and compares it with the checked
 * button in onPause.
 */
package com.lorrelix.ime.keyboard

import android.widget.CompoundButton
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.baselibrary.utils.PrefsUtils

internal class KzRowListener(private val activity: keyboardConfigActivity) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            val binding = activity.binding
            // Both listeners are removed while the pair is set, so the isChecked writes below do
            // not call back into this method; they are reattached afterwards.
            binding.kzRow3Rb.setOnCheckedChangeListener(null)
            binding.kzRow4Rb.setOnCheckedChangeListener(null)
            when (buttonView) {
                binding.kzRow3Rb -> {
                    binding.kzRow4Rb.isChecked = false
                    binding.kzRow3Rb.isChecked = true
                    EventTracker(BaseApp.instance).page("kz_latin_row").event("pagerClick", "3Row").send()
                    PrefsUtils.putInt(BaseApp.instance, "CURRENT_KZ_KEYBOARD_ROW", 1)
                }
                binding.kzRow4Rb -> {
                    binding.kzRow4Rb.isChecked = true
                    binding.kzRow3Rb.isChecked = false
                    EventTracker(BaseApp.instance).page("kz_latin_row").event("pagerClick", "4Row").send()
                    PrefsUtils.putInt(BaseApp.instance, "CURRENT_KZ_KEYBOARD_ROW", 0)
                }
            }
            binding.kzRow3Rb.setOnCheckedChangeListener(this)
            binding.kzRow4Rb.setOnCheckedChangeListener(this)
            activity.onArabicLayoutChanged()
        }
    }
}
