/*
 * Builds a custom keyboard skin on disk from a CustomSkin and loads it back as a Skin. generate
 * wipes and recreates the skin's directory, fills a fresh ColorsBean on the skin, then renders
 * background, key, icon, tool bar and preview PNGs into that directory while recording a KeyInfo
 * and nine-patch entry for each key image. It then serializes the skin to info.json and reloads it
 * through SkinManager. The steps share the Skin's colors and its key and nine-patch maps, so those
 * must exist before images are drawn. The JSON is written after the image steps, because writing
 * it clears the origin bitmap those steps read.
 */
package com.lorrelix.customskin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.ImageUtils;
import com.lorrelix.baselibrary.utils.HexUtils;
import com.lorrelix.baselibrary.utils.IoUtil;
import com.lorrelix.baselibrary.utils.FileUtils;
import com.lorrelix.baselibrary.utils.JsonUtil;
import com.lorrelix.common.util.ColorUtils;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.ColorsBean;
import com.lorrelix.softkeyboard.skin.CustomSkin;
import com.lorrelix.softkeyboard.skin.ExpressSkin;
import com.lorrelix.softkeyboard.skin.KeyInfo;
import com.lorrelix.softkeyboard.skin.KeySkin;
import com.lorrelix.softkeyboard.skin.KeyboardSkin;
import com.lorrelix.softkeyboard.skin.Patch9InfoParam;
import com.lorrelix.softkeyboard.skin.PreviewBackground;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import androidx.palette.graphics.Palette;

import net.qiujuer.genius.graphics.Blur;

import okio.BufferedSink;
import okio.Okio;

/**
 * All work is done by static helpers that write into the directory named after the preview skin's
 * name.
 */
public class CustomSkinBuilder implements SkinGenerator {
    // Base size of the generated key bitmaps, scaled to the screen density
    public static final int scaledSize = (int) (480f / BaseApp.context.getResources().getDisplayMetrics().densityDpi * 10f);

    @Override
    public Skin generate(Context context, Skin previewSkin, CustomSkin customSkin, Bitmap preview) {
        // The root path and the skin name are joined with no separator added here;
        // saveBackgroundImages builds the same path again, so the two expressions must stay
        // identical.
        File skinDirFile = new File(FileUtils.getSkinRootPath(context) + previewSkin.getName());
        if (skinDirFile.exists()) {
            try {
                // A failed delete is ignored, so leftover files may remain and get overwritten by
                // the steps below.
                FileUtils.deleteFile(skinDirFile);
            } catch (IOException e) {
            }
        }
        skinDirFile.mkdirs();

        // Must run before saveBackgroundImages, because saveKeyImages writes the float colors into
        // the bean created here.
        applyColors(context, previewSkin, customSkin);

        // Writes every image and fills the key and nine-patch maps that saveSkinInfo then
        // serializes with the skin.
        saveBackgroundImages(context, previewSkin, customSkin);

        // Must come after the image steps: it nulls the keyboard's origin bitmap, which the
        // blurred background and palette steps read.
        Skin skin = saveSkinInfo(context, previewSkin, customSkin, skinDirFile);
        // The preview image and express data are written whether or not saveSkinInfo returned
        // null.
        FileUtils.saveBitmap(skinDirFile, "preview.png", preview);
        ExpressSkin.saveExpress(customSkin.getKeyboardSkin().getExpressSkin(), skinDirFile);

        // On a null result info.json was not stored or could not be read back, so the caller gets
        // null.
        return skin;
    }

