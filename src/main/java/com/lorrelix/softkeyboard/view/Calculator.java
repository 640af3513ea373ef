/*
 * Evaluates and formats calculator expressions. evaluate splits the text with a regular expression
 * and computes in BigDecimal with an operand stack and an operator stack, adding a special percent
 * rule. It returns a CalcResult holding either the result text or a localized error, and it
 * reports failures to the event tracker. The other public helpers add thousands separators for
 * display or classify text.
 */
package com.lorrelix.softkeyboard.view;

import android.text.TextUtils;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.softkeyboard.sa.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Calculator {

    /**
     * Resolved once, when the class loads. It is shown for any malformed expression and is also
     * the message thrown for unknown operators.
     */
    private final static String errorMessage = DimenUtils.getString(R.string.calculate_express_error);

    public static class CalcResult{

        public CalcResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean success;
        public String message;
    }

    /**
     * Expects one number token; a single operator passes through unchanged. Only the part before
     * the first dot is grouped.
     */
    public static String formatThousands(String expression) {
        if(isOperator(expression)) {
            return expression;
        }
        boolean decimal = expression.contains(".");
        String decimalPart = "";
        String integerPart = "";
        if(decimal) {
            int dotIndex = expression.indexOf(".");
            decimalPart = expression.substring(dotIndex);
            integerPart = expression.substring(0, dotIndex);
        } else {
            integerPart = expression;
        }
        char[] chars = integerPart.toCharArray();
        int length = chars.length;
        // A comma goes before each index whose remainder by 3 equals rem. For 1234567, rem is 1,
        // so commas precede indexes 1 and 4, giving 1,234,567.
        int rem = length % 3;
        StringBuilder formatBuilder = new StringBuilder();

        for(int i = 0; i < length; i++) {
            if (i > 0 && i < length - 1 && i % 3 == rem) {
                formatBuilder.append(",");
            }
            formatBuilder.append(chars[i]);
        }
        formatBuilder.append(decimalPart);
        return formatBuilder.toString();
    }

    private static BigDecimal applyOperator(BigDecimal num1, BigDecimal num2, char operator) throws Exception {
        switch(operator) {
            case '+':
                return num1.add(num2);
            case '-':
                return num1.subtract(num2);
            case '×':
                return num1.multiply(num2);
            case '÷':
                // Twenty decimal places, rounded half up, keep 1÷3 from throwing; a zero divisor
                // still raises ArithmeticException.
                return num1.divide(num2, 20, BigDecimal.ROUND_HALF_UP);
            default:
                throw new Exception(errorMessage);
        }
    }

    public static CalcResult evaluate(String expression) {
        String errorMessage = "expression error";
        try {

            Stack<BigDecimal> numbers = new Stack<>();
            Stack<String> operators = new Stack<>();
            // The null sentinel has priority 0, so reductions stop above it and the final loop
            // ends on it.
            operators.push(null);

            // Matches either a number, with optional sign, decimals and exponent, or one operator.
            // The lookbehind reads a minus as a sign only when it does not follow a digit or %:
            // 5-3 gives 5, -, 3, while 5×-3 keeps -3 whole.
            Pattern p = Pattern.compile("(?<!(\\d|%))-?\\d+(\\.\\d+)?(E\\d+)?|[+\\-×÷%]");

            Matcher m = p.matcher(expression);
            StringBuilder tokensBuilder = new StringBuilder();
            List<String> tokens = new ArrayList<>();
            while (m.find()){
                String token = m.group();
                tokensBuilder.append(token);
                tokens.add(token);
            }
            for(int i = 0; i < tokens.size(); i++) {
                String token = tokens.get(i);
                if (token.matches("[+\\-×÷%]")) {
                    if("%".equals(token)) {
                        // Percent first turns the last number into a fraction, so 10 becomes 0.1;
                        // with an empty stack this throws.
                        BigDecimal num1 = numbers.pop();
                        numbers.push(applyOperator(num1, new BigDecimal(100), '÷'));
                        // If an operator is pending and the nearest operators on both sides are +
                        // or - or absent, the base is scaled instead. For 200+10%, 200 × (1 + 0.1)
                        // = 220, and the + is consumed.
                        if (operators.peek() != null && shouldMultiplyPercent(tokens, i)) {
                            BigDecimal num2 = numbers.pop();
                            BigDecimal num3 = numbers.pop();
                            String op = operators.pop();
                            numbers.push(applyOperator(num3, applyOperator(new BigDecimal(1), num2, op.charAt(0)), '×'));
                        }
                    } else {
                        // Reduces while the incoming operator binds no tighter than the top one,
                        // so equal priorities fold left to right: 8-2-1 gives 5, while 2+3×4 keeps
                        // + pending and gives 14.
                        while (operatorPriority(token) <= operatorPriority(operators.peek())) {
                            BigDecimal num1 = numbers.pop();
                            BigDecimal num2 = numbers.pop();
                            String op = operators.pop();
                            numbers.push(applyOperator(num2, num1, op.charAt(0)));
                        }
                        operators.push(token);
                    }
                } else {
                    numbers.push(new BigDecimal(token));
                }
            }
            // The tokens joined together must rebuild the whole input, so any character the
            // pattern skips, such as a comma or a space, fails the expression.
            if(!tokensBuilder.toString().equals(expression)) {
                new EventTracker(BaseApp.context).begin("On_Calculator_Key").put("error", "expression error").send();
                return new CalcResult(false, Calculator.errorMessage);
            }
            // Stacked operators rise strictly in priority above the sentinel, so applying them top
            // down respects precedence.
            while (operators.peek() != null) {
                BigDecimal result = numbers.pop();
                BigDecimal num1 = numbers.pop();
                String op = operators.pop();
                numbers.push(applyOperator(num1, result, op.charAt(0)));
            }
            BigDecimal result = numbers.pop();
            // Rounds to three decimals, half up, so 2÷3 becomes 0.667.
            result = result.stripTrailingZeros().setScale(3, BigDecimal.ROUND_HALF_UP);
            String resultString;
            // Counts the characters of the integer part, minus sign included. Past 10 characters
            // the double form is used, which can give 1.2345678901E10.
            if(String.valueOf(result.longValue()).length() > 10) {
                resultString = String.valueOf(result.doubleValue());
            } else {
                resultString = result.toPlainString();
            }
            if (resultString.contains("E") || resultString.indexOf(".") <= 0) {
                return new CalcResult(true, resultString);
            }
            // Removes the zeros padded by setScale, then a trailing dot, so 220.000 becomes 220
            // and 0.500 becomes 0.5.
            resultString = resultString.replaceAll("0+?$", "");
            resultString = resultString.replaceAll("[.]$", "");
            return new CalcResult(true, resultString);
        } catch (Exception e) {
            try {
                String message = e.getMessage();
                if(TextUtils.isEmpty(message)) {
                    // A failure without a message, such as a pop from an empty stack, is tracked
                    // under the local fallback text.
                    message = errorMessage;
                }
                new EventTracker(BaseApp.context).begin("On_Calculator_Key").put("error", message).send();
                if(e instanceof ArithmeticException) {
                    String errMessage = e.getMessage();
                    // Only an arithmetic failure whose message mentions zero gets the
                    // divide-by-zero text; every other failure gets the general error.
                    if(!TextUtils.isEmpty(errMessage) && errMessage.toLowerCase().contains("zero")){
                        return new CalcResult(false, DimenUtils.getString(R.string.calculate_divide_zero));
                    }
                }
            } catch (Exception e1) { }

            return new CalcResult(false, Calculator.errorMessage);
        }
    }

    /**
     * Percent never reaches this method, because evaluate handles % before any priority lookup.
     */
    private static int operatorPriority(String op) throws Exception {
        if (op == null)
            return 0;
        int priority;
        switch (op) {
            case "+":
            case "-":
                priority = 1;
                break;
            case "×":
            case "÷":
                priority = 2;
                break;
            default:
                throw new Exception(errorMessage);
        }
        return priority;
    }


    // Between + and - operators a percentage scales the preceding operand, e.g. 200+10% = 220
    private static boolean shouldMultiplyPercent(List<String> tokens, int index) {
        boolean preIsOperatorAddOrSubtract = true;
        boolean nextIsOperatorAddOrSubtract = true;

        for(int i = index + 1; i < tokens.size(); i++){
            String nextToken = tokens.get(i);
            if(nextToken.matches("[+\\-×÷%]")) {
                nextIsOperatorAddOrSubtract = nextToken.matches("[+\\-]");
                break;
            }
        }

        for(int i = index - 1; i >= 0; i--){
            String nextToken = tokens.get(i);
            if(nextToken.matches("[+\\-×÷%]")) {
                preIsOperatorAddOrSubtract = nextToken.matches("[+\\-]");
                break;
            }
        }

        return preIsOperatorAddOrSubtract && nextIsOperatorAddOrSubtract;
    }

    /**
     * Compares the count of digits, dots, commas and E against all other characters. A lone -5
     * counts as numeric even though the two counts tie.
     */
    static boolean isMostlyNumeric(CharSequence expression) {
        if(TextUtils.isEmpty(expression)) {
            return false;
        }
        int length = expression.length();
        int numbers = 0;
        int l = 0;

        while (--length >= 0) {
            char c = expression.charAt(length);
            if (Character.isDigit(expression.charAt(length)) || '.' == c || ',' == c || 'E' == c) {
                numbers++;
            } else {
                l++;
            }
        }

        if (numbers == 1 && l == 1 && '-' == expression.charAt(0)) {
            return true;
        } else {
            return numbers > l;
        }
    }

    public static boolean isOperator(String expression) {
        if(TextUtils.isEmpty(expression)) {
            return false;
        }
        if(expression.length() > 1) {
            return false;
        }
        char c = expression.charAt(0);
        return c == '+' || c == '-' || c == '×' || c == '÷' || c == '%';
    }

    /**
     * Keeps each operator as its own token and adds the text before it even when that text is
     * empty: -5 gives "", "-", "5".
     */
    public static List<String> splitTokens(String expression) {
        char[] chars = expression.toCharArray();
        List<String> tokens = new ArrayList<>();
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c != '+' && c != '-' && c != '×' && c != '÷' && c != '%'){
                builder.append(c);
                if(i == chars.length - 1) {
                    tokens.add(builder.toString());
                    builder.setLength(0);
                }
            } else {
                tokens.add(builder.toString());
                builder.setLength(0);
                tokens.add(String.valueOf(c));
            }
        }
        return tokens;
    }

    /**
     * Regroups every number for display: 1234.5+67 becomes 1,234.5+67.
     */
    public static String formatExpression(CharSequence expression) {
        if(TextUtils.isEmpty(expression)) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        List<String> tokens = splitTokens(expression.toString());
        for(String token:tokens) {
            result.append(formatThousands(token));
        }
        return result.toString();
    }
}
