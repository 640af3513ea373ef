/*
 * Drives the real SoftKeyboard service under Robolectric with native graphics, so bitmaps and
 * drawn pixels carry real colours. Before each test, restartProcess resets SkinManager's static
 * state. start() then creates the service, opens its input view on a throwaway activity and drains
 * the main looper. The assertions read the background view's colour, the key text colour,
 * candidate label colours, the settings icon's top-left pixel, and pixels sampled from a full draw
 * of the input view. The light-effect test skips the service and inflates the keyboard layout
 * directly.
 */
package com.lorrelix.softkeyboard.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.ime.CandidateLabel;
import com.lorrelix.KeyboardHost;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.ime.view.KeyboardViewContainerView;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.keyboard.KeyboardTheme;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.keyboard.led.LedController;
import com.lorrelix.keyboard.led.LedManager;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.view.candidate.CustomCandidateView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The keyboard, as the input method service shows it on a text field, draws with the current
 * skin: the default one on a first start, another one once the skin screens make it current (also
 * after a restart), darkened by the night overlay as strong as the setting says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardSkinTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so the restart test can destroy the running service before starting a new one.
     */
    private ServiceController<SoftKeyboard> service;
    private SoftKeyboard ime;
    /**
     * Root of the view tree KeyboardHost.open returned. pixelUnderFirstKey draws this whole tree,
     * and the night views are found under it.
     */
    private View input;

    @Before
    public void newProcess() throws Exception {
        // Clears SkinManager's static current skin, restored flag and listener, so no skin made
        // current by an earlier test carries over. Prefs and files are kept.
        SkinFolders.restartProcess();
    }

    private void start() {
        service = Robolectric.buildService(SoftKeyboard.class).create();
        ime = service.get();
        input = KeyboardHost.open(ime, Robolectric.buildActivity(Activity.class).setup().get(), new EditorInfo()).getRootView();
        // Lets layout and any skin work the service posted finish before a test asserts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View background() {
        return ime.getKeyboardContainer().getBkgView();
    }

    private static int pixel(android.graphics.drawable.Drawable drawable) {
        // Reads only the top-left pixel. A drawable that is not a BitmapDrawable fails with
        // ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }

    @Test
    public void firstStartDrawsTheKeyboardWithTheDefaultSkin() {
        start();
        ime.getCandidateView().setCandidates(Collections.singletonList(new CandidateLabel("salam", false)), false);
        // On a first start no skin has been made current, so this is null while the default skin's
        // colours are drawn.
        assertNull(SkinManager.getCurrentSkin());
        assertEquals(0xFFD5D8DC, ((ColorDrawable) background().getBackground()).getColor());
        // The same grey appears in the drawn gap under a key, so nothing drawn over the background
        // hides it.
        assertEquals(0xFFD5D8DC, pixelUnderFirstKey());
        // the colours of assets/skins/default/info.json
        assertEquals(0xFF222222, KeyboardTheme.getKeyTextColor());
        assertEquals(0xFF54606F, candidate(ime.getCandidateView(), "salam").getCurrentTextColor());
        assertEquals(View.GONE, input.findViewById(R.id.nightFrame).getVisibility());
    }

    @Test
    public void anotherSkinMadeCurrentRedrawsKeyboardAndCandidateBarAndSurvivesARestart() throws Exception {
        SkinFolders.install(context, "blue", "info.json", "bkg_keyboard.png", "ic_settings.png");
        start();
        CustomCandidateView candidates = ime.getCandidateView();
        // Captured before the switch, so the check after it shows the icon really changed.
        int defaultIcon = pixel(candidates.getSettingView().getDrawable());

        // Switches the already running keyboard. The background becomes a Patch9Drawable built
        // from the skin's bkg_keyboard.png, with no restart.
        SkinManager.setCurrentSkin(context, "blue");
        assertTrue(background().getBackground() instanceof Patch9Drawable);
        assertEquals(0xFFFFFFFF, KeyboardTheme.getKeyTextColor());
        // Candidates are set after the switch, so their label views are built with the new skin's
        // colours.
        candidates.setCandidates(Collections.singletonList(new CandidateLabel("salam", false)), false);
        assertEquals(0xFFBFDBFE, candidate(candidates, "salam").getCurrentTextColor());
        assertEquals(0xFF1E3A8A, pixel(candidates.getSettingView().getDrawable()));
        assertNotEquals(0xFF1E3A8A, defaultIcon);

        // Destroying the service and clearing the static state imitates a new process. The blue
        // skin then has to come back from the saved prefs and the installed folder alone.
        service.destroy();
        SkinFolders.restartProcess();
        start();
        assertTrue(background().getBackground() instanceof Patch9Drawable);
        assertEquals(0xFFFFFFFF, KeyboardTheme.getKeyTextColor());
        assertEquals(0xFF1E3A8A, pixel(ime.getCandidateView().getSettingView().getDrawable()));
        // the skin's bkg_keyboard.png (#1E3A8A) shows between the keys
        assertEquals(0xFF1E3A8A, pixelUnderFirstKey());
        com.lorrelix.ProgramStart.save(input, "keyboard_blue_skin");
    }

    /** The screen's pixel in the gap under the keyboard's first key. */
    private int pixelUnderFirstKey() {
        KeyboardView keys = ime.getKeyboardView();
        KeyboardProvider.Key key = keys.getKeyboard().getKeys().get(0);
        // Filled with the keyboard view's x and y in the window. Key coordinates are relative to
        // that view and are added to this offset.
        int[] at = new int[2];
        keys.getLocationInWindow(at);
        // The input view must already be laid out. A zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap screen = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        input.draw(new Canvas(screen));
        // Samples the key's horizontal centre on the first row below its bottom edge. For example,
        // with the view at (0, 120) and a key at x 10, width 60, y 8, height 100, the sample is
        // (40, 228).
        return screen.getPixel(at[0] + key.x + key.width / 2, at[1] + key.y + key.height);
    }

    private static TextView candidate(CustomCandidateView candidates, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Collects every view whose text contains the string, ignoring case. get(0) takes the
        // first match and throws IndexOutOfBoundsException when there is none.
        candidates.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    @Test
    public void nightStrengthSetInTheKeyboardDarkensItAsTheSettingSays() {
        start();
        // Adds the night seekbar and frame to the input view, so both can be found below.
        ime.addNightAdjustView();
        SeekBar strength = input.findViewById(R.id.night_seekbar);
        View night = input.findViewById(R.id.nightFrame);

        strength.setProgress(50);
        assertEquals(View.VISIBLE, night.getVisibility());
        // Progress 50 gives alpha 50 × 0xB4 / 100 = 90 = 0x5A, the same scaling NightModeTest
        // checks.
        assertEquals(Color.argb(0x5A, 0, 0, 0), ((ColorDrawable) night.getBackground()).getColor());
        // The darkening comes only from the background colour's alpha, while the frame itself
        // stays fully opaque.
        assertEquals(1f, night.getAlpha(), 0f);

        strength.setProgress(0);
        assertEquals(View.GONE, night.getVisibility());
    }

    @Test
    public void skinLightEffectLightsWhereAKeyIsTouched() throws Exception {
        // Set up here because this test inflates the layout without starting the service.
        DimenUtils.init(context);
        View input = LayoutInflater.from(context).inflate(R.layout.main_keyboard_layout, null);
        KeyboardViewContainerView container = input.findViewById(R.id.origin);
        EffectInfo effect = new EffectInfo();
        // The gradient runs from opaque red to fully transparent red, so the light fades out
        // toward its radius.
        effect.colors = new int[]{0xFFFF0000, 0x00FF0000};
        effect.radius = 40;
        // A long life keeps the light from fading between the touch and the draw.
        effect.maxLife = 100000;
        SkinFolders.install(context, "blue", "info.json");
        SkinManager.setCurrentSkin(context, "blue");
        // The effect is set on the current skin before LedManager is initialised and attached.
        SkinManager.getCurrentSkin().setEffectInfo(effect);
        LedManager.INSTANCE.init();
        LedManager.INSTANCE.attach(container);
        // The light layer is taken to be the last child of the container.
        View led = container.getChildAt(container.getChildCount() - 1);
        // Laid out by hand at 200×200, because no parent layout pass runs on this detached view.
        led.layout(0, 0, 200, 200);

        LedController.instance.onTouch(100, 100);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        led.draw(new Canvas(bitmap));
        // The touch at the centre lights (100, 100). The corner point (5, 5) lies about 134 px
        // away, beyond the 40 px radius, and stays transparent.
        assertNotEquals(0, Color.alpha(bitmap.getPixel(100, 100)));
        assertEquals(0, Color.alpha(bitmap.getPixel(5, 5)));

        // stopped (the keyboard hides): the light goes out, its layer stays for the next show
        LedManager.INSTANCE.stop();
        Bitmap stopped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        led.draw(new Canvas(stopped));
        assertEquals(0, Color.alpha(stopped.getPixel(100, 100)));
        // After stop, the layer is still the container's last child, ready for the next show.
        assertEquals(container.getChildCount() - 1, container.indexOfChild(led));
    }
}
