/*
 * Runs the real SoftKeyboard service under Robolectric, attached to a visible activity's text
 * field, and drives it with touch events on key centres and clicks on panel views. Each test
 * begins with start, switches keyboards with the language key where Latin letters are needed,
 * opens one panel of the strip above the candidate bar, types into it, saves a screenshot through
 * save and checks what reaches the field. The main looper is idled after each step because the
 * keyboard posts its work there. The translation tests also write a dictionary file under the
 * temporary folder that is handed to StandInServer.
 */
package com.lorrelix.keyboardparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.view.emojicon.bean.EmojiSearchEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.KeyboardHost;
import com.lorrelix.ProgramStart;
import com.lorrelix.api.StandInServer;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.SoftKeyboard;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.quicktext.QuickLayout;
import com.lorrelix.softkeyboard.replacefont.FontHelperView;
import com.lorrelix.softkeyboard.sa.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** The panels of the strip over the candidate bar, opened on the running keyboard and used. */
// The native engine loads into one sandbox per JVM: every test that starts it runs in the same one.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpperPanelsTest {
    /**
     * Fresh for each test; its root holds the translate files and is what StandInServer is given.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Set by start and read by every helper, so start must run before tap, panel or save.
     */
    private SoftKeyboard ime;
    private Activity host;
    private EditText field;

    private void start(EditorInfo info) throws InterruptedException {
        ime = Robolectric.setupService(SoftKeyboard.class);
        host = Robolectric.buildActivity(Activity.class).setup().visible().get();
        field = KeyboardHost.open(ime, host, info);
        // Polls the candidate controller up to 100 times, 50 ms apart, so about 5 seconds at most,
        // then resets it whether or not it finished.
        for (int i = 0; i < 100 && ime.getCandidateController().isBusy(); i++) {
            Thread.sleep(50);
        }
        ime.getCandidateController().reset();
        idle();
    }

    private static void idle() {
        // Runs the main looper's tasks, including delayed ones due within one second of shadow
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void type(String letters) {
        for (char c : letters.toCharArray()) {
            tap(c);
        }
    }

    /**
     * Takes a key code; type passes each char, so the current keyboard must have a key for every
     * letter typed or findKey gives nothing to press.
     */
    private void tap(int code) {
        KeyboardView view = ime.getKeyboardView();
        {
            KeyboardProvider.Key key = view.getKeyboard().findKey(code);
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                long now = SystemClock.uptimeMillis();
                // Down then up at the key's centre: a key at x 100 with width 60 is pressed at x
                // 130. The looper is idled after each event so the keyboard handles the press
                // before the release.
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, key.x + key.width / 2f, key.y + key.height / 2f, 0));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private View panel(int id) {
        // Panels are looked up under the keyboard container, not the host activity.
        return ime.getKeyboardContainer().findViewById(id);
    }

    private void save(String name) throws Exception {
        // Idles first so the screenshot shows the settled panel.
        idle();
        ProgramStart.save(host.getWindow().getDecorView().getRootView(), name);
    }

    @Test
    public void translateIconOpensThePanelAndTheTranslationOfWhatIsTypedIsCommitted() throws Exception {
        // One tab-separated source and translation line, in a file named by the language pair,
        // under the temporary root that is later given to StandInServer.
        Files.write(new File(data.newFolder("translate"), "ar-en.txt").toPath(), "مرحبا\thello\n".getBytes(StandardCharsets.UTF_8));
        // Both preferences are written before start, selecting the custom provider and a host on
        // the reserved example domain.
        PrefsUtils.putString("TRANSLATE_PROVIDER_ORDER", "custom");
        PrefsUtils.putString("TRANSLATE_HOST", "translate.example");
        start(new EditorInfo());
        // The candidate bar's transliterate button opens the translate panel.
        ime.getCandidateView().findViewById(R.id.transliterate).performClick();
        idle();
        assertEquals(View.VISIBLE, panel(R.id.transliterate_candidate).getVisibility());
        // the Arabic keyboard types into the panel's box, from Arabic to English
        type("مرحبا");
        // Typed letters go to the panel's box, so the field stays empty until confirm.
        assertEquals("", field.getText().toString());
        save("panel_translate");
        try (StandInServer server = new StandInServer(data.getRoot())) {
            panel(R.id.translate_right_confirm).performClick();
            // The check gives null while the field is empty and true once text arrives; the server
            // is closed only after this wait.
            assertTrue(StandInServer.awaitOnMainLooper(() -> field.getText().length() > 0 ? true : null));
        }
        // The committed translation carries a trailing space.
        assertEquals("hello ", field.getText().toString());
    }

    @Test
    public void onTheEnglishKeyboardThePanelTranslatesEnglishToArabic() throws Exception {
        Files.write(new File(data.newFolder("translate"), "en-ar.txt").toPath(), "hello\tمرحبا\n".getBytes(StandardCharsets.UTF_8));
        PrefsUtils.putString("TRANSLATE_PROVIDER_ORDER", "custom");
        PrefsUtils.putString("TRANSLATE_HOST", "translate.example");
        start(new EditorInfo());
        // One tap moves from the starting Arabic keyboard to the one named english.
        tap(KeyboardProvider.KEYCODE_LANGUAGE);
        idle();
        assertEquals("english", ime.getKeyboardView().getKeyboard().getKeyboardName());
        ime.getCandidateView().findViewById(R.id.transliterate).performClick();
        idle();
        type("hello");
        try (StandInServer server = new StandInServer(data.getRoot())) {
            panel(R.id.translate_right_confirm).performClick();
            assertTrue(StandInServer.awaitOnMainLooper(() -> field.getText().length() > 0 ? true : null));
        }
        // Same flow in the other direction, so the pair follows the current keyboard.
        assertEquals("مرحبا ", field.getText().toString());
    }

    /** Opens the translate panel on the English keyboard and picks Franco as its source. */
    private void chooseFrancoOnTheEnglishKeyboard() throws Exception {
        PrefsUtils.putBoolean("QFT9_GUIDE", true);
        start(new EditorInfo());
        tap(KeyboardProvider.KEYCODE_LANGUAGE);
        ime.getCandidateView().findViewById(R.id.transliterate).performClick();
        idle();
        panel(R.id.source_language).performClick();
        idle();
        ArrayList<View> franco = new ArrayList<>();
        // Collects the views of the newest dialog whose text matches the Franco label; get(0)
        // fails the test if none matched.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(franco, ime.getString(R.string.translate_franco), View.FIND_VIEWS_WITH_TEXT);
        franco.get(0).performClick();
        idle();
    }

    @Test
    public void francoSourceTypesIntoTheFieldAndThePanelListsTheWord() throws Exception {
        chooseFrancoOnTheEnglishKeyboard();
        type("salam");
        // With Franco as source the letters reach the field directly, unlike the Arabic-to-English
        // flow.
        assertEquals("salam", field.getText().toString());
        save("panel_translate_franco");
        RecyclerView offers = (RecyclerView) panel(R.id.transliterate_recycler);
        // The first offer is the Arabic-script form; clicking it replaces "salam" in the field and
        // adds a space.
        assertEquals("سلام", ((TextView) offers.getChildAt(0).findViewById(R.id.item_transliterate_tv)).getText().toString());
        offers.getChildAt(0).performClick();
        idle();
        assertEquals("سلام ", field.getText().toString());
    }

    @Test
    public void francoChosenOnTheEnglishKeyboardIsKeptAfterTheLanguageKeyGoesRound() throws Exception {
        chooseFrancoOnTheEnglishKeyboard();
        // After two taps of the language key Franco must still be the source, so "salam" again
        // reaches the field as typed.
        tap(KeyboardProvider.KEYCODE_LANGUAGE);
        idle();
        tap(KeyboardProvider.KEYCODE_LANGUAGE);
        idle();
        type("salam");
        assertEquals("salam", field.getText().toString());
    }

    @Test
    public void fontHelperFromTheMiniSettingsStylesTheTypedText() throws Exception {
        start(new EditorInfo());
        // Taps the custom_font item of the mini settings, which shows the font helper panel.
        MiniSettingPanelsTest.tapItem(ime, R.string.custom_font);
        FontHelperView helper = (FontHelperView) panel(R.id.font_helper);
        assertTrue(helper.isShown());
        // Switches to English so "hi" can be typed.
        tap(KeyboardProvider.KEYCODE_LANGUAGE);
        type("hi");
        save("panel_font_helper");
        // The helper's second child scrolls a row holding one view per style.
        LinearLayout styles = (LinearLayout) ((HorizontalScrollView) helper.getChildAt(1)).getChildAt(0);
        // After the click the field holds only the styled preview text, not the plain letters.
        assertEquals("\uD835\uDC21\uD835\uDC22", ((TextView) styles.getChildAt(0)).getText().toString());
        styles.getChildAt(0).performClick();
        idle();
        assertEquals("\uD835\uDC21\uD835\uDC22", field.getText().toString());
    }

    @Test
    public void quickToolTabsOpenTheQuickTextPages() throws Exception {
        start(new EditorInfo());
        // Opens the tool strip directly rather than through a key.
        ime.openQuickTool();
        idle();
        ViewGroup tools = (ViewGroup) panel(R.id.tools);
        assertEquals(View.VISIBLE, tools.getVisibility());
        tools.getChildAt(0).performClick(); // the clipboard first, as in the panel's own tab row
        idle();
        QuickLayout quick = ime.getQuickTextLayout();
        // The first tab shows the paste page; the second switches away from it.
        assertTrue(quick.isPastePage());
        assertTrue(tools.getChildAt(0).isSelected());
        tools.getChildAt(1).performClick();
        idle();
        assertFalse(quick.isPastePage());
        // the selected tab is marked: its top edge is drawn, the other's is not
        assertNotEquals(0, topPixel(tools.getChildAt(1)));
        assertEquals(0, topPixel(tools.getChildAt(0)));
        save("panel_quick_tool");
    }

    /**
     * Draws the view into a bitmap of its own size and reads the pixel two rows down at the middle
     * column; 0 is fully transparent, so an unmarked tab gives 0. A view 200 wide is sampled at x
     * 100. The view must already be laid out, since a zero size makes createBitmap throw.
     */
    private static int topPixel(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, 2);
    }

    @Test
    public void emojiSearchFindsEmojiByWordAndAPickIsCommitted() throws Exception {
        start(new EditorInfo());
        // the expression board's search tab
        EventBus.getDefault().post(new EmojiSearchEvent(true));
        idle();
        // English, so the search letters exist as keys.
        tap(KeyboardProvider.KEYCODE_LANGUAGE);
        ViewGroup search = (ViewGroup) panel(R.id.emoji_search_candidate);
        assertEquals(View.VISIBLE, search.getVisibility());
        type("zzz");
        // The results row is the first child of the search panel's second child.
        ViewGroup results = (ViewGroup) ((ViewGroup) search.getChildAt(1)).getChildAt(0);
        // With no match for "zzz", the first item is the empty-search text.
        assertEquals(ime.getString(R.string.search_empty_text), ((TextView) results.getChildAt(0)).getText().toString());
        // Three deletes clear "zzz" from the search box before the real query.
        for (int i = 0; i < 3; i++) {
            tap(KeyboardProvider.KEYCODE_DELETE);
        }
        type("party");
        save("panel_emoji_search");
        TextView first = (TextView) results.getChildAt(0);
        assertEquals("🎉", first.getText().toString());
        // Search typing never reaches the field; only a picked emoji does.
        assertEquals("", field.getText().toString());
        first.performClick();
        idle();
        assertEquals("🎉", field.getText().toString());
    }

    @Test
    public void emojiBoardCombineButtonOpensAndClosesTheBarThatCombinesTwoEmoji() throws Exception {
        start(new EditorInfo());
        // Candidate-bar emoji button, then the to_emoji tab, then the combine button.
        ime.getCandidateView().findViewById(R.id.emoji).performClick();
        idle();
        panel(R.id.to_emoji).performClick();
        idle();
        View button = panel(R.id.emojis_tab_combine);
        button.performClick();
        idle();
        ViewGroup combine = (ViewGroup) panel(R.id.emoji_combine_candidate);
        assertTrue(combine.isShown());
        // Searches the emoji page for the visible grid; its first two cells are picked.
        RecyclerView grid = emojiGrid(panel(R.id.emojicons));
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        save("panel_emoji_combine");
        int[] bar = new int[2];
        int[] board = new int[2];
        combine.getLocationInWindow(bar);
        grid.getLocationInWindow(board);
        // In window coordinates the bar's bottom must not pass the grid's top: a bar at y 600 with
        // height 40 needs the grid to start at 640 or lower.
        assertTrue(bar[1] + combine.getHeight() <= board[1]);
        String first = ((TextView) grid.getChildAt(0)).getText().toString();
        String second = ((TextView) grid.getChildAt(1)).getText().toString();
        // The bar shows both picks joined by a plus with two spaces each side, while the field
        // holds them with nothing between.
        assertEquals(first + "  +  " + second, ((TextView) combine.getChildAt(0)).getText().toString());
        assertEquals(first + second, field.getText().toString());
        // A second click on the same button hides the bar.
        button.performClick();
        idle();
        assertFalse(combine.isShown());
    }

    /** The emoji grid of the page shown. */
    private static RecyclerView emojiGrid(View view) {
        // Depth-first, the first shown RecyclerView with more than one child wins, so an empty or
        // one-cell list is passed over; null comes back if none is found, which makes the caller
        // fail.
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getChildCount() > 1) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = emojiGrid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void emailFieldShowsTheInputHelperAndATapTypesTheDomain() throws Exception {
        EditorInfo info = new EditorInfo();
        // An email address variation is what brings up the input helper.
        info.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        start(info);
        View helper = panel(R.id.input_helper_candidate);
        assertEquals(View.VISIBLE, helper.getVisibility());
        save("panel_input_helper");
        // The helper's first child is the suggestion row.
        RecyclerView row = (RecyclerView) ((ViewGroup) helper).getChildAt(0);
        TextView first = (TextView) row.getChildAt(0).findViewById(R.id.input_helper_text);
        String domain = first.getText().toString();
        // Tapping commits the domain as shown, with no trailing space, unlike the translate panel.
        assertTrue(domain.startsWith("@"));
        row.getChildAt(0).performClick();
        idle();
        assertEquals(domain, field.getText().toString());
    }
}
