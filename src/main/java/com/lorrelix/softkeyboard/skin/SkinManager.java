package com.lorrelix.softkeyboard.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.gson.Gson;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.FileUtils;
import com.lorrelix.baselibrary.utils.PrefsUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The current skin and everything drawn with it. A skin is a folder under the skin root
 * (FileUtils.getSkinDir) holding info.json (this model as JSON, with its named colours), its
 * images and preview.png. The default skin ships in the app's assets (skins/default); while it
 * is current, getCurrentSkin() is null and images the skin lacks come from the app's resources.
 * The name of the current skin is kept in prefs ("current_skin_name") and read back on the first
 * use after a start.
 */
public class SkinManager {
    static final String INFO_JSON = "info.json";
    private static final String DEFAULT_ASSETS = "skins/default/";

    /** The built-in default skin (its colours); the skin lists show it by this instance. */
    public static Skin defaultSkin = readDefaultSkin(BaseApp.context);
    /**
     * The skin made in the editor and the two picture skins: skins by name only, whose folders
     * under the skin root are written by the editor and by the skin list (a bundled picture).
     */
    public static Skin customSkin = named("custom");
    public static Skin picSkin1 = named("pic1");
    public static Skin picSkin2 = named("pic2");
    public static Skin Pic1 = picSkin1, pic1Skin = picSkin1, Pic2 = picSkin2, pic2Skin = picSkin2;
    /** The classic skin: the one the app ships. */
    public static String classicSkinName = SkinHelper.DEFAULT_SKIN_NAME;
    /** Told whenever another skin becomes current; the keyboard registers itself here. */
    public static SkinUpdateListener skinUpdateListener;
    /** The keys and text colours of the skin being made in the custom skin editor; its preview reads them. */
    public static KeySkin customKeySkin;
    public static ColorSkin customColorSkin;
    public static KeyAnimator customKeyAnimator;
    /** Set when the skin changed; the keyboard clears it once it has redrawn with the new one. */
    public static boolean skinChanged = true;
    public static boolean isDefault = true;
    public static boolean isDefaultSkin = true;
    /** True while the skin brings no key icons of its own, so the app's are drawn in its key colour. */
    public static boolean useDefaultIcons = true;
    /** True while the skin names a key background colour ("color_key_bkg"): the keyboard's buttons are tinted with it. */
    public static boolean useKeyBackground;

    /** Backgrounds the keyboard's views made from the skin, kept by them; dropped for each new input view. */
    public static Drawable cachedKeyBackground;
    public static Drawable cachedCandidateBackground;
    public static Drawable cachedToolbarBackground;

    private static Skin currentSkin;
    private static boolean restored;
    /** The built-in skin the partner skin SDK replaced; null while that SDK is off (SkinHelper.isSkinSdkEnabled). */
    public static String lastSkinName;

    // ---- the current skin ----

    /** The current skin; null while the default skin is current. */
    public static Skin getCurrentSkin() {
        if (!restored) {
            restored = true;
            Context context = BaseApp.context;
            String name = SkinHelper.getCurrentSkinName(context);
            select(context, find(context, name));
        }
        return currentSkin;
    }

    public static Skin currentSkin() {
        return getCurrentSkin();
    }

    /** The skin the keyboard draws with: the current one, or the default skin. */
    public static Skin getSkin() {
        return getCurrentSkin() != null ? currentSkin : defaultSkin;
    }

    public static ExpressSkin getExpressSkin() {
        return getSkin();
    }

    public static boolean isUsingSkin() {
        return getCurrentSkin() != null;
    }

    public static boolean isDefaultSkin() {
        return getCurrentSkin() == null;
    }

    /**
     * Makes a skin current (null or the default skin: the default one) and, if asked, tells the
     * skinUpdateListener. Does not store the choice; see setCurrentSkin.
     */
    public static void applySkin(Context context, Skin skin, boolean notify) {
        restored = true;
        select(context, skin);
        skinChanged = true;
        if (notify && skinUpdateListener != null) {
            skinUpdateListener.onSkinUpdated();
        }
    }

    public static void applySkin(Context context, Skin skin) {
        applySkin(context, skin, true);
    }

    public static void setSkin(Context context, Skin skin) {
        applySkin(context, skin, true);
    }

