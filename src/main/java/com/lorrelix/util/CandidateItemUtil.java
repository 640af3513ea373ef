/*
 * find matches EXPRESSION against the end of the text, normalizes the match and evaluates it with
 * Calculator. A CandidateItem pairs the normalized expression with its result; null means no
 * candidate.
 */
package com.lorrelix.util;

import com.lorrelix.softkeyboard.view.Calculator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a candidate in the text before the cursor: an arithmetic expression at its end (at least
 * one operator) is offered with its result.
 */
public class CandidateItemUtil {
    /**
     * Anchored at the end by $; numbers may hold dots and commas, spaces may surround operators
     * and one trailing = is allowed, e.g. "total 1,200 * 3 =" captures "1,200 * 3".
     */
    private static final Pattern EXPRESSION = Pattern.compile("([0-9.,]+(?:\\s*[-+×÷*/]\\s*[0-9.,]+)+)\\s*=?$");

    public static class CandidateItem {
        private final String text;
        private final String result;

        CandidateItem(String text, String result) {
            this.text = text;
            this.result = result;
        }

        public String getText() {
            return text;
        }

        public String getResult() {
            return result;
        }
    }

    public static CandidateItem find(String textBeforeCursor) {
        if (textBeforeCursor == null) {
            return null;
        }
        Matcher m = EXPRESSION.matcher(textBeforeCursor);
        if (!m.find()) {
            return null;
        }
        // Commas are dropped and * and / become × and ÷, so that example becomes "1200×3".
        String expression = m.group(1).replace(",", "").replace("*", "×").replace("/", "÷").replace(" ", "");
        Calculator.CalcResult result = Calculator.evaluate(expression);
        return result.success ? new CandidateItem(expression, result.message) : null;
    }
}