    /**
     * Stores the custom skin as JSON inside the preview skin, writes the preview skin to info.json
     * and returns what SkinManager loads from that file, or null on any exception.
     */
    private static Skin saveSkinInfo(Context context, Skin previewSkin, CustomSkin customSkin, File skinDirFile) {
        KeyboardSkin keyboardSkin = customSkin.getKeyboardSkin();
        // These fields are cleared on the caller's CustomSkin before serializing, so the stored
        // info carries none of the bitmap or derived key data; the object stays modified
        // afterwards.
        keyboardSkin.setOriginBitmap(null);
        KeySkin keySkin = customSkin.getKeySkin();
        keySkin.colorsBean = null;
        keySkin.colorsJson = null;
        keySkin.keyInfoMap = null;
        keySkin.nineInfoMap = null;
        previewSkin.setInfo(JsonUtil.get().toJson(customSkin));
        previewSkin.setAiSkin(keyboardSkin.isAiSkin());
        // Only AI skins keep their style id; every other skin is stored with an empty one.
        if (previewSkin.isAiSkin()) {
            previewSkin.setStyleId(keyboardSkin.styleId);
        } else {
            previewSkin.setStyleId("");
        }

        BufferedSink bufferedSink = null;
        // Taken after setInfo and the style fields, so the JSON includes them along with the
        // colors and maps filled earlier.
        String json = JsonUtil.get().toJson(previewSkin);
        try {
            File infoJsonFile = new File(skinDirFile, "info.json");
            // The file is removed and recreated so writing starts from an empty file.
            if (infoJsonFile.exists()) {
                infoJsonFile.delete();
            }
            infoJsonFile.createNewFile();
            bufferedSink = Okio.buffer(Okio.sink(infoJsonFile));
            bufferedSink.writeUtf8(json);
            // Flushing before loadSkin ensures the whole JSON is on disk when it is read back; the
            // sink is closed in finally after the loaded skin has been obtained.
            bufferedSink.flush();
            return SkinManager.loadSkin(context, infoJsonFile);
        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(bufferedSink);
        }
        // Reached only when writing or loading threw.
        return null;
    }

    /**
     * Replaces any colors bean on the skin with a new one filled from the color skin's key and
     * function-key colors.
     */
    private static void applyColors(Context context, Skin skin, CustomSkin customSkin) {
        ColorsBean colorsBean = new ColorsBean();
        skin.setColors(colorsBean);
        int keyColor = customSkin.getColorSkin().getKeyColor();
        String keyColorHex = HexUtils.toHexString(keyColor);
        colorsBean.setColor_key_text(keyColorHex);
        colorsBean.setColor_key_small_text(keyColorHex);
        colorsBean.setColor_candidates_text(keyColorHex);
        colorsBean.setColor_left_text(keyColorHex);
        colorsBean.setColor_candidates_popup_text(keyColorHex);
        colorsBean.setColor_preview_text(keyColorHex);
        colorsBean.setColor_mini_setting_text(keyColorHex);
        colorsBean.setColor_mini_icon_tint(keyColorHex);

        int funKeyColor = customSkin.getColorSkin().getFunKeyColor();
        String funKeyColorHex = HexUtils.toHexString(funKeyColor);
        // Function-key text and the symbol and number views use the function-key color rather than
        // the key color.
        colorsBean.setColor_func_key_text(funKeyColorHex);
        colorsBean.setColor_symbol_view(funKeyColorHex);
        colorsBean.setColor_number_view(funKeyColorHex);


        // keyColorTransparent and hexKeyColorTransparent are the same computation, so the select
        // and disable fields below receive the same hex string.
        int keyColorTransparent = ColorUtils.withAlpha(keyColor, 0.382f);
        int keyColorPress = ColorUtils.pressedColor(keyColor);

        int hexKeyColorTransparent = ColorUtils.withAlpha(keyColor, 0.382f);
        String keyColorPressHexTransparent = HexUtils.toHexString(hexKeyColorTransparent);
        String keyColorPressHex = HexUtils.toHexString(keyColorPress);
        String keyColorHexTransparent = HexUtils.toHexString(keyColorTransparent);

        colorsBean.setColor_font_help_title(keyColorHex);
        colorsBean.setColor_font_help_select(keyColorHexTransparent);
        colorsBean.setColor_font_help_content(keyColorHex);
        colorsBean.setColor_font_help_disable(keyColorPressHexTransparent);
        colorsBean.setColor_font_help_divider(keyColorHex);
        colorsBean.setColor_tool_bar_tint(keyColorHex);
        // The tool bar's pressed tint comes from ColorUtils.pressedColor applied to the key color.
        colorsBean.setColor_tool_bar_tint_press(keyColorPressHex);
        colorsBean.setColor_float_color(keyColorHex);

    }

