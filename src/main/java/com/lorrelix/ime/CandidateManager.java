package com.lorrelix.ime;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.lantarex.ime.Engine;
import com.lantarex.ime.exotic.dict.ExoticDictManager;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.softkeyboard.SoftKeyboard2;
import com.lorrelix.view.candidate.CustomCandidateView;

import java.util.ArrayList;
import java.util.List;

/**
 * The typing path of the input method: letters go to the word engine and stay composing in the
 * field while the engine's words show in the candidate bar; a picked word is committed and learnt,
 * and the words that usually follow it are offered next. Other keys end the word and are typed.
 */
public class CandidateManager {
    /** Candidates from the word engine: suggestions for the typed word, or the words after a committed one. */
    public static final int TYPE_WORDS = 1;

    protected final LorrelixSoftKeyboard service;
    protected final Context context;
    protected final List<CandidateLabel> candidates = new ArrayList<>();
    private final StringBuilder composing = new StringBuilder();
    private Engine engine;
    /** The dictionary the engine was prepared with. */
    private String dictionary;
    /** The field takes word suggestions (not a password or number field). */
    private boolean enabled = true;
    private int category;
    private int selected;
    private String searchSource = "";

    public CandidateManager(LorrelixSoftKeyboard service, Context context) {
        this.service = service;
        this.context = context;
    }

    public static boolean hasCandidates(Context context, CandidateManager manager) {
        return manager != null && manager.hasCandidates();
    }

    /** Nothing typed and nothing offered. */
    public static boolean isEmptyCandidate(Context context, CandidateManager manager) {
        return manager == null || !manager.hasCandidates() && !manager.hasComposing();
    }

    /** The connection keys go to: a search box of the keyboard when it has one, else the field's. */
    protected InputConnection connection() {
        return service.getCurrentConnection();
    }

    public void onKey(int primaryCode, KeyboardProvider.KeyboardKey key, int multiTapIndex, int[] nearByKeyCodes, boolean fromUI) {
        KeyboardSwitcher switcher = service.getKeyboardSwitcher();
        if (switcher != null && switcher.onKey(primaryCode)) {
            return;
        }
        if (primaryCode == KeyboardProvider.KEYCODE_DELETE) {
            delete();
            return;
        }
        if (primaryCode == 10) {
            onEnter();
            return;
        }
        if (primaryCode < 0) {
            return;
        }
        char c = (char) primaryCode;
        if (engine != null && enabled && isWordLetter(c)) {
            composing.append(c);
            int count = engine.processKeys(new char[]{c}, new short[]{0}, false);
            InputConnection ic = connection();
            if (ic != null) {
                ic.setComposingText(composing, 1);
            }
            if (service.isFontHelperShown()) {
                service.getFontHelperView2().setComposingText(composing.toString());
            }
            selected = 0;
            showResults(count);
            return;
        }
        int count = commitComposing();
        InputConnection ic = connection();
        if (ic != null) {
            ic.commitText(String.valueOf(c), 1);
        }
        // after a space come the words that follow the one just typed
        showResults(c == ' ' ? count : 0);
    }

    /** A character that goes into the typed word. */
    protected boolean isWordLetter(char c) {
        return Character.isLetter(c);
    }

    private void delete() {
        InputConnection ic = connection();
        if (ic == null) {
            return;
        }
        if (composing.length() > 0) {
            composing.setLength(composing.length() - 1);
            ic.setComposingText(composing, 1);
            if (composing.length() == 0) {
                reset();
            } else {
                showResults(engine.processKeys(new char[]{'\b'}, new short[]{0}, false));
            }
            return;
        }
        showResults(0);
        CharSequence selection = ic.getSelectedText(0);
        if (!TextUtils.isEmpty(selection)) {
            ic.commitText("", 1);
        } else {
            CharSequence before = ic.getTextBeforeCursor(2, 0);
            boolean pair = before != null && before.length() == 2 && Character.isSurrogatePair(before.charAt(0), before.charAt(1));
            ic.deleteSurroundingText(pair ? 2 : 1, 0);
        }
    }

