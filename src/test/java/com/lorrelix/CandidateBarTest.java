/*
 * Drives the real SoftKeyboard service. start opens it on a new activity's EditText through
 * KeyboardHost, loads one language's keyboard, waits while the candidate controller is busy, and
 * clears it. type touches each letter's key at its centre, and shown reads the words in the
 * candidate bar's visible scroll rows. Each test checks what the bar offers after typing, or what
 * a tap or gesture leaves in the field. Some tests stop the service with onWindowHidden and
 * onDestroy and start a new one, to check that a learnt word or a setting changed on its settings
 * screen carries over.
 */
package com.lorrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.ime.correct.CorrectUnderlineSpan;
import com.lorrelix.ime.slide.SlideSettingActivity;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.setting.EmojiRecSettings;
import com.lorrelix.setting.EnginePredictActivity;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Word candidates while typing: the input method service is started on an EditText as the system
 * does, letters are tapped on its keyboard, and the candidate bar shows what the word engine offers.
 */
// The native engine loads into one sandbox per JVM: every test that starts it runs in the same one.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CandidateBarTest {
    private SoftKeyboard ime;
    private EditText field;

    private void start(String language) throws InterruptedException {
        ime = Robolectric.setupService(SoftKeyboard.class);
        EditorInfo info = new EditorInfo();
        field = KeyboardHost.open(ime, Robolectric.buildActivity(Activity.class).setup().get(), info);
        ime.getKeyboardSwitcher().load(info, language);
        // the word engine loads the keyboard's dictionaries on its own thread
        for (int i = 0; i < 100 && ime.getCandidateController().isBusy(); i++) {
            Thread.sleep(50);
        }
        // the engine outlives the service: letters a service before this one left in it are dropped
        ime.getCandidateController().reset();
        // Runs the work the load posted to the main thread, so the keyboard view is in place
        // before any key is touched.
        idle();
    }

    private static void idle() {
        // Robolectric's main looper runs posted messages only when idled, so the key and candidate
        // handling the service posts would not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String letters) {
        KeyboardView view = ime.getKeyboardView();
        for (char c : letters.toCharArray()) {
            KeyboardProvider.Key key = view.getKeyboard().findKey(c);
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                long now = SystemClock.uptimeMillis();
                // Touching the key's centre makes the view resolve that key and not a neighbour;
                // the down and up events share the same time and point.
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, key.x + key.width / 2f, key.y + key.height / 2f, 0));
                // Idling after each event lets the down be fully handled before the up arrives.
                idle();
            }
        }
    }

    /** The candidates the bar shows, in order. */
    private List<TextView> shown() {
        List<TextView> words = new ArrayList<>();
        ViewGroup bar = ime.getCandidateView();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            // Only visible HorizontalScrollView children are read, each through its single child
            // row; any other child of the bar is skipped.
            if (child instanceof HorizontalScrollView && child.getVisibility() == View.VISIBLE) {
                ViewGroup row = (ViewGroup) ((HorizontalScrollView) child).getChildAt(0);
                for (int j = 0; j < row.getChildCount(); j++) {
                    words.add((TextView) row.getChildAt(j));
                }
            }
        }
        return words;
    }

    private TextView find(String word) {
        for (TextView view : shown()) {
            if (view.getText().toString().equals(word)) {
                return view;
            }
        }
        // Fails the test and names the missing word, rather than returning null to the caller.
        throw new AssertionError(word + " not among the candidates");
    }

    @Test
    public void firstLettersShowWordsBeginningWithThemAndATapCommitsOne() throws Exception {
        start("english");
        type("hap");
        // Slot 0 holds the letters as typed, and the completions follow from slot 1.
        assertEquals("hap", shown().get(0).getText().toString());
        assertEquals("happy", shown().get(1).getText().toString());
        find("happy").performClick();
        idle();
        // A committed candidate is followed by a space: "happy ".
        assertEquals("happy ", field.getText().toString());
    }

    @Test
    public void misspeltWordOffersItsCorrectionWithTheReplacedLetterMarked() throws Exception {
        start("english");
        type("wprd");
        // Index 1 skips the typed "wprd" in slot 0.
        TextView word = shown().get(1);
        assertEquals("word", word.getText().toString());
        Spanned marked = (Spanned) word.getText();
        CorrectUnderlineSpan[] spans = marked.getSpans(0, marked.length(), CorrectUnderlineSpan.class);
        assertEquals(1, spans.length);
        // The span covers characters 1 to 2 of "word", the 'o' that replaced the typed 'p'.
        assertEquals(1, marked.getSpanStart(spans[0]));
        assertEquals(2, marked.getSpanEnd(spans[0]));
    }

    @Test
    public void committedWordIsOfferedAgainAfterTheServiceRestarts() throws Exception {
        start("english");
        // The trailing space commits "zorblat" so the engine learns it; the new service must then
        // offer it after only "zor".
        type("zorblat ");
        ime.onWindowHidden();
        ime.onDestroy();
        start("english");
        type("zor");
        assertEquals("zorblat", shown().get(1).getText().toString());
    }

    @Test
    public void wordOffersItsEmojiOnlyWhileEmojiSuggestionsAreOn() throws Exception {
        start("arabic");
        type("قهوة");
        find("☕");
        ime.onWindowHidden();
        ime.onDestroy();
        // Switched off before the next start, so the new service sees it; the finally turns it
        // back on for later tests in the same JVM.
        EmojiRecSettings.getInstance().setEmojiRecEnabled(false);
        try {
            start("arabic");
            type("قهوة");
            for (TextView view : shown()) {
                assertFalse("☕".equals(view.getText().toString()));
            }
            // The bar still shows words, so the missing emoji is not just an empty bar.
            assertTrue(shown().size() > 0);
        } finally {
            EmojiRecSettings.getInstance().setEmojiRecEnabled(true);
        }
    }

    @Test
    public void nextWordsAreOfferedOnlyWhileWordPredictionIsOn() throws Exception {
        start("arabic");
        type("صباح ");
        find("الخير");
        ime.onWindowHidden();
        ime.onDestroy();
        ((SwitchCompat) Robolectric.setupActivity(EnginePredictActivity.class).findViewById(R.id.setting_switch)).performClick();
        // The click on the prediction screen's switch before this start turns word prediction off,
        // which the rest of the test relies on.
        start("arabic");
        type("صباح ");
        // With prediction off, the space only ends the word: the field keeps "صباح " and the bar
        // stays empty.
        assertEquals("صباح ", field.getText().toString());
        assertTrue(shown().isEmpty());
    }

    @Test
    public void glideOverTheKeysTypesItsWordWhileSlideInputIsOn() throws Exception {
        ((SwitchCompat) Robolectric.setupActivity(SlideSettingActivity.class).findViewById(R.id.setting_switch)).performClick();
        // Slide input was switched on from its settings screen before the service starts, so the
        // new keyboard view reads it.
        start("english");
        KeyboardView view = ime.getKeyboardView();
        String path = "hello";
        for (int i = 0; i <= path.length(); i++) {
            // For "hello", i runs from 0 to 5: DOWN on h, MOVE over e, l, l, o, then at i = 5 the
            // index is clamped to 4 so UP lands on o again.
            KeyboardProvider.Key key = view.getKeyboard().findKey(path.charAt(Math.min(i, path.length() - 1)));
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, key.x + key.width / 2f, key.y + key.height / 2f, 0));
        }
        // Unlike type, nothing is idled between events; the posted work runs once, after the whole
        // gesture.
        idle();
        // The glided word is committed with a trailing space.
        assertEquals("hello ", field.getText().toString());
    }
}