    /**
     * Draws the key background drawables, preview, tinted icons and tool bar into the skin
     * directory, and writes the float colors into the skin's colors bean.
     */
    private static void saveKeyImages(Context context, Skin skin, CustomSkin customSkin, File skinDirFile) {
        KeySkin keySkin = customSkin.getKeySkin();
        GradientDrawable defaultDrawable = new GradientDrawable();
        // A transparent background forces color 0 before alpha is applied.
        int keyColor = keySkin.isTransparentBkg() ? 0 : keySkin.getColor();
        // Converts a 0–255 alpha to a fraction: 255 gives 1.0 and 128 gives about 0.502.
        float keyColorAlpha = keySkin.getAlpha() / 255f;
        int keyColorArgb = ColorUtils.withAlpha(keyColor, keyColorAlpha);
        defaultDrawable.setColor(keyColorArgb);
        defaultDrawable.setStroke(keySkin.getBorder(), 0xFFFFFFFF);
        defaultDrawable.setCornerRadius(keySkin.getSaveCorner(context));
        // These bounds match the bitmap size saveKeyBackground allocates, so the drawable fills
        // the whole image.
        defaultDrawable.setBounds(0, 0, keySkin.getSaveCorner(context) * 2 + scaledSize, keySkin.getSaveCorner(context) * 2 + scaledSize);
        // One drawable is drawn into all four unpressed files, so they come out identical.
        saveKeyBackground(skinDirFile, "bkg_key_up.png", defaultDrawable, skin, customSkin);
        saveKeyBackground(skinDirFile, "bkg_func_key_up.png", defaultDrawable, skin, customSkin);
        saveKeyBackground(skinDirFile, "bkg_enter_key_up.png", defaultDrawable, skin, customSkin);
        saveKeyBackground(skinDirFile, "bkg_left.png", defaultDrawable, skin, customSkin);

        GradientDrawable selectedDrawable = new GradientDrawable();
        int color;
        // When the unpressed color is 0 (for example a transparent background), the key's own
        // color and alpha are used instead, so the pressed state is darkened from a real color
        // rather than from zero.
        if (keyColorArgb == 0) {
            keyColorArgb = ColorUtils.withAlpha(keySkin.getColor(), keySkin.getAlpha() / 255f);

            color = ColorUtils.darken(keyColorArgb, 0.8f);
        } else {
            color = ColorUtils.darken(keyColorArgb, 0.8f);
        }
        selectedDrawable.setColor(color);
        selectedDrawable.setStroke(keySkin.getBorder(), 0xFFFFFFFF);
        selectedDrawable.setCornerRadius(keySkin.getSaveCorner(context));
        selectedDrawable.setBounds(0, 0, keySkin.getSaveCorner(context) * 2 + scaledSize, keySkin.getSaveCorner(context) * 2 + scaledSize);
        saveKeyBackground(skinDirFile, "bkg_key_down.png", selectedDrawable, skin, customSkin);
        saveKeyBackground(skinDirFile, "bkg_func_key_down.png", selectedDrawable, skin, customSkin);
        saveKeyBackground(skinDirFile, "bkg_enter_key_down.png", selectedDrawable, skin, customSkin);

        saveKeyboardPreview(context, customSkin, skinDirFile, skin);

        // Icons are tinted with the color skin's colors, not the key background color.
        keyColor = customSkin.getColorSkin().getKeyColor();
        int funKeyColor = customSkin.getColorSkin().getFunKeyColor();

        saveTintedIcon(context, skinDirFile, keyColor, "ic_collapse.png", R.drawable.ic_collapse_ios);
        saveTintedIcon(context, skinDirFile, keyColor, "ic_settings_selected.png", R.drawable.ic_settings_selected_ios);
        saveTintedIcon(context, skinDirFile, keyColor, "ic_settings.png", R.drawable.ic_settings_ios);
        saveTintedIcon(context, skinDirFile, keyColor, "ic_emoji.png", R.drawable.ic_emoji_ios);
        saveTintedIcon(context, skinDirFile, keyColor, "ic_gif.png", R.drawable.ic_gif_ios);
        saveTintedIcon(context, skinDirFile, keyColor, "ic_close.png", R.drawable.ic_close_ios);
        saveTintedIcon(context, skinDirFile, keyColor, "ic_font_helper_selected.png", R.drawable.ic_font_helper_selected_ios);
        saveTintedIcon(context, skinDirFile, keyColor, "ic_font_helper.png", R.drawable.ic_font_helper_ios);
        saveTintedIcon(context, skinDirFile, keyColor, "ic_transliterate_selected.png", R.drawable.transliterate_selected);
        saveTintedIcon(context, skinDirFile, keyColor, "ic_transliterate.png", R.drawable.ic_transliterate_ios);
        saveTintedIcon(context, skinDirFile, keyColor, "bkg_panel_button_selected.png", R.drawable.custom_candidate_selected);
        saveTintedIcon(context, skinDirFile, keyColor, "ic_paste.png", R.drawable.candidate_paste);
        saveTintedIcon(context, skinDirFile, keyColor, "ic_cal.png", R.drawable.ic_cal);
        saveTintedIcon(context, skinDirFile, keyColor, "ic_english_selected.png", R.drawable.ic_english_selected_ios);
        saveTintedIcon(context, skinDirFile, keyColor, "ic_english.png", R.drawable.ic_english_ios);
        saveTintedIcon(context, skinDirFile, keyColor, "ic_arabic_selected.png", R.drawable.ic_arabic_selected_ios);
        saveTintedIcon(context, skinDirFile, keyColor, "ic_arabic.png", R.drawable.ic_arabic_ios);
        saveTintedIcon(context, skinDirFile, keyColor, "ic_global_selected.png", R.drawable.ic_global_selected);
        saveTintedIcon(context, skinDirFile, keyColor, "ic_global.png", R.drawable.ic_global);

        // Icons on function keys (shift, enter variants, backspace, space labels) use the
        // function-key color.
        saveTintedIcon(context, skinDirFile, funKeyColor, "ic_key_shift_before.png", R.drawable.ic_key_shift_before_ios);
        saveTintedIcon(context, skinDirFile, funKeyColor, "ic_key_shift_perm.png", R.drawable.ic_key_shift_perm_ios);
        saveTintedIcon(context, skinDirFile, funKeyColor, "ic_key_shift_temp.png", R.drawable.ic_key_shift_temp_ios);
        saveTintedIcon(context, skinDirFile, funKeyColor, "ic_key_done.png", R.drawable.ic_key_done_ios);
        saveTintedIcon(context, skinDirFile, funKeyColor, "ic_key_next.png", R.drawable.ic_key_next_ios);
        saveTintedIcon(context, skinDirFile, funKeyColor, "ic_key_enter.png", R.drawable.ic_key_enter_ios);
        saveTintedIcon(context, skinDirFile, funKeyColor, "ic_key_search.png", R.drawable.ic_key_search_ios);
        saveTintedIcon(context, skinDirFile, funKeyColor, "ic_key_send.png", R.drawable.ic_key_send_ios);
        saveTintedIcon(context, skinDirFile, funKeyColor, "ic_key_backspace.png", R.drawable.ic_key_backspace_ios);
        saveTintedIcon(context, skinDirFile, funKeyColor, "ic_key_delete_arabic.png", R.drawable.ic_key_delete_arabic_ios);
        saveTintedIcon(context, skinDirFile, funKeyColor, "ic_key_enter_arabic.png", R.drawable.ic_key_enter_arabic_ios);
        saveTintedIcon(context, skinDirFile, funKeyColor, "ic_key_space_light.png", R.drawable.ic_key_space_light_ios);
        saveTintedIcon(context, skinDirFile, funKeyColor, "ic_alt_key_back.png", R.drawable.ic_cancel);
        saveTintedIcon(context, skinDirFile, funKeyColor, "ic_key_space_english.png", R.drawable.ic_key_space_english_ios);
        saveTintedIcon(context, skinDirFile, funKeyColor, "ic_key_space_french.png", R.drawable.ic_key_space_french_ios);
        saveTintedIcon(context, skinDirFile, funKeyColor, "ic_key_space_arabic.png", R.drawable.ic_key_space_arabic_ios);

        KeyboardSkin keyboardSkin = customSkin.getKeyboardSkin();
        int mainColor;
        // Type 3 takes the dominant color of the origin bitmap, type 1 the solid color, type 2 the
        // first gradient color; anything else, or a missing bitmap, gives 0.
        if (keyboardSkin.getType() == 3) {
            Bitmap bitmap = keyboardSkin.getOriginBitmap();
            if (bitmap != null) {
                Palette palette = Palette.from(bitmap).generate();
                // 0 is returned when the palette finds no dominant swatch.
                mainColor = palette.getDominantColor(0);
            } else {
                mainColor = 0;
            }
        } else if (keyboardSkin.getType() == 1) {
            mainColor = keyboardSkin.getColor();
        } else if (keyboardSkin.getType() == 2) {
            mainColor = keyboardSkin.getGradientColor()[0];
        } else {
            mainColor = 0;
        }
        saveToolBar(skinDirFile, mainColor);
        // The float background is the main color passed with alpha 0.5.
        int floatBkgColor = ColorUtils.withAlpha(mainColor, 0.5f);
        // Relies on applyColors having set the colors bean; otherwise getColors() would have
        // nothing to write into.
        skin.getColors().setColor_float_board(HexUtils.toHexString(mainColor));
        skin.getColors().setColor_float_bkg(HexUtils.toHexString(floatBkgColor));

    }