    /** Enter ends the word, then runs the field's action, or types a new line where it has none. */
    public void onEnter() {
        finishComposing();
        EditorInfo info = service.getCurrentInputEditorInfo();
        int action = info == null ? EditorInfo.IME_ACTION_NONE : info.imeOptions & EditorInfo.IME_MASK_ACTION;
        InputConnection ic = connection();
        if (ic == null) {
            return;
        }
        if (action > EditorInfo.IME_ACTION_NONE && (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
            ic.performEditorAction(action);
        } else {
            ic.commitText("\n", 1);
        }
    }

    /** A key with its own text: the word ends and the text is typed. */
    public void onText(KeyboardProvider.KeyboardKey key, CharSequence text) {
        finishComposing();
        InputConnection ic = connection();
        if (ic != null && text != null) {
            ic.commitText(text, 1);
        }
    }

    /**
     * Commits a candidate with a space after it, in place of the typed word, and offers the words
     * that follow it. Without a source the candidate was typed as a key already and is only
     * recorded as picked.
     */
    public void pickCandidate(String text, int index, String from) {
        if (TextUtils.isEmpty(from)) {
            reset();
            return;
        }
        InputConnection ic = connection();
        if (ic != null) {
            ic.commitText(text + " ", 1);
        }
        composing.setLength(0);
        selected = 0;
        showResults(learn(text));
    }

    /** A glide over these keys: the engine's first word along them is typed as if picked. */
    public void onSlide(char[] keys) {
        finishComposing();
        // the engine counts glide results in its candidate modes 3 and 4
        if (engine != null && enabled && engine.slideProcess(new String(keys), keys, new short[keys.length], 3) > 0) {
            pickCandidate(engine.getResult(0), 0, "slide");
        }
    }

    public void selectSuggestion(String text, int position, String from) {
        pickCandidate(text, position, from);
    }

    public void commitFirst(String from) {
        if (!candidates.isEmpty()) {
            pickCandidate(candidates.get(0).getText(), 0, from);
        }
    }

    /** The typed word is committed as it is. */
    public void commitDefault(String from) {
        finishComposing();
    }

    /** Ends the typed word as it stands in the field; the engine learns it. */
    public void finishComposing() {
        commitComposing();
        showResults(0);
    }

    /** Commits the typed word and returns how many words the engine has to follow it. */
    private int commitComposing() {
        String word = composing.toString();
        composing.setLength(0);
        InputConnection ic = connection();
        if (ic != null) {
            ic.finishComposingText();
        }
        return word.isEmpty() ? 0 : learn(word);
    }

    /** The engine learns the word; the words to follow it are counted only while prediction is on. */
    private int learn(String word) {
        if (engine == null) {
            return 0;
        }
        engine.reset();
        int count = engine.addHistoryWord(word);
        return PrefsUtils.getBoolean("IS_AR_PREDICT_OPEN", true) ? count : 0;
    }

    /** Drops the typed word from the engine and the bar; the field keeps its text. */
    public void reset() {
        composing.setLength(0);
        InputConnection ic = connection();
        if (ic != null) {
            ic.finishComposingText();
        }
        if (engine != null) {
            engine.reset();
        }
        showResults(0);
    }

    public void clear() {
        finishComposing();
    }

    public void clearCandidates() {
        finishComposing();
    }

    public void clearSuggestions() {
        finishComposing();
    }

    public void handleSymbolKey() {
        finishComposing();
    }

    /** The user no longer wants a learnt word: the engine forgets it and the bar drops it. */
    public void deleteSuggestion(int position, int type) {
        if (position < 0 || position >= candidates.size()) {
            return;
        }
        if (engine != null) {
            engine.deleteUserWord(candidates.get(position).getText());
        }
        candidates.remove(position);
        refresh();
    }

    private void showResults(int count) {
        candidates.clear();
        for (int i = 0; i < count; i++) {
            CandidateLabel label = new CandidateLabel(engine.getResult(i), engine.getResultCorrectedFlag(i) == 1);
            label.emoji = engine.isNthResultEmoji(i);
            candidates.add(label);
        }
        category = candidates.isEmpty() ? 0 : TYPE_WORDS;
        refresh();
    }

    /** Shows the candidates in the bar again (the menu when there are none). */
    public void refresh() {
        CustomCandidateView view = service.getCandidateView();
        if (view != null) {
            view.setCandidates(candidates, selected, false, false);
        }
    }

    public void moveNext() {
        if (!candidates.isEmpty()) {
            setSelection((selected + 1) % candidates.size(), true);
        }
    }

    public void pageDown() {
        CustomCandidateView view = service.getCandidateView();
        if (view != null) {
            view.pageDown();
        }
    }

    public void setSelection(int index, boolean scroll) {
        selected = index;
        CustomCandidateView view = service.getCandidateView();
        if (view != null && !candidates.isEmpty()) {
            view.setSelection(index);
        }
    }

    public void selectCandidate(int index, boolean scroll) {
        setSelection(index, scroll);
    }

    /** The kind of candidates shown; unless kept, what was typed and offered is dropped. */
    public void setCategory(int category, boolean keep) {
        if (!keep) {
            reset();
        }
        this.category = category;
    }

    public void setState(int category, boolean keep) {
        setCategory(category, keep);
    }

    public void resetState(int category, boolean keep) {
        setCategory(category, keep);
    }

    public void resetMode(int category, boolean keep) {
        setCategory(category, keep);
    }

    public void updateSuggestions(int category, boolean keep) {
        setCategory(category, keep);
        refresh();
    }

    public void refreshSuggestions(int category, boolean keep) {
        updateSuggestions(category, keep);
    }

    /** The engine is prepared with the dictionary of the keyboard shown; symbol and number keyboards keep the last one. */
    public void onKeyboardChanged() {
        finishComposing();
        KeyboardSwitcher switcher = service.getKeyboardSwitcher();
        SoftKeyboard2 keyboard = switcher == null ? null : switcher.getCurrentKeyboard();
        KeyboardConfig config = keyboard == null ? null : keyboard.getConfig();
        if (config == null || config.isAlwaysEnabled()) {
            return;
        }
        String dict = config.getDictionary() != null ? config.getDictionary() : config.getKeyboardName();
        if (!dict.equals(dictionary)) {
            ExoticDictManager.getInstance().save();
            dictionary = dict;
            engine = Engine.getInstance(dict);
            engine.prepareForKeyboard(context, config);
            engine.resetBusyFlagAsync();
            ExoticDictManager.getInstance().setEngine(engine);
        }
    }

    /** Slides are read as single characters, except on keyboards whose keys type several (engine type 2). */
    public boolean isCharSlideMode() {
        KeyboardSwitcher switcher = service.getKeyboardSwitcher();
        SoftKeyboard2 keyboard = switcher == null ? null : switcher.getCurrentKeyboard();
        return keyboard == null || keyboard.getEngineType() != 2;
    }

    /** Password and non-text fields get no word suggestions. */
    public void onStartInput(EditorInfo info, boolean restarting) {
        int variation = info == null ? 0 : info.inputType & InputType.TYPE_MASK_VARIATION;
        enabled = info != null && (info.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && variation != InputType.TYPE_TEXT_VARIATION_PASSWORD
                && variation != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                && variation != InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
        if (!restarting) {
            composing.setLength(0);
            candidates.clear();
        }
    }

    public void onStartInputView(EditorInfo info, boolean restarting) {
        refresh();
    }

    /** The field is left: the typed word stays in it and the learnt words are saved. */
    public void onFinishInput() {
        finishComposing();
        ExoticDictManager.getInstance().save();
    }

    public void toggleShift() {
        KeyboardView view = service.getKeyboardView();
        if (view != null && view.getKeyboard() != null) {
            view.setShifted(view.getKeyboard().getShiftState() == 0);
        }
    }

    /** Typing goes to a search box of the keyboard rather than to the field. */
    public boolean isSearching() {
        return service.getCurrentConnection() != service.getCurrentInputConnection();
    }

    public void setSearchSource(String source) {
        searchSource = source;
    }

    /** Puts text in place of the whole text of the search box. */
    public void setSearchText(String text) {
        InputConnection ic = connection();
        if (ic == null) {
            return;
        }
        CharSequence before = ic.getTextBeforeCursor(1000, 0);
        CharSequence after = ic.getTextAfterCursor(1000, 0);
        ic.deleteSurroundingText(before == null ? 0 : before.length(), after == null ? 0 : after.length());
        ic.commitText(text, 1);
    }

    public boolean isActive() {
        return category == TYPE_WORDS && !candidates.isEmpty();
    }

    public int getCandidateType() {
        return category;
    }

    /** Suggestions for a typed word, rather than words to follow a committed one. */
    public boolean isSuggestionMode() {
        return composing.length() > 0;
    }

    public String getInputWord() {
        return composing.toString();
    }

    public String getComposingText() {
        return composing.toString();
    }

    public boolean hasComposing() {
        return composing.length() > 0;
    }

    /** The code of the typed letter at a position, -1 past the end. */
    public int getCode(int index) {
        return index < composing.length() ? composing.charAt(index) : -1;
    }

    public Candidate getCandidate(int index) {
        return index >= 0 && index < candidates.size() ? candidates.get(index) : null;
    }

    public boolean isCorrection(int index) {
        Candidate candidate = getCandidate(index);
        return candidate != null && candidate.correction;
    }

    /** Where a candidate comes from: the search box's source while searching, else emoji or word. */
    public String getSource(int index) {
        Candidate candidate = getCandidate(index);
        if (isSearching()) {
            return searchSource;
        }
        return candidate != null && candidate.emoji ? "emoji" : "word";
    }

    public List<Candidate> getCandidates() {
        return new ArrayList<>(candidates);
    }

    public boolean hasCandidates() {
        return !candidates.isEmpty();
    }

    public int getCount() {
        return candidates.size();
    }

    public boolean isEmojiCandidate() {
        return getCandidatePosition() >= 0;
    }

    /** The position of the emoji among the candidates, -1 with none. */
    public int getCandidatePosition() {
        for (int i = 0; i < candidates.size(); i++) {
            if (candidates.get(i).emoji) {
                return i;
            }
        }
        return -1;
    }

    public boolean isBusy() {
        return engine != null && engine.isBusy();
    }
}
