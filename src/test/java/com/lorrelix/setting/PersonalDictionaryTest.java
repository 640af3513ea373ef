/*
 * Tests the personal dictionary with the native engine. A word is typed on a real SoftKeyboard by
 * sending touch events at key centres. The settings tab of MainActivity then opens
 * DictLangActivity. The test checks that the list shows exactly the engine's learnt words with a
 * one-word summary, and that tapping the word removes it from both the list and the engine.
 */
package com.lorrelix.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.lantarex.ime.EngineFlags;
import com.lorrelix.KeyboardHost;
import com.lorrelix.MainActivity;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.ime.userdict.DictLangActivity;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The personal dictionary, opened from the settings tab, shows and removes the words the keyboard learnt. */
// The native engine loads into one sandbox per JVM: this runs in the same one as the keyboard's tests.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalDictionaryTest {

    @Test
    public void learntWordsAreListedAndATapRemovesOne() throws Exception {
        SoftKeyboard ime = Robolectric.setupService(SoftKeyboard.class);
        EditorInfo info = new EditorInfo();
        KeyboardHost.open(ime, Robolectric.buildActivity(Activity.class).setup().get(), info);
        // Loads the English keyboard so findKey can find the letters typed below.
        ime.getKeyboardSwitcher().load(info, "english");
        // Waits up to 100 × 50 ms, 5 seconds, for the candidate controller to stop being busy
        // after the load.
        for (int i = 0; i < 100 && ime.getCandidateController().isBusy(); i++) {
            Thread.sleep(50);
        }
        ime.getCandidateController().reset();
        // The trailing space ends the word. The test then expects exactly one learnt word.
        type(ime.getKeyboardView(), "zorblix ");

        // Extra "tab" set to 2 opens MainActivity on the settings tab, where the dictionary entry
        // lives.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 2);
        Activity tab = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        tab.findViewById(R.id.dict_setting).performClick();
        // The click only records an intent, so the activity is built from that captured intent to
        // carry its extras.
        Activity screen = Robolectric.buildActivity(DictLangActivity.class, shadowOf(tab).getNextStartedActivity())
                .setup().visible().get();
        ListView list = screen.findViewById(R.id.dict_lang_list);
        EngineFlags.InputEngine engine = EngineFlags.getInstance(screen).getEngine();
        // The same argument 2 is passed again after the removal, so both reads ask the engine the
        // same question.
        List<String> learnt = engine.getMoreDictWords(2);
        assertEquals(1, learnt.size());
        // The list must show the engine's words in the same order, compared as strings.
        assertEquals(learnt, items(list));
        assertEquals("1 word. Tap a word to remove it.", ((TextView) screen.findViewById(R.id.setting_text)).getText().toString());

        String word = learnt.get(0);
        // The item is clicked at position 0 with id 0, as a tap on the first row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(items(list).contains(word));
        // The removal must reach the engine too, not only the adapter.
        assertFalse(engine.getMoreDictWords(2).contains(word));
    }

    private static List<String> items(ListView list) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf turns a null item into "null" instead of throwing.
            words.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return words;
    }

    private static void type(KeyboardView view, String letters) {
        for (char c : letters.toCharArray()) {
            // A character with no key on the current keyboard leaves key null and throws on the
            // next line.
            KeyboardProvider.Key key = view.getKeyboard().findKey(c);
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                long now = SystemClock.uptimeMillis();
                // Each event touches the key's centre, for example x + width / 2, with down and
                // event time both set to now and no meta state.
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, key.x + key.width / 2f, key.y + key.height / 2f, 0));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
