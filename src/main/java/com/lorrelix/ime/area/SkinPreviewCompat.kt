/*
 * Extension functions that refill every icon on the candidate bar, either from a skin being
 * previewed or from built-in drawables with a tint. Both public entry points give setIconDrawables
 * a loader that takes a skin asset file name and a built-in drawable id. setIconDrawables calls
 * that loader once per button and installs what it returns, then the caller requests a layout so
 * the bar redraws.
 */
package com.lorrelix.ime.area

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.softkeyboard.skin.KeySkin
import com.lorrelix.softkeyboard.skin.SkinManager
import com.lorrelix.softkeyboard.skin.SkinPreviewManager
import com.lorrelix.view.candidate.CandidateGroup
import com.lorrelix.view.candidate.CandidateUtils
import com.lorrelix.view.candidate.CustomCandidateView
import com.lorrelix.emojicon.R as EmojiconR

/**
 * Each icon comes from the skin's own file when it has one, otherwise from the tinted built-in
 * drawable.
 */
fun CustomCandidateView.applyColorfulSkin(keySkin: KeySkin) {
    val group = candidateGroup
    group.setIconDrawables { name, resId -> loadSkinDrawableWithFallback(context, keySkin, name, resId) }
    requestLayout()
}

/**
 * Skin files are never consulted here; with reset true the tint is cleared and color is ignored,
 * otherwise every icon is tinted with color.
 */
fun CustomCandidateView.setPanelTintImage(color: Int, reset: Boolean) {
    val group = candidateGroup
    group.setIconDrawables { _, resId ->
        val drawable = ResourcesCompat.getDrawable(context.resources, resId, null)
        applyTint(drawable, color, reset)
    }
    requestLayout()
}

/**
 * The name is the skin's file, the id the built-in fallback; a null globalButton is skipped, and
 * the arabic button also gets its selected background from the same loader.
 */
private fun CandidateGroup.setIconDrawables(
    getDrawable: (String, Int) -> Drawable
) {
    collapseButton.setDrawable(getDrawable("ic_collapse.png", EmojiconR.drawable.ic_collapse_ios))
    settingsButton.setDrawable(getDrawable("ic_settings.png", EmojiconR.drawable.ic_settings_ios))
    emojiButton.setDrawable(getDrawable("ic_emoji.png", EmojiconR.drawable.ic_emoji_ios))
    arabicButton.setDrawable(getDrawable("ic_arabic.png", EmojiconR.drawable.ic_arabic_ios))
    englishButton.setDrawable(getDrawable("ic_english.png", EmojiconR.drawable.ic_english_ios))
    arabicButton.setSelectedBackground(
        getDrawable(
            "bkg_panel_button_selected.png",
            R.drawable.custom_candidate_selected
        )
    )
    globalButton?.setDrawable(getDrawable("ic_global.png", EmojiconR.drawable.ic_global_ios))
    gifButton.setDrawable(getDrawable("ic_gif.png", EmojiconR.drawable.ic_gif_ios))
    pasteButton.setDrawable(getDrawable("ic_paste.png", R.drawable.candidate_paste))
    calButton.setDrawable(getDrawable("ic_cal.png", R.drawable.ic_cal))
    fontHelperButton.setDrawable(getDrawable("ic_font_helper.png", EmojiconR.drawable.ic_font_helper_ios))
    transliterateButton.setDrawable(getDrawable("ic_transliterate.png", EmojiconR.drawable.ic_transliterate_ios))
}

// Uses the skin's own icon; if it has none, tints the built-in icon with the skin's icon or text color.
private fun loadSkinDrawableWithFallback(
    context: Context,
    keySkin: KeySkin,
    name: String,
    resourceId: Int
): Drawable {
    // This first attempt passes 0 instead of resourceId; any exception it throws switches to the
    // tinted fallback below.
    return try {
        SkinPreviewManager.getSkinDrawable(
            context,
            keySkin,
            name,
            0
        )
    } catch (e: Exception) {
        // Fallback icons take their tint from the skin's english icon; if that lookup throws too,
        // the candidate text color is used with this default.
        val tintColor = try {
            CandidateUtils.getDrawableColor(SkinPreviewManager.getDrawable(context, keySkin, "ic_english.png"))
        } catch (e: Exception) {
            SkinManager.getColor("color_candidates_text", -11247505)
        }
        SkinManager.tintDrawable(SkinPreviewManager.getSkinDrawable(context, keySkin, name, resourceId), tintColor)
    }
}

private fun applyTint(drawable: Drawable?, color: Int, reset: Boolean): Drawable {
    return if (reset) {
        SkinManager.tintReset(drawable)
    } else {
        SkinManager.tintDrawable(
            drawable,
            color
        )
    }
}