    /** Makes the skin folder of that name current and stores the choice; a broken folder gives the default skin. */
    public static void setCurrentSkin(Context context, String name) {
        Skin skin = find(context, name);
        applySkin(context, skin, true);
        PrefsUtils.putString(context, SkinHelper.CURRENT_SKIN_NAME,
                skin == null ? SkinHelper.getDefaultSkinName(context) : skin.getName());
    }

    /**
     * Before the skin lists are built: the skin chosen last is read back from prefs, once per start
     * or again when forced.
     */
    public static void initSkins(Context context, String deviceId, boolean force) {
        if (force) {
            restored = false;
        }
        getCurrentSkin();
    }

    public static void setCustomSkinName(String title) {
        customSkin.setTitle(title);
    }

    private static Skin named(String name) {
        Skin skin = new Skin();
        skin.setName(name);
        return skin;
    }

    /** The skin of that name: null for the default skin, a named one, else its folder's (null when broken). */
    private static Skin find(Context context, String name) {
        if (SkinHelper.isDefaultSkin(context, name)) {
            return null;
        }
        for (Skin skin : new Skin[]{customSkin, picSkin1, picSkin2}) {
            if (skin.getName().equals(name)) {
                return skin;
            }
        }
        return loadSkin(context, name);
    }

    private static void select(Context context, Skin skin) {
        if (skin != null && SkinHelper.isDefaultSkin(context, skin.getName())) {
            skin = null;
        }
        if (skin != null && skin.colorsJson == null) {
            // a skin by name only: it takes what its folder's info.json says, when it has one
            Skin read = loadSkin(context, new File(getSkinDir(context, skin), INFO_JSON));
            if (read != null) {
                read.setTitle(skin.getTitle() != null ? skin.getTitle() : read.getTitle());
                skin.copy(read);
            }
        }
        currentSkin = skin;
        cachedKeyBackground = cachedCandidateBackground = cachedToolbarBackground = null;
        isDefault = isDefaultSkin = skin == null;
        useDefaultIcons = !hasSkinIcon(context, "ic_key_backspace.png");
        useKeyBackground = skin != null && skin.getKeyBackground() != 0;
    }

    // ---- skin folders ----

    public static String getSkinDir(Context context, Skin skin) {
        return FileUtils.getSkinDir(context) + skin.getName() + File.separator;
    }

    public static String getSkinPath(Context context, Skin skin) {
        return getSkinDir(context, skin);
    }

    /** The skin of that name: the default skin for its name, else its folder's; null when the folder is missing or broken. */
    public static Skin loadSkin(Context context, String name) {
        if (SkinHelper.isDefaultSkin(context, name)) {
            return defaultSkin;
        }
        return loadSkin(context, new File(FileUtils.getSkinDir(context) + name, INFO_JSON));
    }

    public static Skin loadSkin(Context context, String name, boolean installed) {
        Skin skin = loadSkin(context, name);
        if (skin != null) {
            skin.setInstalled(installed);
        }
        return skin;
    }

    /** The skin of the folder holding this info.json, with its express colours; null when it can't be read. */
    public static Skin loadSkin(Context context, File infoJson) {
        Skin skin = parseSkinInfo(context, infoJson);
        if (skin == null) {
            return null;
        }
        File dir = infoJson.getParentFile();
        skin.setName(dir.getName());
        skin.setInstalled(true);
        skin.readExpress(dir);
        return skin;
    }

    /** info.json read as a skin (named after its folder unless it names itself), its colours kept by name; null when it is missing or no skin. */
    public static Skin parseSkinInfo(Context context, File infoJson) {
        try (InputStream in = new FileInputStream(infoJson)) {
            Skin skin = parse(readText(in));
            if (skin != null && skin.getName() == null) {
                skin.setName(infoJson.getParentFile().getName()); // the skin is its folder
            }
            return skin;
        } catch (Exception e) {
            return null;
        }
    }

    private static Skin parse(String json) throws Exception {
        Skin skin = new Gson().fromJson(json, Skin.class);
        if (skin == null) {
            return null;
        }
        JSONObject colors = new JSONObject(json).optJSONObject("colors");
        skin.colorsJson = colors != null ? colors : new JSONObject();
        return skin;
    }

