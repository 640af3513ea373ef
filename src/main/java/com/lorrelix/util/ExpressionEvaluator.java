package com.lorrelix.util;

/** The result of a calculator expression shown as candidates: the value and the expression. */
public class ExpressionEvaluator {
    public static class Result {
        public final String expression;
        public final String value;
        private final String extra;

        public Result(String expression, String value, String extra) {
            this.expression = expression;
            this.value = value;
            this.extra = extra;
        }

        public String getExtra() {
            return extra;
        }

        @Override
        public String toString() {
            return expression + "=" + value;
        }
    }
}
