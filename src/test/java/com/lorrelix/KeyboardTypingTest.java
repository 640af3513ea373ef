/*
 * Tests the real SoftKeyboard through its KeyboardView. start opens the service on an EditText via
 * KeyboardHost and loads a keyboard when a language is given; press and release touch the centre
 * of a key found by its code, then idle the main looper so posted work has run. Tests check the
 * text left in the field, the keyboard shown after mode, symbol, language or layout keys, the
 * enter key's label and action, and whether preview, sound, vibration and text size follow their
 * settings. The pressed field is shared by press and release, so every release lifts the key last
 * pressed.
 */
package com.lorrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.ime.KeyboardSwitcher;
import com.lorrelix.ime.enfr.EnFrManager;
import com.lorrelix.ime.lang.GlobalLangHelper;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.keyboard.KeyboardSizeHelper;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.keyboard.config.KeyboardApp;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.softkeyboard.SoftKeyboard2;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.sound.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The keyboard typing into a text field: the input method service at the root of the chain
 * (SoftKeyboardContext) is started and bound to an EditText as the system does, the input view
 * (main_keyboard_layout) is built, and keys are tapped on its KeyboardView. The listener routes
 * keys as the service does: keyboard-changing keys to the KeyboardSwitcher, the rest into the field.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardTypingTest {
    private SoftKeyboard ime;
    private EditText field;
    private KeyboardView keyboardView;
    private KeyboardSwitcher switcher;
    private EditorInfo info;

    private void start(String language) {
        ime = Robolectric.setupService(SoftKeyboard.class);
        info = new EditorInfo();
        field = KeyboardHost.open(ime, Robolectric.buildActivity(Activity.class).setup().get(), info);
        keyboardView = ime.getKeyboardView();
        switcher = ime.getKeyboardSwitcher();
        // With null, the keyboard the service chose on its own stays, which
        // inputViewShowsTheCurrentLanguageKeyboard expects to be arabic.
        if (language != null) {
            switcher.load(info, language);
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int code) {
        press(code);
        release();
    }

    /**
     * Set by press and read by touch; release before any press would dereference null.
     */
    private KeyboardProvider.Key pressed;

    private void press(int code) {
        pressed = keyboardView.getKeyboard().findKey(code);
        // Fails with the keyboard's name when the current keyboard has no key for the code,
        // instead of a null pointer in touch.
        assertNotNull("no key " + code + " on " + keyboardView.getKeyboard().getKeyboardName(), pressed);
        touch(MotionEvent.ACTION_DOWN);
    }

    private void release() {
        touch(MotionEvent.ACTION_UP);
    }

    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action,
                pressed.x + pressed.width / 2f, pressed.y + pressed.height / 2f, 0);
        keyboardView.dispatchTouchEvent(event);
        // Idling after each event lets the down be handled before the up, and both be handled
        // before the text is read.
        idle();
    }

    private String text() {
        return field.getText().toString();
    }

    @Test
    public void inputViewShowsTheCurrentLanguageKeyboard() throws Exception {
        start(null);
        assertEquals("arabic", switcher.getCurrentKeyboardName());
        assertEquals("arabic", keyboardView.getKeyboard().getKeyboardName());
        // A height above 0 shows the input view was laid out under the field.
        assertTrue(keyboardView.getHeight() > 0);
        ProgramStart.save(keyboardView.getRootView(), "keyboard");
        tap('ض');
        tap(' ');
        assertEquals("ض ", text());
    }

    @Test
    public void lettersShiftCapsLockDeleteAndSpace() {
        start("english");
        tap('h');
        tap('i');
        tap(KeyboardProvider.KEYCODE_SHIFT);
        // A single shift capitalises only the next letter: after "hi", the second pair gives "Hi",
        // so the field holds "hiHi".
        tap('h');
        tap('i');
        assertEquals("hiHi", text());
        tap(KeyboardProvider.KEYCODE_SHIFT);
        // Two shift taps in a row lock it, so both 'o' and 'k' come out upper case.
        tap(KeyboardProvider.KEYCODE_SHIFT);
        assertTrue(keyboardView.getKeyboard().isShiftLocked());
        tap('o');
        tap('k');
        assertEquals("hiHiOK", text());
        // Delete removes the 'K', then the space is added: "hiHiO ".
        tap(KeyboardProvider.KEYCODE_DELETE);
        tap(' ');
        assertEquals("hiHiO ", text());
    }

    @Test
    public void enterFollowsTheFieldsImeAction() {
        start("english");
        // A one-element array lets the lambda record the action id it receives.
        int[] action = {-1};
        field.setSingleLine(true);
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        field.setOnEditorActionListener((v, actionId, event) -> {
            action[0] = actionId;
            return true;
        });
        // The field's new options reach the service only through a fresh EditorInfo filled by
        // onCreateInputConnection, so input is started again, and the keyboard is reloaded so the
        // enter key picks them up.
        info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        switcher.load(info, "english");
        // Code 10 is the newline character, the enter key; with IME_ACTION_SEARCH its label reads
        // "Search".
        assertEquals("Search", keyboardView.getKeyboard().findKey(10).label.toString());
        tap(10);
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
        // The field stays empty: enter sent the search action instead of inserting a newline.
        assertEquals("", text());
    }

    @Test
    public void numberAndSymbolKeyboardsOpenAndType() {
        start("english");
        tap(KeyboardProvider.KEYCODE_MODE_CHANGE);
        // Mode change opens symbolANormal, the symbol page key goes to symbolB, and the alphabet
        // key returns to english; the two symbols typed on the way give "@£".
        assertEquals("symbolANormal", keyboardView.getKeyboard().getKeyboardName());
        tap('@');
        tap(KeyboardProvider.KEYCODE_SYMBOL_PAGE);
        assertEquals("symbolB", keyboardView.getKeyboard().getKeyboardName());
        tap('£');
        tap(KeyboardProvider.KEYCODE_ALPHABET);
        assertEquals("english", keyboardView.getKeyboard().getKeyboardName());
        assertEquals("@£", text());

        info.inputType = InputType.TYPE_CLASS_NUMBER;
        // Changing the class on the same EditorInfo and loading with no language lets the switcher
        // pick the number keyboard from the field's input type.
        switcher.load(info, null);
        assertEquals("number", keyboardView.getKeyboard().getKeyboardName());
        tap('4');
        tap('2');
        assertEquals("@£42", text());
    }

    @Test
    public void languageKeyCyclesArabicEnglishAndTheGlobalKeyboard() {
        start(null);
        GlobalLangHelper.INSTANCE.selectKeyboardById("global_turkey");
        // Clearing the switcher and loading again makes the language cycle include the global
        // keyboard just selected.
        switcher.clear();
        switcher.load(info, "arabic");
        tap(KeyboardProvider.KEYCODE_LANGUAGE);
        assertEquals("english", keyboardView.getKeyboard().getKeyboardName());
        tap(KeyboardProvider.KEYCODE_LANGUAGE);
        assertEquals("global_turkey", keyboardView.getKeyboard().getKeyboardName());
        tap('ı');
        tap(KeyboardProvider.KEYCODE_LANGUAGE);
        // Three taps cycle arabic, english, global_turkey and back to arabic, and the 'ı' typed on
        // the Turkish keyboard stays in the field.
        assertEquals("arabic", keyboardView.getKeyboard().getKeyboardName());
        assertEquals("ı", text());

        EnFrManager.getInstance().setFrench(true);
        switcher.clear();
        switcher.load(info, "arabic");
        tap(KeyboardProvider.KEYCODE_LANGUAGE);
        // With French chosen, the language key goes from arabic to french instead of english.
        assertEquals("french", keyboardView.getKeyboard().getKeyboardName());
        tap('z');
        // Text accumulates across keyboards: "ı" from before, then 'z' from the French one.
        assertEquals("ız", text());
    }

    @Test
    public void keyPreviewFollowsItsSetting() {
        start("english");
        press('q');
        assertTrue(keyboardView.isPreviewShowing());
        assertEquals("q", keyboardView.getPreviewText().toString());
        release();
        // The preview shows only while the key is held.
        assertFalse(keyboardView.isPreviewShowing());

        KeyboardApp.instance.setPreviewEnabled(false);
        press('w');
        assertFalse(keyboardView.isPreviewShowing());
        release();
        // With preview off, the pressed 'w' shows no preview but still types, giving "qw".
        assertEquals("qw", text());
    }

    @Test
    public void keySoundAndVibrationFollowTheirSettings() {
        start("english");
        SoundManager.getInstance().setKeySoundEnabled(false);
        SoundManager.getInstance().setVibrateEnabled(false);
        tap(KeyboardProvider.KEYCODE_DELETE);
        Vibrator vibrator = (Vibrator) ime.getSystemService(Context.VIBRATOR_SERVICE);
        // With vibration off, the delete tap must not start the vibrator.
        assertFalse(shadowOf(vibrator).isVibrating());

        SoundManager.getInstance().setKeySoundEnabled(true);
        SoundManager.getInstance().setVibrateEnabled(true);
        tap(10);
        // the vibration was started (a short one may be over once the tap's work has run)
        assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
        assertTrue(((ShadowSoundPool) Shadow.extract(soundPool())).wasResourcePlayed(R.raw.key_click));
    }

    @Test
    public void keyTextSizeFollowsItsSetting() {
        start("english");
        float normal = keyboardView.getKeyTextSize();
        KeyboardSizeHelper.INSTANCE.updateTextPercent(1.2f);
        keyboardView.refreshKeyboard();
        idle();
        // With a 1.2 factor, a normal size of 30 should become 36; the tolerance allows a
        // difference of up to 1.
        assertEquals(normal * 1.2f, keyboardView.getKeyTextSize(), 1f);
        // Set back so later tests in the same JVM get normal key text.
        KeyboardSizeHelper.INSTANCE.updateTextPercent(1.0f);
    }

    @Test
    public void doneLabelFitsItsKeyWithLargerKeyText() throws Exception {
        // Set before the service is created, so the very first keyboard is built with the larger
        // text.
        KeyboardSizeHelper.INSTANCE.updateTextPercent(1.2f);
        ime = Robolectric.setupService(SoftKeyboard.class);
        info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.imeOptions = EditorInfo.IME_ACTION_DONE;
        KeyboardHost.open(ime, Robolectric.buildActivity(Activity.class).setup().get(), info);
        keyboardView = ime.getKeyboardView();
        ime.getKeyboardSwitcher().load(info, "english");
        idle();
        KeyboardProvider.Key enter = keyboardView.getKeyboard().findKey(10);
        assertEquals("Done", enter.label.toString());
        // A new ARGB_8888 bitmap starts fully transparent, so a pixel reads 0 unless the keyboard
        // draws on it.
        android.graphics.Bitmap keys = android.graphics.Bitmap.createBitmap(keyboardView.getWidth(), keyboardView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        keyboardView.draw(new android.graphics.Canvas(keys));
        ProgramStart.save(keyboardView, "keyboard_done");
        // Set back before the pixel checks, so a failing check does not leave the larger size for
        // later tests.
        KeyboardSizeHelper.INSTANCE.updateTextPercent(1.0f);
        // nothing drawn in the gap on either side of the enter key
        for (int y = enter.y; y < enter.y + enter.height; y++) {
            // For each row of the key, the enter key's left edge column and its right edge column
            // (clamped to the bitmap's last column) must stay empty, so the larger "Done" label
            // does not spill into the gaps.
            assertEquals(0, keys.getPixel(enter.x, y));
            assertEquals(0, keys.getPixel(Math.min(enter.x + enter.width, keys.getWidth() - 1), y));
        }
    }

    @Test
    public void layoutSwitchShowsTheKeyboardsOtherLayoutAndBack() {
        start("arabic");
        KeyboardConfig config = keyboardView.getKeyboard().getConfig();
        config.setAltLayout(true);
        // Reloading by the same keyboard id after setAltLayout(true) shows that keyboard's other
        // layout; for arabic, that is keyboard_english_hand.
        switcher.load(info, config.getKeyboardId());
        assertEquals("keyboard_english_hand", ((SoftKeyboard2) keyboardView.getKeyboard()).getLayoutName());
        tap('h');
        config.setAltLayout(false);
        switcher.load(info, config.getKeyboardId());
        assertEquals("keyboard_arabic", ((SoftKeyboard2) keyboardView.getKeyboard()).getLayoutName());
        tap('ض');
        // "h" typed on the other layout and "ض" on the arabic one are both in the field.
        assertEquals("hض", text());
    }

    @Test
    public void panelButtonsClickWithTheKeySound() {
        start("english");
        SoundManager.getInstance().setKeySoundEnabled(true);
        LinearLayout panel = new LinearLayout(ime);
        View button = new View(ime);
        button.setOnClickListener(v -> { });
        panel.addView(button);
        // The 10 by 10 layout puts the touch at (1, 1) inside the button.
        button.layout(0, 0, 10, 10);
        SoundManager.getInstance().registerView(panel);
        // The panel is registered before init; both are in place before the touch.
        SoundManager.getInstance().init(ime);
        ShadowSoundPool pool = Shadow.extract(soundPool());
        // Clears the sounds played so far, so only a click from this touch can pass the check
        // below.
        pool.clearPlayed();
        long now = SystemClock.uptimeMillis();
        // The sound's listener leaves the touch to the button, which still takes it as a click.
        assertTrue(button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(pool.wasResourcePlayed(R.raw.key_click));
    }

    private static SoundPool soundPool() {
        try {
            // The pool is in a private field of SoundManager, so it is read by reflection; if the
            // field is missing, the test fails with an AssertionError that carries the cause.
            java.lang.reflect.Field field = SoundManager.class.getDeclaredField("soundPool");
            field.setAccessible(true);
            return (SoundPool) field.get(SoundManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
