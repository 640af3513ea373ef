/*
 * Shows the verifying-shortcut status message and disables the save button, putting the edit
 * screen into a waiting state.
 */
package com.lorrelix.quicktext

import android.view.View
import com.lorrelix.softkeyboard.sa.R
import app.databinding.QuickTextEditBinding

internal suspend fun showVerifyingShortcut(activity: QuickTextEditActivity, binding: QuickTextEditBinding) {
    binding.statusText.setVisibility(View.VISIBLE)
    binding.statusText.text =
            activity.getText(R.string.quick_text_short_verify_shortcut)
    binding.saveButton.isEnabled = false
}
