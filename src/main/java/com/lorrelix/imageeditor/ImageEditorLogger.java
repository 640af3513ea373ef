/*
 * Reports user actions in the image editor as analytics events. Each method builds a new
 * EventTracker from the given context, sets the category, adds one or more parameters and reports
 * at once, so no state is kept between calls. Some methods return early on a null context or an
 * empty argument. logTextStyle is the only one that turns its inputs into readable strings before
 * reporting.
 */
package com.lorrelix.imageeditor;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.lorrelix.baselibrary.utils.EventTracker;

public class ImageEditorLogger {
    /**
     * Every method uses this category except logTextStyle, which reports under DETAIL_CATEGORY.
     */
    public static final String CATEGORY = "ImageEditor";
    public static final String DETAIL_CATEGORY = "ImageEditor_Detail";

    public static void logAddText(Context context) {
        EventTracker eventTracker = new EventTracker(context);
        eventTracker.setEvent(CATEGORY)
                .addParam("action", "addText")
                .report();
    }

    public static void logAddTextOther(Context context) {
        EventTracker eventTracker = new EventTracker(context);
        eventTracker.setEvent(CATEGORY)
                .addParam("action", "addTextOther")
                .report();
    }

    public static void logTextBackground(Context context) {
        // With a null context nothing is reported; logRemoveText has the same check, and the other
        // methods pass the context on unchecked.
        if (context == null) return;
        EventTracker eventTracker = new EventTracker(context);
        eventTracker.setEvent(CATEGORY)
                .addParam("action", "textBackground")
                .report();
    }

    public static void logCrop(Context context) {
        EventTracker crop = new EventTracker(context);
        crop.setEvent(CATEGORY)
                .addParam("action", "crop")
                .report();
    }

    public static void logDuring(Context context, String during) {
        // A null or empty value reports nothing, and logPictureName does the same for its name.
        if (TextUtils.isEmpty(during)) return;
        EventTracker eventTracker = new EventTracker(context);
        eventTracker.setEvent(CATEGORY)
                .addParam("during", during)
                .report();
    }

    public static void logOpen(Context context, String uid) {
        EventTracker eventTracker = new EventTracker(context);
        // The uid is passed as given, with no check for null or empty.
        eventTracker.setEvent(CATEGORY)
                .addParam("open", uid)
                .report();
    }

    public static void logPictureName(Context context, String name) {
        if (TextUtils.isEmpty(name)) return;
        EventTracker eventTracker = new EventTracker(context);
        eventTracker.setEvent(CATEGORY)
                .addParam("pictureName", name)
                .report();
    }

    public static void logDialog(Context context, String source) {
        EventTracker eventTracker = new EventTracker(context);
        eventTracker.setEvent(CATEGORY)
                .addParam("dialog", source)
                .report();
    }

    public static void logQuote(Context context) {
        EventTracker eventTracker = new EventTracker(context);
        eventTracker.setEvent(CATEGORY)
                .addParam("action", "quote")
                .report();
    }

    public static void logReChoose(Context context) {
        EventTracker eventTracker = new EventTracker(context);
        eventTracker.setEvent(CATEGORY)
                .addParam("action", "reChoose")
                .report();
    }

    public static void logRemoveText(Context context) {
        if (context == null) return;
        EventTracker eventTracker = new EventTracker(context);
        eventTracker.setEvent(CATEGORY)
                .addParam("action", "removeText")
                .report();

    }

    public static void logQuoteItem(Context context, String name) {
        EventTracker eventTracker = new EventTracker(context);
        eventTracker.setEvent(CATEGORY)
                .addParam("quote", name)
                .report();
    }

    public static void logSave(Context context) {
        EventTracker eventTracker = new EventTracker(context);
        eventTracker.setEvent(CATEGORY)
                .addParam("action", "save")
                .report();
    }

    public static void logGenerateResult(Context context, String result) {
        EventTracker eventTracker = new EventTracker(context);
        eventTracker.setEvent(CATEGORY)
                .addParam("generateResult", result)
                .report();
    }

    public static void logSend(Context context, String result) {
        // The result only decides whether an event is reported, because the parameter value is the
        // fixed string send.
        if (TextUtils.isEmpty(result)) return;
        EventTracker eventTracker = new EventTracker(context);
        eventTracker.setEvent(CATEGORY)
                .addParam("send", "send")
                .report();

    }

    public static void logShare(Context context) {
        EventTracker eventTracker = new EventTracker(context);
        eventTracker.setEvent(CATEGORY)
                .addParam("action", "share")
                .report();

    }

    public static void logTab(Context context) {
        EventTracker eventTracker = new EventTracker(context);
        eventTracker.setEvent(CATEGORY)
                .addParam("tab", "ImageEditorTab")
                .report();
    }

    /**
     * Reports one detail event that describes a text item's font, alignment, text, length and
     * colors.
     */
    public static void logTextStyle(Context context, String font, int gravity, int textBackground, int textColor, String text) {
        String gravityStr = "center";
        // Gravity is matched exactly, so any other value, including a combined flag such as LEFT
        // with CENTER_VERTICAL, is reported as center.
        if (gravity == Gravity.LEFT) {
            gravityStr = "left";
        } else if (gravity == Gravity.RIGHT) {
            gravityStr = "right";
        }
        int length = 0;
        // Null or empty text is reported as empty with length 0.
        if (TextUtils.isEmpty(text)) {
            text = "empty";
        } else {
            length = text.length();
            // Text of 63 or 64 characters stays whole, while 65 or more is cut to its first 62
            // characters. Length keeps the original count, so 100 characters report 62 characters
            // of text and a length of 100.
            if (text.length() > 64) {
                text = text.substring(0, 62);
            }
        }

        String textColorStr;
        String textBackgroundStr;
        try {
            // The mask drops the alpha byte, so 0xFF336699 becomes #336699 and a fully transparent
            // color prints the same as an opaque one.
            textColorStr = String.format("#%06X", (0xFFFFFF & textColor));
            textBackgroundStr = String.format("#%06X", (0xFFFFFF & textBackground));
        } catch (Exception e) {
            // If formatting fails, both colors fall back to their raw decimal int values.
            textColorStr = "" + textColor;
            textBackgroundStr = "" + textBackground;
        }

        EventTracker eventTracker = new EventTracker(context);
        eventTracker.setEvent(DETAIL_CATEGORY)
                .addParam("fontName", font)
                .addParam("gravity", gravityStr)
                .addParam("text", text)
                .addParam("length", length + "")
                .addParam("textColor", textColorStr)
                .addParam("textBackground", textBackgroundStr)
                .report();

    }

}
