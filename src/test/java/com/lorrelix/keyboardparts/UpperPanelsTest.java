package com.lorrelix.keyboardparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lorrelix.KeyboardHost;
import com.lorrelix.ProgramStart;
import com.lorrelix.api.StandInServer;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The panels of the strip over the candidate bar, opened on the running keyboard and used. */
// The native engine loads into one sandbox per JVM: every test that starts it runs in the same one.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpperPanelsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private SoftKeyboard ime;
    private Activity host;
    private EditText field;

    private void start(EditorInfo info) throws InterruptedException {
        ime = Robolectric.setupService(SoftKeyboard.class);
        host = Robolectric.buildActivity(Activity.class).setup().visible().get();
        field = KeyboardHost.open(ime, host, info);
        for (int i = 0; i < 100 && ime.getCandidateController().isBusy(); i++) {
            Thread.sleep(50);
        }
        ime.getCandidateController().reset();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void type(String letters) {
        for (char c : letters.toCharArray()) {
            tap(c);
        }
    }

    private void tap(int code) {
        KeyboardView view = ime.getKeyboardView();
        {
            KeyboardProvider.Key key = view.getKeyboard().findKey(code);
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                long now = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, key.x + key.width / 2f, key.y + key.height / 2f, 0));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private View panel(int id) {
        return ime.getKeyboardContainer().findViewById(id);
    }

    private void save(String name) throws Exception {
        idle();
        ProgramStart.save(host.getWindow().getDecorView().getRootView(), name);
    }

    @Test
    public void translateIconOpensThePanelAndTheTranslationOfWhatIsTypedIsCommitted() throws Exception {
        Files.write(new File(data.newFolder("translate"), "ar-en.txt").toPath(), "مرحبا\thello\n".getBytes(StandardCharsets.UTF_8));
        PrefsUtils.putString("TRANSLATE_PROVIDER_ORDER", "custom");
        PrefsUtils.putString("TRANSLATE_HOST", "translate.example");
        start(new EditorInfo());
        ime.getCandidateView().findViewById(R.id.transliterate).performClick();
        idle();
        assertEquals(View.VISIBLE, panel(R.id.transliterate_candidate).getVisibility());
        // the Arabic keyboard types into the panel's box, from Arabic to English
        type("مرحبا");
        assertEquals("", field.getText().toString());
        save("panel_translate");
        try (StandInServer server = new StandInServer(data.getRoot())) {
            panel(R.id.translate_right_confirm).performClick();
            assertTrue(StandInServer.awaitOnMainLooper(() -> field.getText().length() > 0 ? true : null));
        }
        assertEquals("hello ", field.getText().toString());
    }

    @Test
    public void fontHelper() throws Exception {
        start(new EditorInfo());
        ime.getCandidateView().findViewById(R.id.font_helper_icon).performClick();
        idle();
        assertEquals(View.VISIBLE, panel(R.id.font_helper).getVisibility());
        save("panel_font_helper");
    }

    @Test
    public void quickTool() throws Exception {
        start(new EditorInfo());
        ime.openQuickTool();
        idle();
        assertEquals(View.VISIBLE, panel(R.id.tools).getVisibility());
        save("panel_quick_tool");
    }

    @Test
    public void emojiSearch() throws Exception {
        start(new EditorInfo());
        ime.showEmojiSearch();
        idle();
        assertEquals(View.VISIBLE, panel(R.id.emoji_search_candidate).getVisibility());
        save("panel_emoji_search");
    }

    @Test
    public void emojiCombine() throws Exception {
        start(new EditorInfo());
        ime.showEmojiCombine();
        idle();
        assertEquals(View.VISIBLE, panel(R.id.emoji_combine_candidate).getVisibility());
        save("panel_emoji_combine");
    }

    @Test
    public void inputHelper() throws Exception {
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        start(info);
        assertEquals(View.VISIBLE, panel(R.id.input_helper_candidate).getVisibility());
        save("panel_input_helper");
    }
}