    private static Skin readDefaultSkin(Context context) {
        Skin skin = null;
        if (context != null) {
            try (InputStream in = context.getAssets().open(DEFAULT_ASSETS + INFO_JSON)) {
                skin = parse(readText(in));
            } catch (Exception ignored) {
            }
        }
        if (skin == null) {
            skin = new Skin();
            skin.colorsJson = new JSONObject();
        }
        skin.setName(SkinHelper.DEFAULT_SKIN_NAME);
        skin.setInstalled(true);
        return skin;
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static boolean isSkinValid(Context context, Skin skin) {
        return skin != null && parseSkinInfo(context, new File(getSkinDir(context, skin), INFO_JSON)) != null;
    }

    /**
     * After a skin zip is unpacked into its folder: when the zip held the skin in a folder of its
     * own, its files are moved up so that info.json lies in the skin's folder.
     */
    public static void processSkinDir(String rootFilePath) {
        File root = new File(rootFilePath);
        File[] children = root.listFiles();
        if (new File(root, INFO_JSON).exists() || children == null || children.length != 1
                || !new File(children[0], INFO_JSON).exists()) {
            return;
        }
        File[] files = children[0].listFiles();
        for (File file : files) {
            file.renameTo(new File(root, file.getName()));
        }
        children[0].delete();
    }

    /** The skins installed under the skin root. */
    public static List<Skin> getInstalledSkins(Context context) {
        return SkinLoader.loadLocalSkins(context, FileUtils.getSkinDir(context));
    }

    public static List<Skin> getLocalSkins(Context context, String dir) {
        return SkinLoader.loadLocalSkins(context, dir);
    }

    /** The redesigned skins the custom-skin maker saved (reDesign* under its output folder). */
    public static List<Skin> getRedesignSkins(Context context) {
        List<Skin> skins = new java.util.ArrayList<>();
        File[] files = new File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES),
                "customSkin/output").listFiles((dir, name) -> name.startsWith("reDesign"));
        for (File file : files == null ? new File[0] : files) {
            try {
                skins.add((Skin) com.lorrelix.util.SerializeUtil.readObjectFromFile(file.getAbsolutePath()));
            } catch (Exception ignored) {
            }
        }
        return skins;
    }

    // ---- colours ----

    static int colorOf(Skin skin, String name, int def) {
        String value = skin == null || skin.colorsJson == null ? null : skin.colorsJson.optString(name, "");
        if (value == null || value.isEmpty()) {
            return def;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    /** The skin's colour of that name ("color_key_text", ...); def when the skin names none. */
    public static int getColor(String name, int def) {
        return colorOf(getSkin(), name, def);
    }

    public static int getSkinColor(String name, int def) {
        return getColor(name, def);
    }

    public static int getColorWithFallback(String name, String fallbackName, int def) {
        return getColor(name, getColor(fallbackName, def));
    }

    // ---- images ----

    /** The skin's image of that file name, decoded; null when the skin has none. */
    public static Bitmap getSkinBitmap(Context context, String name) {
        Skin skin = getCurrentSkin();
        try (InputStream in = skin != null
                ? new FileInputStream(new File(getSkinDir(context, skin), name))
                : context.getAssets().open(DEFAULT_ASSETS + name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean hasSkinIcon(Context context, String name) {
        Skin skin = getCurrentSkin();
        if (skin != null) {
            return new File(getSkinDir(context, skin), name).isFile();
        }
        try (InputStream in = context.getAssets().open(DEFAULT_ASSETS + name)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean hasSkinResource(Context context, String name) {
        return hasSkinIcon(context, name);
    }

    private static Drawable skinDrawable(Context context, String name) {
        Bitmap bitmap = name == null ? null : getSkinBitmap(context, name);
        if (bitmap == null) {
            return null;
        }
        Map<String, Patch9InfoParam> nine = getSkin().getNineInfoMap();
        Patch9InfoParam info = nine == null ? null : nine.get(name);
        return info != null ? new Patch9Drawable(context.getResources(), bitmap, info)
                : new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The skin's image of that file name (stretched by its nine-patch borders when it has them);
     * when the skin has none, the drawable resource defRes. With defRes 0 and no image it throws
     * Resources.NotFoundException, which callers catch to try the next image.
     */
    public static Drawable getDrawable(Context context, String name, int defRes) {
        Drawable drawable = skinDrawable(context, name);
        return drawable != null ? drawable : ContextCompat.getDrawable(context, defRes);
    }

    public static Drawable getSkinDrawable(Context context, String name, int defRes) {
        return getDrawable(context, name, defRes);
    }

    /** One drawable for several view states, each from the skin's image or its fallback. */
    public static StateListDrawable createStateListDrawable(Context context, StateIcon<?>... icons) {
        StateListDrawable drawable = new StateListDrawable();
        for (StateIcon<?> icon : icons) {
            Drawable state = skinDrawable(context, icon.name);
            if (state == null) {
                state = icon.fallback instanceof Drawable ? (Drawable) icon.fallback
                        : ContextCompat.getDrawable(context, (Integer) icon.fallback);
            }
            drawable.addState(icon.states, state);
        }
        return drawable;
    }

    /** The skin's key images by key; empty when it has none. */
    public static Map<String, KeyInfo> getKeyInfoMap() {
        Skin skin = getSkin();
        return skin.getKeyInfoMap() != null ? skin.getKeyInfoMap() : new HashMap<>();
    }

    // ---- tints ----

    /** A tinted copy of the drawable (the original and drawables sharing its state stay as they are). */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }

    public static Drawable applyTint(Drawable drawable, int color) {
        return tintDrawable(drawable, color);
    }

    public static void setDrawableColor(Drawable drawable, int color) {
        tintDrawable(drawable, color);
    }

    /** Tints a drawable with the candidate text colour of the skin. */
    public static Drawable tintDefaultDrawable(Drawable drawable) {
        return tintDrawable(drawable, getColor("color_candidates_text", 0xff54606f));
    }

    /** The drawable without any tint or colour filter. */
    public static Drawable tintReset(Drawable drawable) {
        if (drawable != null) {
            drawable.mutate();
            DrawableCompat.setTintList(drawable, null);
            drawable.clearColorFilter();
        }
        return drawable;
    }

    public static Drawable clearTint(Drawable drawable) {
        return tintReset(drawable);
    }

    public static void resetDrawable(Drawable drawable) {
        tintReset(drawable);
    }

    /** Draws the image of the view in one colour. */
    public static void tintImage(ImageView view, int color) {
        if (view != null) {
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void tintImageView(ImageView view, int color) {
        tintImage(view, color);
    }

    public static void setTint(ImageView view, int color) {
        tintImage(view, color);
    }

    public static void setImageViewColor(ImageView view, int color) {
        tintImage(view, color);
    }

    public static void applyTint(ImageView view, int color) {
        tintImage(view, color);
    }

    public static void clearTint(ImageView view) {
        if (view != null) {
            view.clearColorFilter();
        }
    }

    /** Sets the image tint list of the view (kept apart from its colour filter). */
    public static void setImageTint(ImageView view, int color) {
        if (view != null) {
            view.setImageTintList(ColorStateList.valueOf(color));
        }
    }

    public static void resetImageTint(ImageView view) {
        if (view != null) {
            view.setImageTintList(null);
        }
    }

    // ---- views ----

    /**
     * Gives the view the skin's keyboard background (or its panel background) when the skin has
     * that image, and lets every SkinnableView in its tree draw itself with the skin.
     */
    public static void applySkin(View view, boolean keyboardBackground) {
        if (view == null) {
            return;
        }
        Drawable background = skinDrawable(view.getContext(), keyboardBackground ? "bkg_keyboard.png" : "bkg_panel.png");
        if (background != null) {
            view.setBackground(background);
        }
        applyTheme(view);
    }

    public static void applyBackground(View view, boolean keyboardBackground) {
        applySkin(view, keyboardBackground);
    }

    public static void applyViewSkin(View view, boolean keyboardBackground) {
        applySkin(view, keyboardBackground);
    }

    private static void applyTheme(View view) {
        if (view instanceof SkinnableView) {
            ((SkinnableView) view).applyTheme(view.getContext());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i));
            }
        }
    }

    /** The top height pixels of a laid-out view (the editor's keyboard preview) as a bitmap. */
    public static Bitmap captureKeyboard(View view, int height) {
        int width = Math.max(1, view.getWidth());
        height = Math.max(1, Math.min(height, Math.max(1, view.getHeight())));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }
}
