package com.lorrelix.ime;

import android.content.Context;

import com.lorrelix.ime.view.TranslateCandidateView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The typing path while the English keyboard writes into the app's field from the translate panel
 * (Franco mode): the typed Franco word stays composing, and the Arabic words it spells are its
 * candidates, shown in the panel's list as well as in the bar. It runs only while the panel is
 * open; leaving it ends the typed word.
 */
public class Transliterator extends CandidateManager {
    /** Franco letters, two-letter ones first, and the Arabic letters each may stand for, the usual one first. */
    private static final String[][] LETTERS = {{"sh", "ش"}, {"kh", "خ"}, {"gh", "غ"}, {"th", "ثذ"}, {"dh", "ذض"},
            {"2", "ءأإئؤ"}, {"3", "ع"}, {"5", "خ"}, {"6", "ط"}, {"7", "ح"}, {"9", "قص"},
            {"a", "اأإآىة"}, {"e", "يىإ"}, {"i", "يىإ"}, {"o", "وأؤ"}, {"u", "وأؤ"}, {"b", "ب"}, {"c", "كس"},
            {"d", "دض"}, {"f", "ف"}, {"g", "جغ"}, {"h", "هحة"}, {"j", "ج"}, {"k", "كق"}, {"l", "ل"}, {"m", "م"},
            {"n", "ن"}, {"p", "ب"}, {"q", "ق"}, {"r", "ر"}, {"s", "سص"}, {"t", "تطة"}, {"v", "ف"}, {"w", "و"},
            {"y", "ي"}, {"z", "زظ"}};
    /** The words of the Arabic dictionary (assets/arabic.png, most frequent first), read once. */
    private static List<String> arabicWords;

    public Transliterator(LorrelixSoftKeyboard service, Context context) {
        super(service, context);
    }

    /** Franco writes some Arabic letters as digits (3 for ع, 7 for ح). */
    @Override
    protected boolean isWordLetter(char c) {
        return Character.isLetterOrDigit(c);
    }

    @Override
    public void refresh() {
        if (hasComposing()) {
            candidates.clear();
            for (String word : toArabic(getComposingText().toLowerCase(Locale.ROOT))) {
                candidates.add(new CandidateLabel(word, false));
            }
        }
        super.refresh();
        TranslateCandidateView panel = service.getTranslateCandidateView();
        if (panel != null) {
            List<String> texts = new ArrayList<>();
            for (Candidate candidate : candidates) {
                texts.add(candidate.getText());
            }
            panel.setCandidate(texts);
        }
    }

    /**
     * The dictionary's words that the Franco word spells (a vowel may be left unwritten), most
     * frequent first; with none, the word written letter by letter.
     */
    private List<String> toArabic(String franco) {
        StringBuilder spelling = new StringBuilder();
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < franco.length(); ) {
            String[] letter = {franco.substring(i, i + 1), franco.substring(i, i + 1)};
            for (String[] known : LETTERS) {
                if (franco.startsWith(known[0], i)) {
                    letter = known;
                    break;
                }
            }
            i += letter[0].length();
            spelling.append('[').append(letter[1]).append(']').append("aeiou".contains(letter[0]) ? "?" : "");
            plain.append(letter[1].charAt(0));
        }
        // a closing "an" is the tanwin, which the written word leaves out (shukran: شكرا)
        Pattern pattern = Pattern.compile(spelling + (franco.endsWith("an") ? "?" : ""));
        List<String> words = new ArrayList<>();
        for (String word : arabicWords()) {
            if (pattern.matcher(word).matches()) {
                words.add(word);
            }
        }
        if (words.isEmpty()) {
            words.add(plain.toString());
        }
        return words;
    }

    private List<String> arabicWords() {
        if (arabicWords == null) {
            arabicWords = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("arabic.png"), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    arabicWords.add(line.split("\t")[0]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return arabicWords;
    }

    /** The panel is shown again for the English keyboard: the engine takes its dictionary. */
    public void onResume() {
        onKeyboardChanged();
    }

    public void onPause() {
        finishComposing();
    }

    public void onWindowHidden() {
        finishComposing();
    }

    public void onFinishInputView() {
        finishComposing();
    }

    public void onTranslateClosed() {
        reset();
    }

    public void resetAll() {
        reset();
    }

    /** The word in front is committed, as a space would. */
    public void commitTopCandidate() {
        commitFirst("from_first");
    }
}