    /**
     * Writes the keyboard, popup, panel and candidate backgrounds, then hands off to
     * saveKeyImages.
     */
    private static void saveBackgroundImages(Context context, Skin skin, CustomSkin customSkin) {

        HashMap<String, KeyInfo> infoMap = new HashMap<>();
        HashMap<String, Patch9InfoParam> nineInfoMap = new HashMap<>();
        // Fresh maps are attached before any key image is saved, since saveKeyBackground and
        // saveKeyboardPreview put entries into them.
        skin.setKeyInfoMap(infoMap);
        skin.setNineInfoMap(nineInfoMap);

        // Same directory generate created; the path is rebuilt from the skin name.
        File file = new File(FileUtils.getSkinRootPath(context) + skin.getName());

        int bkgColor = 0;
        if (customSkin.getKeyboardSkin().getType() == 1) {
            ImageUtils.saveSolidColor(file, "bkg_keyboard.png", customSkin.getKeyboardSkin().getColor());
            ImageUtils.saveSolidColor(file, "bkg_popup_keyboard.png", customSkin.getKeyboardSkin().getColor());
        } else if (customSkin.getKeyboardSkin().getType() == 2) {
            ImageUtils.saveGradient(file, "bkg_keyboard.png", customSkin.getKeyboardSkin().getGradientColor());
            ImageUtils.saveSolidColor(file, "bkg_popup_keyboard.png", customSkin.getKeyboardSkin().getGradientColor()[0]);
        } else {
            // Types other than 1, 2 and 3 write neither bkg_keyboard.png nor
            // bkg_popup_keyboard.png here.
            if (customSkin.getKeyboardSkin().getType() == 3) {
                saveBlurredBackground(customSkin.getKeyboardSkin(), file, "bkg_keyboard.png");
                ImageUtils.saveBitmap(customSkin.getKeyboardSkin().getOriginBitmap(), file, "bkg_popup_keyboard.png");
            }
            // 0xFFFFFF has a zero alpha byte, so as an ARGB int it is white with no opacity; types
            // 1 and 2 keep 0.
            bkgColor = 0xFFFFFF;
        }
        ImageUtils.saveSolidColor(file, "bkg_panel.png", bkgColor);
        // Alpha 0x55 is 85 of 255, about 33% opaque white.
        ImageUtils.saveSolidColor(file, "bkg_candidates_pressed.png", 0x55FFFFFF);
        // A newly created bitmap has all pixels zero, so this saves a single transparent pixel.
        Bitmap midBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        FileUtils.saveBitmap(file, "bkg_candidates_mid.png", midBitmap);

        // Runs last so the maps and colors set above are already in place.
        saveKeyImages(context, skin, customSkin, file);
    }

