/*
 * Turns a user-built custom skin into a stored skin. generate empties and recreates the skin's
 * working directory, then hands the key skin's colors, key and nine-patch maps, alpha and effect
 * data to the skin. Text colors and the keyboard background file come next, and then writeSkinInfo
 * serializes the skin into info.json and loads it back. The preview image and express data are
 * saved alongside. The returned skin is the reloaded one, or null when writing or loading fails.
 */
package com.lorrelix.customskin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lorrelix.baselibrary.utils.ColorHexUtils;
import com.lorrelix.baselibrary.utils.FileUtils;
import com.lorrelix.baselibrary.utils.ImageUtils;
import com.lorrelix.baselibrary.utils.IoUtil;
import com.lorrelix.baselibrary.utils.JsonUtil;
import com.lorrelix.softkeyboard.skin.ColorSkin;
import com.lorrelix.softkeyboard.skin.ColorsBean;
import com.lorrelix.softkeyboard.skin.CustomSkin;
import com.lorrelix.softkeyboard.skin.ExpressSkin;
import com.lorrelix.softkeyboard.skin.KeySkin;
import com.lorrelix.softkeyboard.skin.KeyboardSkin;
import com.lorrelix.softkeyboard.skin.Patch9InfoParam;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinManager;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import net.qiujuer.genius.graphics.Blur;

import okio.BufferedSink;
import okio.Okio;

public class DefaultSkinGenerator implements SkinGenerator {
    private static Skin writeSkinInfo(Context context, Skin skin, CustomSkin customSkin, File skinDir) {
        // 背景
        KeyboardSkin keyboardSkin = customSkin.getKeyboardSkin();
        // The original bitmap is cleared before the custom skin is turned into JSON, so no picture
        // data goes into the stored info.
        keyboardSkin.setOriginBitmap(null);
        // key
        KeySkin keySkin = customSkin.getKeySkin();
        // These fields were already handed to skin in generate. Nulling them on the key skin keeps
        // them out of the custom-skin JSON and does not change what skin was given.
        keySkin.colorsBean = null;
        keySkin.colorsJson = null;
        keySkin.keyInfoMap = null;
        keySkin.nineInfoMap = null;

        // 把自定义皮肤转成json保存到皮肤信息中
        String jsonCustomSkin = JsonUtil.getInstance().toJson(customSkin);
        skin.setInfo(jsonCustomSkin);

        // AI 皮肤
        skin.setAiSkin(keyboardSkin.isAiSkin());
        // Only AI skins keep a style id; any other skin gets an empty one.
        if(skin.isAiSkin()) {
            skin.setStyleId(keyboardSkin.styleId);
        } else {
            skin.setStyleId("");
        }
        // 对ninepatch图进行适配
        Map<String, Patch9InfoParam> nineInfoMap = skin.getNineInfoMap();
        if (nineInfoMap != null) {
            // Nine-patch borders are scaled by 480 over the screen density: a 480 dpi screen gives
            // a ratio of 1, and a 320 dpi screen gives 1.5. This happens before skin is serialized
            // below.
            final float ratio = 480f / context.getResources().getDisplayMetrics().densityDpi;
            for (String pngName : nineInfoMap.keySet()) {
                nineInfoMap.get(pngName).scale(ratio);
            }
        }

        String finalJson = JsonUtil.getInstance().toJson(skin);
        BufferedSink sink = null;
        try {
            File info = new File(skinDir, "info.json");
            // Any old info.json is removed so the file is written from scratch.
            if (info.exists()) {
                info.delete();
            }
            info.createNewFile();
            sink = Okio.buffer(Okio.n(info));
            sink.writeUtf8(finalJson);
            sink.flush();
            // The written file is read back through SkinManager, and that loaded skin is the
            // result. Any failure while writing or loading returns null, and the sink is closed in
            // every case.
            return SkinManager.loadSkin(context, info);
        } catch (Exception ignore) {
            return null;
        } finally {
            IoUtil.close(sink);
        }
    }

    private void copyKeyFile(Context context, Skin skin, CustomSkin customSkin) {
        // Passes the skin's working directory and a key directory path named after the key skin to
        // FileUtils.copyFile.
        File dirTemp = new File(FileUtils.getSkinDirPath(context) + skin.getName());
        KeySkin keySkin = customSkin.getKeySkin();
        FileUtils.copyFile(dirTemp, new File(FileUtils.getKeyDirPath(context) + keySkin.name), false);
    }

