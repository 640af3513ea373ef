/*
 * Tests the custom skin editor end to end under Robolectric. The editor is opened through
 * CustomSkinNav and driven by clicks on its ViewPager pages. Activity results from the gallery,
 * camera, crop, online picture and AI screens are delivered by hand, and each save is checked on
 * disk, in SkinManager and in a SoftKeyboard that draws the skin and plays its sound. The static
 * helpers here are shared with AiRecordsAndCoinsTest. SkinManager, KeyboardTheme and SoundManager
 * hold static state, so newProcess resets it around each test. Tests that need network data run a
 * StandInServer over copied parts of stubs/server/data/editor.
 */
package com.lorrelix.customskin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrelix.KeyboardHost;
import com.lorrelix.areatype.util.PhotoPicker;
import com.lorrelix.api.StandInServer;
import com.lorrelix.baselibrary.utils.FileUtils;
import com.lorrelix.baselibrary.widgets.ColorSeekBar;
import com.lorrelix.customskin.ai.AiFragment;
import com.lorrelix.customskin.ai.edit.AiEditActivity;
import com.lorrelix.customskin.image.NetImageActivity;
import com.lorrelix.customskin.me.CustomSkinNav;
import com.lorrelix.fragment.skin.MySkinActivity;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.keyboard.KeyboardTheme;
import com.lorrelix.setting.music.SoundSettingFragment;
import com.lorrelix.sound.SoundManager;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import settings.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The custom skin editor, opened as the settings tab opens it (CustomSkinNav). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomSkinEditorTest {

    /**
     * Starts the editor the way the settings tab does: a plain host activity calls CustomSkinNav
     * with the "settings" source. The editor is then built from the intent that call started, and
     * the main looper is run once so that setup work posted during creation is done.
     */
    static CustomSkinActivity openEditor() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CustomSkinNav.start(from, "settings");
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CustomSkinActivity.class.getName(), intent.getComponent().getClassName());
        CustomSkinActivity editor = Robolectric.buildActivity(CustomSkinActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * Draws the view into an ARGB bitmap of its current size and writes it to
     * target/screens/<name>.png. The view must already be laid out, because createBitmap rejects a
     * zero width or height.
     */
    static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Runs the tasks queued on the main looper. Background work is not waited for;
     * StandInServer.awaitOnMainLooper covers that.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Forces an exact 1080 x 2000 measure and layout so that a RecyclerView binds its first rows;
     * without it, findViewHolderForAdapterPosition can return null.
     */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2000);
    }

    /** Clicks item position of a list in the editor's pages. */
    static void clickItem(Activity activity, int listId, int position) {
        // The list is searched for in the whole activity, so listId must be unique across the
        // editor's pages.
        RecyclerView list = activity.findViewById(listId);
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** A 200 x 100 picture: its left half red, its right half blue. */
    static File picture(Context context) throws Exception {
        // Pixels at x 0 to 99 end up red and x 100 to 199 blue, because a second canvas clipped to
        // the right half paints over the red fill.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.RED);
        Canvas right = new Canvas(bitmap);
        right.clipRect(100, 0, 200, 100);
        right.drawColor(Color.BLUE);
        // Written to the cache directory as gallery.png, replacing any earlier one, and returned
        // so that callers can hand it back as a file Uri.
        File file = new File(context.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The picture goes through CropActivity (its confirm button) and back to the editor. */
    static void cropInto(CustomSkinActivity editor) {
        // If no crop screen was started, crop is null and the next line throws.
        Intent crop = startedForResult(editor, CropActivity.class);
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop).setup().visible().get();
        ArrayList<View> confirm = new ArrayList<>();
        // The confirm button is found by its R.string.crop_confirm text. The crop's result intent
        // then goes to the editor together with the request intent.
        cropActivity.getWindow().getDecorView().findViewsWithText(confirm, cropActivity.getString(R.string.crop_confirm), View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropActivity).getResultIntent());
        idle();
    }

    /**
     * Set by the EmptySkinStub event posted on EventBus during a save; saveAndAwait registers this
     * object only around its own save.
     */
    @Subscribe
    public void onSkinSaved(EmptySkinStub event) {
        skinSaved = true;
    }

    /**
     * Reset before each save, so an event from an earlier save in the same test cannot end the
     * wait.
     */
    private boolean skinSaved;

    @Test
    public void skinMadeWithAGalleryPictureKeyColourFontAndSoundIsSavedAppliedAndDrawnByTheKeyboard() throws Exception {
        // A gallery background, black keys with white text, a font and a sound are set, then the
        // saved skin is checked on disk and in the keyboard.
        Context context = RuntimeEnvironment.getApplication();
        CustomSkinActivity editor = openEditor();
        save(editor.getWindow().getDecorView().getRootView(), "custom_skin_editor");

        // background: a gallery picture, cropped
        clickItem(editor, R.id.custom_bkg_list, 1);
        // Background list item 1 opens the gallery with ACTION_PICK for a result, and the red and
        // blue test picture is returned as its data.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(context))));
        idle();
        cropInto(editor);

        // keys: black at 80%, with white text; the first bundled font; the crisp key sound
        ViewPager pager = editor.findViewById(R.id.viewpager);
        // Page 2 holds the key colours; child 1 of the colour row is the black named above.
        pager.setCurrentItem(2);
        idle();
        LinearLayout keyColors = editor.findViewById(R.id.key_color_list);
        // The colour bars are then set directly, the main bar to 80 and the text bar to 100, for
        // the 80% keys with white text.
        keyColors.getChildAt(1).performClick();
        ((ColorSeekBar) editor.findViewById(R.id.main_bar)).setColorBarPosition(80);
        ((ColorSeekBar) editor.findViewById(R.id.text_color_seekbar)).setColorBarPosition(100);
        pager.setCurrentItem(3);
        idle();
        // On page 3, the FontFragment's root view is the font list. Position 1 is the first
        // bundled font, which info.json later names as KacstDigital.ttf.
        for (androidx.fragment.app.Fragment page : editor.getSupportFragmentManager().getFragments()) {
            if (page instanceof com.lorrelix.customskin.font.FontFragment) {
                RecyclerView fonts = (RecyclerView) page.getView();
                layOut(fonts);
                fonts.findViewHolderForAdapterPosition(1).itemView.performClick();
            }
        }
        // The last page holds the sounds; radio_ios selects the sound that SettingsStore later
        // reports as "ios".
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        idle();
        editor.findViewById(R.id.radio_ios).performClick();
        save(editor.getWindow().getDecorView().getRootView(), "custom_skin_edited");

        // saveAndAwait returns null if no save event arrives within 10 s, and assertNotNull
        // reports that case.
        Skin saved = saveAndAwait(editor);

        assertNotNull(saved);
        File dir = new File(FileUtils.getSkinDir(context), saved.getName());
        // The saved skin's folder is named after the skin and must hold these four files.
        for (String file : new String[]{"info.json", "bkg_keyboard.png", "preview.png", "bkg_key_up.png"}) {
            assertTrue(file, new File(dir, file).exists());
        }
        assertTrue(editor.isFinishing());
        // Saving from the settings source finishes the editor and opens MySkinActivity.
        assertEquals(MySkinActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SkinManager.getInstalledSkins(context).stream().anyMatch(s -> s.getName().equals(saved.getName())));
        // The sound chosen on the last page is saved as the keyboard sound.
        assertEquals("ios", SettingsStore.getInstance(context).getSoundName());

        // the keyboard draws the saved skin: the picture behind its keys
        SoftKeyboard ime = Robolectric.setupService(SoftKeyboard.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().visible().get();
        // Binds the keyboard service to a field in the host activity and shows its input view; the
        // idle lets it lay out before it is inspected.
        KeyboardHost.open(ime, host, new EditorInfo());
        idle();
        // The stored background keeps both halves of the crop: red 2 pixels from the left edge and
        // blue 3 pixels from the right edge, both at mid height.
        Bitmap stored = android.graphics.BitmapFactory.decodeFile(new File(dir, "bkg_keyboard.png").getAbsolutePath());
        assertEquals(Color.RED, stored.getPixel(2, stored.getHeight() / 2));
        assertEquals(Color.BLUE, stored.getPixel(stored.getWidth() - 3, stored.getHeight() / 2));
        // Either drawable type means that a picture is behind the keys.
        View background = ime.getKeyboardContainer().getBkgView();
        assertTrue(background.getBackground() instanceof com.lorrelix.softkeyboard.skin.Patch9Drawable
                || background.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
        save(host.getWindow().getDecorView().getRootView(), "custom_skin_keyboard");
        // KeyboardTheme reflects the saved skin: white key text and a key image for normal keys.
        assertEquals(Color.WHITE, KeyboardTheme.getKeyTextColor());
        assertNotNull(KeyboardTheme.getKeyImage(false, false));
        // its key labels in the skin's font: drawn otherwise by the same skin without one
        assertTrue(new String(Files.readAllBytes(new File(dir, "info.json").toPath())).contains("\"font\":\"KacstDigital.ttf\""));
        // The keys are drawn once with the font. The current skin's font is then cleared and a
        // second keyboard opened; its drawing must differ, which shows that the font changes the
        // labels.
        Bitmap withFont = keys(ime);
        SkinManager.getCurrentSkin().setFont(null);
        SoftKeyboard again = Robolectric.setupService(SoftKeyboard.class);
        KeyboardHost.open(again, Robolectric.buildActivity(Activity.class).setup().get(), new EditorInfo());
        idle();
        assertFalse(keys(again).sameAs(withFont));
    }

    /**
     * Draws the keyboard view at its laid-out size into a bitmap for pixel comparison.
     */
    private static Bitmap keys(SoftKeyboard ime) {
        View keys = ime.getKeyboardView();
        Bitmap bitmap = Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888);
        keys.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Clicks the editor's save button and waits for the saved skin to be applied. */
    private Skin saveAndAwait(CustomSkinActivity editor) throws Exception {
        // The flag is reset and the test registered before the click, since the save may post its
        // event during performClick.
        skinSaved = false;
        EventBus.getDefault().register(this);
        ArrayList<View> saveButton = new ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(saveButton, editor.getString(R.string.save), View.FIND_VIEWS_WITH_TEXT);
        saveButton.get(0).performClick();
        // Waits for the event, then reads SkinManager's current skin as the saved one; the result
        // is null after 10 s without the event.
        Skin saved = StandInServer.awaitOnMainLooper(() -> skinSaved ? SkinManager.getCurrentSkin() : null);
        // Unregistered after the wait, so that this object does not react to later saves.
        EventBus.getDefault().unregister(this);
        return saved;
    }

    /**
     * Selects key colour number index on page 2 and returns the same editor, so calls can be
     * chained.
     */
    private static CustomSkinActivity pickKeyColour(CustomSkinActivity editor, int index) {
        ViewPager pager = editor.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        idle();
        ((LinearLayout) editor.findViewById(R.id.key_color_list)).getChildAt(index).performClick();
        idle();
        return editor;
    }

    @Test
    public void reEditOpensTheSkinWithItsValuesLeavingKeepsItAndSavingReplacesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first skin is saved with key colour 1, and its colour is kept for comparison with
        // the reopened editor.
        CustomSkinActivity first = pickKeyColour(openEditor(), 1);
        int keyColour = SkinManager.customKeySkin.getColor();
        Skin saved = saveAndAwait(first);
        File oldDir = new File(FileUtils.getSkinDir(context), saved.getName());
        Skin stored = SkinManager.getInstalledSkins(context).stream().filter(s -> s.getName().equals(saved.getName())).findFirst().get();
        // The installed Skin is passed whole as the EXTRA_SKIN_REEDIT extra, which asks the editor
        // to re-edit it.
        Intent reedit = new Intent(context, CustomSkinActivity.class).putExtra(CustomSkinActivity.EXTRA_SKIN_REEDIT, stored);

        // opened and left without saving: the skin stays
        org.robolectric.android.controller.ActivityController<CustomSkinActivity> left =
                Robolectric.buildActivity(CustomSkinActivity.class, reedit).setup().visible();
        idle();
        // The reopened editor loads the skin's key colour.
        assertEquals(keyColour, SkinManager.customKeySkin.getColor());
        // Leaving runs the full pause, stop and destroy path; the skin's info.json must still
        // exist afterwards.
        left.pause().stop().destroy();
        assertTrue(new File(oldDir, "info.json").exists());

        // opened, changed and saved: the edited skin stands in its place, applied
        CustomSkinActivity editor = Robolectric.buildActivity(CustomSkinActivity.class, reedit).setup().visible().get();
        idle();
        assertEquals(keyColour, SkinManager.customKeySkin.getColor());
        // Colour 2 must differ from colour 1, or the replace check below would prove nothing.
        pickKeyColour(editor, 2);
        int newColour = SkinManager.customKeySkin.getColor();
        assertTrue(newColour != keyColour);
        Skin edited = saveAndAwait(editor);
        assertNotNull(edited);
        // Saving a re-edit removes the old folder and installs the edited skin under its own name,
        // and that skin becomes current.
        assertTrue(!oldDir.exists());
        assertTrue(new File(FileUtils.getSkinDir(context), edited.getName() + "/info.json").exists());
        java.util.List<String> names = new ArrayList<>();
        SkinManager.getInstalledSkins(context).forEach(s -> names.add(s.getName()));
        assertTrue(names.contains(edited.getName()));
        assertTrue(!names.contains(saved.getName()));
        assertEquals(edited.getName(), SkinManager.getCurrentSkin().getName());
    }

    /** The next screen the activity opened for a result that is of that class (null when none yet). */
    static Intent startedForResult(Activity activity, Class<?> screen) {
        // Takes entries off the started-for-result queue until one matches. Each call removes one
        // entry, so entries before the match are dropped, and a later call starts after it.
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            // A null screen matches an intent with no component, such as the gallery pick;
            // otherwise the component's class name must equal the screen's name.
            if (screen == null ? next.intent.getComponent() == null : next.intent.getComponent() != null
                    && screen.getName().equals(next.intent.getComponent().getClassName())) {
                return next.intent;
            }
        }
        return null;
    }

    /**
     * A folder for each test, handed to StandInServer as its data root.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** The server stand-in's data: one folder of editor/ copied from the sample data. */
    File serverData(String... parts) throws Exception {
        return serverData(data, parts);
    }

    /**
     * Copies each named part of stubs/server/data/editor, such as "images", to
     * <root>/editor/<part> with its tree intact. Files.walk lists each directory before its
     * contents, so the directory exists before its files are copied.
     */
    static File serverData(TemporaryFolder data, String... parts) throws Exception {
        for (String part : parts) {
            Path from = new File("stubs/server/data/editor", part).toPath();
            try (java.util.stream.Stream<Path> files = Files.walk(from)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    // For the walk's own root, relativize gives an empty path, so the part's
                    // folder maps to editor/<part> itself.
                    Path to = data.getRoot().toPath().resolve("editor").resolve(part).resolve(from.relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(file, to);
                    }
                }
            }
        }
        // The root is returned, so the copies sit under editor/ of the folder given to
        // StandInServer.
        return data.getRoot();
    }

    /** The editor's KeyboardSkin (what its save writes). */
    static com.lorrelix.softkeyboard.skin.KeyboardSkin keyboardSkin(CustomSkinActivity editor) throws Exception {
        // Reads the editor's private customSkin field by reflection. Renaming that field, or
        // giving it a type other than CustomSkin, breaks this helper and every test that uses it.
        java.lang.reflect.Field field = CustomSkinActivity.class.getDeclaredField("customSkin");
        field.setAccessible(true);
        return ((com.lorrelix.softkeyboard.skin.CustomSkin) field.get(editor)).getKeyboardSkin();
    }

    @Test
    public void aPhotoTakenWhileTheEditorWasRecreatedGoesToTheCropScreen() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CustomSkinNav.start(from, "settings");
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Opened as in openEditor, but kept as a controller so that its instance state can be
        // saved.
        ActivityController<CustomSkinActivity> first = Robolectric.buildActivity(CustomSkinActivity.class, intent).setup().visible();
        idle();
        clickItem(first.get(), R.id.custom_bkg_list, 0); // the camera
        Intent camera = shadowOf(first.get()).getNextStartedActivityForResult().intent;
        // The camera request carries its output file Uri in EXTRA_OUTPUT; the crop must later
        // receive that same file.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the system ends the editor's process while the camera is open and brings the editor back
        Bundle state = new Bundle();
        // The editor's state is saved, and a new editor is built from the same intent and restored
        // from that state.
        first.saveInstanceState(state);
        CustomSkinActivity editor = Robolectric.buildActivity(CustomSkinActivity.class, intent).setup(state).visible().get();
        idle();
        // The camera result arrives with null data, so the restored editor must still know which
        // file the camera was writing.
        editor.onActivityResult(PhotoPicker.REQUEST_TAKE_PHOTO, Activity.RESULT_OK, null);
        Intent crop = startedForResult(editor, CropActivity.class);
        assertNotNull(crop);
        // The crop's extra_photo File has the same name as the last path segment of the camera's
        // output Uri.
        assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment(),
                ((File) crop.getSerializableExtra("extra_photo")).getName());
    }

    @Test
    public void onlinePictureBecomesTheBackground() throws Exception {
        // Only editor/images is served. Background list item 2 opens NetImageActivity for a
        // result.
        try (StandInServer server = new StandInServer(serverData("images"))) {
            CustomSkinActivity editor = openEditor();
            clickItem(editor, R.id.custom_bkg_list, 2);
            Intent open = shadowOf(editor).getNextStartedActivityForResult().intent;
            NetImageActivity online = Robolectric.buildActivity(NetImageActivity.class, open).setup().visible().get();
            RecyclerView list = online.findViewById(R.id.recycler_view);
            // At least two online pictures are awaited so that position 1 exists before it is
            // clicked.
            StandInServer.awaitOnMainLooper(() -> list.getAdapter().getItemCount() >= 2 ? true : null);
            save(online.getWindow().getDecorView().getRootView(), "custom_skin_online");
            layOut(list);
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            // The crop screen is started only after the picture has downloaded, so its intent is
            // polled for instead of read once.
            Intent crop = StandInServer.awaitOnMainLooper(() -> startedForResult(online, CropActivity.class));
            CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop).setup().visible().get();
            ArrayList<View> confirm = new ArrayList<>();
            cropActivity.getWindow().getDecorView().findViewsWithText(confirm, cropActivity.getString(R.string.crop_confirm), View.FIND_VIEWS_WITH_TEXT);
            confirm.get(0).performClick();
            // Results are passed by hand twice: the crop's result goes to the online screen, which
            // finishes, and the online screen's result then goes to the editor.
            shadowOf(online).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropActivity).getResultIntent());
            assertTrue(online.isFinishing());
            shadowOf(editor).receiveResult(open, Activity.RESULT_OK, shadowOf(online).getResultIntent());
            idle();

            com.lorrelix.softkeyboard.skin.KeyboardSkin background = keyboardSkin(editor);
            // A background picked online is named "unsplash" and has type 3.
            assertEquals("unsplash", background.getName());
            assertEquals(3, background.getType());
            // night.png: a yellow moon on dark blue
            Bitmap picture = background.getOriginBitmap();
            // Full alpha is forced before comparing, so only the RGB near the bottom-left corner
            // is checked.
            assertEquals(Color.rgb(26, 35, 126), picture.getPixel(2, picture.getHeight() - 3) | 0xFF000000);
        }
    }

    /**
     * Returns the first attached fragment of the given class and fails the test if there is none,
     * for example when its page has not been created yet.
     */
    static <T extends androidx.fragment.app.Fragment> T page(CustomSkinActivity editor, Class<T> type) {
        for (androidx.fragment.app.Fragment page : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        throw new AssertionError("no " + type);
    }

    @Test
    public void aiResultMadeFromThePictureBecomesTheBackgroundAndStaysLockedUntilVip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Only editor/ai is served for the style list and the AI steps.
        try (StandInServer server = new StandInServer(serverData("ai"))) {
            CustomSkinActivity editor = openEditor();
            ViewPager pager = editor.findViewById(R.id.viewpager);
            pager.setCurrentItem(0);
            idle();
            // the styles of the server's config; pick the second (Sunset: warm colours)
            RecyclerView styles = page(editor, AiFragment.class).getView().findViewById(R.id.recycler_view);
            StandInServer.awaitOnMainLooper(() -> styles.getAdapter().getItemCount() >= 4 ? true : null);
            layOut(styles);
            styles.findViewHolderForAdapterPosition(2).itemView.performClick();
            idle();

            editor.findViewById(R.id.picture_button).performClick();
            // The picture button starts an implicit gallery intent, which is matched with a null
            // class.
            Intent pick = startedForResult(editor, null);
            shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(context))));
            idle();
            cropInto(editor);

            // the AI screen uploads the picture, submits it, polls and shows the results
            Intent make = startedForResult(editor, AiEditActivity.class);
            // The chosen style reaches the AI screen as the ai_style_id extra.
            assertEquals("sunset", make.getStringExtra("ai_style_id"));
            AiEditActivity ai = Robolectric.buildActivity(AiEditActivity.class, make).setup().visible().get();
            View use = ai.findViewById(R.id.edit_btn);
            // Two waits allow the upload, submit and poll up to 20 s in total before the use
            // button must show.
            StandInServer.awaitOnMainLooper(() -> use.getVisibility() == View.VISIBLE ? true : null);
            StandInServer.awaitOnMainLooper(() -> use.getVisibility() == View.VISIBLE ? true : null);
            assertEquals(View.VISIBLE, use.getVisibility());
            save(ai.getWindow().getDecorView().getRootView(), "custom_skin_ai");
            use.performClick();
            // Again two waits, up to 20 s, for the AI screen to finish after the use button is
            // clicked.
            StandInServer.awaitOnMainLooper(() -> ai.isFinishing() ? true : null);
            StandInServer.awaitOnMainLooper(() -> ai.isFinishing() ? true : null);
            shadowOf(editor).receiveResult(make, Activity.RESULT_OK, shadowOf(ai).getResultIntent());
            idle();

            com.lorrelix.softkeyboard.skin.KeyboardSkin background = keyboardSkin(editor);
            assertTrue(background.isAiSkin());
            assertEquals("sunset", background.styleId);
            // made from the picture: its red half stays red, its blue half warmed
            Bitmap made = background.getOriginBitmap();
            int blue = made.getPixel(made.getWidth() - 3, made.getHeight() / 2);
            // At the blue half, red must be between 20 and 70 and blue above 190; at the red half,
            // red stays above 230.
            assertTrue(Integer.toHexString(blue), Color.red(blue) > 20 && Color.red(blue) < 70 && Color.blue(blue) > 190);
            assertTrue(Color.red(made.getPixel(2, made.getHeight() / 2)) > 230);

            // locked: the save asks for coins or VIP and stores nothing
            ArrayList<View> saveButton = new ArrayList<>();
            editor.getWindow().getDecorView().findViewsWithText(saveButton, editor.getString(R.string.save), View.FIND_VIEWS_WITH_TEXT);
            saveButton.get(0).performClick();
            idle();
            // A locked AI background opens GiftPreviewDialog instead of saving, so no new_design
            // skin exists yet.
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.lorrelix.gifts.GiftPreviewDialog);
            assertEquals(0, SkinManager.getInstalledSkins(context).stream().filter(s -> s.getName().startsWith("new_design")).count());

            // a VIP user saves it
            com.lorrelix.baselibrary.utils.PrefsUtils.putLong("task_vip_expired", System.currentTimeMillis() + 3_600_000L);
            // With task_vip_expired set one hour ahead, the same save button now saves the skin
            // and finishes the editor.
            saveButton.get(0).performClick();
            Skin saved = StandInServer.awaitOnMainLooper(() -> editor.isFinishing() ? SkinManager.getCurrentSkin() : null);
            assertTrue(saved.isAiSkin());
            assertEquals("sunset", saved.getStyleId());
        }
    }

    /** Each test starts as a new process would: no skin current or listening, no sound pack loaded. */
    @Before
    @After
    public void newProcess() throws Exception {
        // Sets SkinManager's private static currentSkin to null and restored to false by
        // reflection, so no skin from an earlier test is current.
        for (String name : new String[]{"currentSkin", "restored"}) {
            java.lang.reflect.Field field = SkinManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("restored") ? (Object) false : null);
        }
        // No listener from an earlier keyboard stays attached; skinChanged is set and
        // KeyboardTheme refreshed, so theme values are taken again from the reset state.
        SkinManager.skinUpdateListener = null;
        SkinManager.skinChanged = true;
        KeyboardTheme.refresh();
        // The "default" sound is selected again, so a pack chosen in one test does not carry over
        // into the next.
        SoundManager.getInstance().selectSound(RuntimeEnvironment.getApplication(), "default");
    }

    @Test
    public void soundPackDownloadedOnTheSoundPageIsPlayedByTheKeyboard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (StandInServer server = new StandInServer(serverData("sounds"))) {
            CustomSkinActivity editor = openEditor();
            ViewPager pager = editor.findViewById(R.id.viewpager);
            // The last page lists sound packs from the server; at least three rows are awaited
            // before row 1 is clicked.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            idle();
            RecyclerView packs = editor.findViewById(R.id.vov_recycler);
            StandInServer.awaitOnMainLooper(() -> packs.getAdapter().getItemCount() >= 3 ? true : null);
            layOut(packs);
            packs.findViewHolderForAdapterPosition(1).itemView.performClick();
            // Row 1 is the drum pack, whose sound file is expected at
            // files/music/drum/default.wav. The wait ends when the selected-music preference reads
            // "drum".
            File sound = new File(context.getFilesDir(), "music/drum/default.wav");
            StandInServer.awaitOnMainLooper(() -> "drum".equals(com.lorrelix.baselibrary.utils.PrefsUtils.getString(context,
                    SoundSettingFragment.SELECTED_MUSIC_KEY, "")) ? true : null);
            // The radio button for the downloaded pack shows as checked.
            assertTrue(((android.widget.RadioButton) editor.findViewById(R.id.button8)).isChecked());
            save(editor.getWindow().getDecorView().getRootView(), "custom_skin_sound");

            SoftKeyboard ime = Robolectric.setupService(SoftKeyboard.class);
            KeyboardHost.open(ime, Robolectric.buildActivity(Activity.class).setup().get(), new EditorInfo());
            idle();
            com.lorrelix.keyboard.KeyboardView keys = ime.getKeyboardView();
            // The first key is pressed at its centre with a down event and an up event, idling
            // after each so that the key sound is played.
            com.lorrelix.keyboard.KeyboardProvider.Key key = keys.getKeyboard().getKeys().get(0);
            for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                long now = android.os.SystemClock.uptimeMillis();
                keys.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, key.x + key.width / 2f, key.y + key.height / 2f, 0));
                idle();
            }
            // SoundManager's private soundPool is read by reflection, and its shadow is asked
            // whether the downloaded file was played.
            java.lang.reflect.Field pool = SoundManager.class.getDeclaredField("soundPool");
            pool.setAccessible(true);
            ShadowSoundPool played = Shadow.extract(pool.get(SoundManager.getInstance()));
            assertTrue(played.wasPathPlayed(sound.getAbsolutePath()));
        }
    }
}
