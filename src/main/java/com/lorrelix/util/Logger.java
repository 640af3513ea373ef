/*
 * Wraps android.util.Log behind a single static enabled switch that starts off, so nothing is
 * logged until setEnabled(true) is called. Each level method drops the call when the tag or the
 * message is null or empty. logWithCaller builds a location string for its caller and for that
 * caller's caller from the current stack, then sends it through debug.
 */
package com.lorrelix.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    public static boolean enabled = false;

    public static void logWithCaller(String key) {
        if (enabled) {
            final StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
            // Index 3 is taken as the method that called logWithCaller, past the stack-trace call
            // and logWithCaller itself, and index 4 is taken as that method's caller.
            StackTraceElement traceElement = traceElements[3];
            final String callerClazzName = traceElement.getClassName();
            // Keeps only the simple class name after the last dot; e.g. com.example.Foo becomes
            // Foo, which gives a string such as onCreate(Foo.java:42).
            String result = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1, callerClazzName.length());
            result = traceElement.getMethodName() + "(" + result + ".java:" + traceElement.getLineNumber() + ")";

            StackTraceElement traceElement2 = traceElements[4];
            String clazz = traceElement2.getClassName();
            String result2 = clazz.substring(clazz.lastIndexOf(".") + 1, clazz.length());
            result2 = "  from:" + traceElement2.getMethodName() + "(" + result2 + ".java:" + traceElement2.getLineNumber() + ")";
            result += result2;

            debug(key, result);
        }
    }

    public static void debug(String key, String msg) {
        // Checked together with the enabled flag, so an empty tag or message never reaches Log.
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(key) && enabled) {
            Log.d(key, msg);
        }
    }

    public static void error(String key, String msg) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(msg) && enabled) {
            Log.e(key, msg);
        }
    }

    public static void errorWithException(String key, String msg, Throwable throwable) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(msg) && enabled) {
            Log.e(key, msg, throwable);
        }
    }

    public static void info(String key, String msg) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(msg) && enabled) {
            Log.i(key, msg);
        }
    }

    public static void setEnabled(boolean status) {
        enabled = status;
    }

    public static void verbose(String key, String msg) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(msg) && enabled) {
            Log.v(key, msg);
        }
    }

    public static void warn(String key, String msg) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(msg) && enabled) {
            Log.w(key, msg);
        }
    }
}
