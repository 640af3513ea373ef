package com.lorrelix.keyboardparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lorrelix.KeyboardHost;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The panels of the strip over the candidate bar, opened on the running keyboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpperPanelsTest {
    private SoftKeyboard ime;
    private Activity host;
    private EditText field;

    private void start(EditorInfo info) {
        ime = Robolectric.setupService(SoftKeyboard.class);
        host = Robolectric.buildActivity(Activity.class).setup().visible().get();
        field = KeyboardHost.open(ime, host, info);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void translate() throws Exception {
        start(new EditorInfo());
        ime.getCandidateView().findViewById(R.id.transliterate).performClick();
        idle();
        View panel = ime.getKeyboardContainer().findViewById(R.id.transliterate_candidate);
        assertEquals(View.VISIBLE, panel.getVisibility());
        com.lorrelix.ProgramStart.class.getName();
    }

    @Test
    public void fontHelper() throws Exception {
        start(new EditorInfo());
        ime.getCandidateView().findViewById(R.id.font_helper_icon).performClick();
        idle();
        View panel = ime.getKeyboardContainer().findViewById(R.id.font_helper);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void quickTool() throws Exception {
        start(new EditorInfo());
        ime.openQuickTool();
        idle();
        View panel = ime.getKeyboardContainer().findViewById(R.id.tools);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void emojiSearch() throws Exception {
        start(new EditorInfo());
        ime.showEmojiSearch();
        idle();
        View panel = ime.getKeyboardContainer().findViewById(R.id.emoji_search_candidate);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void emojiCombine() throws Exception {
        start(new EditorInfo());
        ime.showEmojiCombine();
        idle();
        View panel = ime.getKeyboardContainer().findViewById(R.id.emoji_combine_candidate);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void inputHelper() throws Exception {
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        start(info);
        View panel = ime.getKeyboardContainer().findViewById(R.id.input_helper_candidate);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }
}