    private static void applyTextColors(Context context, Skin skin, CustomSkin customSkin) {
        ColorsBean colorsBean = skin.getColors();
        ColorSkin dataColorSkin = customSkin.getColorSkin();
        // Only a non-colorful color skin overrides text colors, writing one hex key color into
        // every text and icon-tint slot. Colorful skins keep the colors taken from the key skin.
        if (!dataColorSkin.isColorFul()) {
            String keyColor = ColorHexUtils.toHex(dataColorSkin.getKeyColor());
            colorsBean.setColor_key_text(keyColor);
            colorsBean.setColor_key_small_text(keyColor);
            colorsBean.setColor_candidates_text(keyColor);
            colorsBean.setColor_left_text(keyColor);
            colorsBean.setColor_candidates_popup_text(keyColor);
            colorsBean.setColor_mini_setting_text(keyColor);
            colorsBean.setColor_mini_icon_tint(keyColor);
        }
    }

    private static void applyBackground(Context context, Skin info, CustomSkin customSkin) {
        File dirTemp = new File(FileUtils.getSkinDirPath(context) + info.getName());
        int skinType = customSkin.getKeyboardSkin().getType();
        // Types 1, 2 and 3 each write bkg_keyboard.png into the working directory; any other type
        // writes no background file.
        switch (skinType) {
            // 纯色
            case 1:
                ImageUtils.drawSolidBackground(dirTemp, "bkg_keyboard.png", customSkin.getKeyboardSkin().getColor());
                break;
            // 渐变色
            case 2:
                ImageUtils.drawGradientBackground(dirTemp, "bkg_keyboard.png", customSkin.getKeyboardSkin().getGradientColor());
                break;
            // 图片
            case 3:
                drawFuzzyBackground(customSkin.getKeyboardSkin(), dirTemp, "bkg_keyboard.png");
                break;
        }
    }

    private static void drawFuzzyBackground(KeyboardSkin skin, File saveDir, String fileName) {
        int radius = (int) skin.getFuzzy();
        Bitmap bitmap = skin.getFuzzyBitmap();
        // Without a bitmap no background file is written, and because generate emptied the
        // directory, none is present.
        if (bitmap == null) {
            return;
        }
        // Blur runs only for a radius above 1 and never on GIF sources. The radius is the fuzzy
        // value truncated to int, so 1.9 becomes 1 and skips blurring.
        if (radius > 1 && !skin.isGif()) {
            bitmap = Blur.onStackBlur(bitmap, radius);
        }

        // 背景缩放成 1080*
        int keyboardWidth = 1080;
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();
        // A source 540 pixels wide and 300 tall gives out = 2 and is redrawn at 1080 by 600. An
        // image that is already 1080 wide is written unchanged.
        float out = keyboardWidth / (float) originWidth;
        if (out != 1f) {
            Bitmap newBitmap = Bitmap.createBitmap(keyboardWidth, (int) (bitmap.getHeight() * out), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bitmap, new Rect(0, 0, originWidth, originHeight),
                    new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight()), new Paint());
            bitmap = newBitmap;
        }
        ImageUtils.writeBitmap(saveDir, fileName, bitmap);
    }

    @Override
    public Skin generate(Context context, Skin skin, CustomSkin customSkin, Bitmap preview) {
        File dirTemp = new File(FileUtils.getSkinDirPath(context) + skin.getName());
        if (dirTemp.exists()) {
            try {
                FileUtils.deleteFile(dirTemp);
            } catch (IOException ignore) {
            }
        }
        dirTemp.mkdirs();
        KeySkin keySkin = customSkin.getKeySkin();
        // The background entry is dropped because applyBackground writes its own bkg_keyboard.png.
        // keyInfoMap must be non-null here.
        keySkin.keyInfoMap.remove("bkg_keyboard.png");
        skin.setColors(keySkin.colorsBean);
        skin.setKeyInfoMap(keySkin.keyInfoMap);
        skin.setNineInfoMap(keySkin.nineInfoMap);
        skin.setAlpha(customSkin.getKeySkin().getColorfulAlpha());
        skin.setEffectInfo(keySkin.effectInfo);

        // 把key皮肤的文件copy一份到皮肤目录
        copyKeyFile(context, skin, customSkin);
        // 处理文字颜色
        applyTextColors(context, skin, customSkin);
        applyBackground(context, skin, customSkin);
        // This call must follow applyTextColors, because it serializes skin, including the colors
        // that call adjusted, into info.json.
        Skin newSkin = writeSkinInfo(context, skin, customSkin, dirTemp);
        // The preview and express data are saved after info.json, and they do not affect the
        // returned skin.
        FileUtils.saveBitmap(dirTemp, "preview.png", preview);
        ExpressSkin.saveExpress(customSkin.getKeyboardSkin().getExpressSkin(), dirTemp);
        return newSkin;
    }
}