    private static void saveKeyBackground(File skinDirFile, String fileName, Drawable drawable, Skin skin, CustomSkin customSkin) {
        // The bitmap size must equal the bounds the caller set on the drawable, which is corner *
        // 2 + scaledSize per side. With corner 12 and scaledSize 10 that is 34 x 34. The corner is
        // read from BaseApp.context here, not from a caller's context.
        Bitmap bitmap = Bitmap.createBitmap(customSkin.getKeySkin().getSaveCorner(BaseApp.context) * 2 + scaledSize, customSkin.getKeySkin().getSaveCorner(BaseApp.context) * 2 + scaledSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        FileUtils.saveBitmap(skinDirFile, fileName, bitmap);

        // Entries are keyed by file name, so saving the same name again replaces the earlier
        // KeyInfo and nine-patch entry.
        KeyInfo keyInfo = new KeyInfo();
        Patch9InfoParam patch9InfoParam = new Patch9InfoParam();
        skin.getKeyInfoMap().put(fileName, keyInfo);
        skin.getNineInfoMap().put(fileName, patch9InfoParam);

        keyInfo.setBkgUpIconName(fileName);

        int corner = customSkin.getKeySkin().getSaveCorner(BaseApp.context);
        // Zero corners fall back to 1920 / densityDpi in integer division: 480 dpi gives 4, and
        // 420 dpi gives 4.57 truncated to 4. All four borders get the same value.
        if (corner == 0) {
            corner = (int) (1920 / BaseApp.context.getResources().getDisplayMetrics().densityDpi);
        }
        patch9InfoParam.setBorderLeft(corner);
        patch9InfoParam.setBorderRight(corner);
        patch9InfoParam.setBorderBottom(corner);
        patch9InfoParam.setBorderTop(corner);
    }

    /**
     * Writes the keyboard background from the fuzzy bitmap, optionally blurred, resized to 1080
     * pixels wide.
     */
    private static void saveBlurredBackground(KeyboardSkin keyboardSkin, File file, String fileName) {
        // The fuzzy value is truncated, so 2.9 becomes radius 2.
        int fuzzy = (int) keyboardSkin.getFuzzy();
        Bitmap sourceBitmap = keyboardSkin.getFuzzyBitmap();
        // With no fuzzy bitmap the method returns without writing the file.
        if (sourceBitmap == null) {
            return;
        }
        // A truncated value of 0 or 1 skips blurring, and GIF skins are never blurred.
        if (fuzzy > 1 && !keyboardSkin.isGif()) {
            sourceBitmap = Blur.onStackBlur(sourceBitmap, fuzzy);
        }
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        float targetWidth = 1080f;
        // Height keeps the aspect ratio: 720x1280 scales by 1.5 to 1080x1920, and 2160x3840 by 0.5
        // to 1080x1920. Width already 1080 skips the copy.
        float scale = targetWidth / w;
        if (scale != 1f) {
            Bitmap outBitmap = Bitmap.createBitmap((int) targetWidth, (int) (sourceBitmap.getHeight() * scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outBitmap);
            canvas.drawBitmap(sourceBitmap, new Rect(0, 0, w, h), new Rect(0, 0, outBitmap.getWidth(), outBitmap.getHeight()), new Paint());
            sourceBitmap = outBitmap;
        }
        ImageUtils.writeBitmap(file, fileName, sourceBitmap);
    }

    /**
     * Decodes an icon resource and saves a copy in which every drawn pixel takes the given color.
     */
    private static void saveTintedIcon(Context context, File file, int color, String fileName, int iconRes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Decodes as if for a 480 dpi screen, so icon sizes do not depend on the device density.
        options.inTargetDensity = 480;
        Bitmap blackIconBitmap = BitmapFactory.decodeResource(context.getResources(), iconRes, options);
        Bitmap outBitmap = Bitmap.createBitmap(blackIconBitmap.getWidth(), blackIconBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        // SRC_IN keeps each pixel's alpha from the icon and replaces its color with the given
        // color, so the shape is preserved.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Rect src = new Rect(0, 0, blackIconBitmap.getWidth(), blackIconBitmap.getHeight());
        // Source and destination rects are equal, so the icon is copied at its decoded size with
        // no scaling.
        Rect dest = new Rect(0, 0, blackIconBitmap.getWidth(), blackIconBitmap.getHeight());
        canvas.drawBitmap(blackIconBitmap, src, dest, paint);
        FileUtils.saveBitmap(file, fileName, outBitmap);
    }

    /**
     * Saves the keyboard preview background built by SkinBitmapUtils and registers it under
     * bkg_preview.png.
     */
    private static void saveKeyboardPreview(Context context, CustomSkin customSkin, File skinDirFile, Skin skin) {
        PreviewBackground background = SkinBitmapUtils.createBackground(context, customSkin, true);
        Bitmap bitmap = background.getBitmap();
        FileUtils.saveBitmap(skinDirFile, "bkg_preview.png", bitmap);

        // Unlike key backgrounds, this KeyInfo gets no icon name; its nine-patch data comes from
        // the generated background.
        KeyInfo keyInfo = new KeyInfo();
        skin.getKeyInfoMap().put("bkg_preview.png", keyInfo);
        skin.getNineInfoMap().put("bkg_preview.png", background.getNinePatchInfo());
    }


    /**
     * Renders a solid square of the main color, scaledSize pixels per side.
     */
    private static void saveToolBar(File skinDirFile, int mainColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(mainColor);
        int size = scaledSize;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, size, size);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);

        // The same bitmap is saved under both names, so the tool bar and font help content share
        // one color.
        FileUtils.saveBitmap(skinDirFile, "key_tool_bar", bitmap);
        FileUtils.saveBitmap(skinDirFile, "bkg_font_help_content.png", bitmap);
    }
}
