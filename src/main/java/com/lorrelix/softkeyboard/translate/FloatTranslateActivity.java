/*
 * Shows a text and its translation in a window that can be started from any context. onCreate
 * builds three stacked lines and sends the request on the io scheduler with a 10-second timeout.
 * It then puts the parsed translation, or a failure message, into the middle line on the main
 * thread. The last created instance is held weakly so that finishShown can close it from outside,
 * and onDestroy disposes the pending request.
 */
package com.lorrelix.softkeyboard.translate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.api.ApiClient;
import com.lorrelix.softkeyboard.sa.R;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A small window over the current app that shows a text and its translation into the device's
 * language. It asks the translate host (TranslateManager) in the background.
 */
public class FloatTranslateActivity extends Activity {
    private static final String EXTRA_TEXT = "text";
    /**
     * Weak so a finished window can still be collected; finishShown does nothing when it is empty.
     */
    private static WeakReference<Activity> shown = new WeakReference<>(null);
    private Disposable request;

    public static void start(Context context, String text) {
        Intent intent = new Intent(context, FloatTranslateActivity.class);
        intent.putExtra(EXTRA_TEXT, text);
        // Needed because the caller may pass a non-Activity context, such as the application
        // context that TranslateHelper keeps.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static void finishShown() {
        Activity activity = shown.get();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shown = new WeakReference<>(this);
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        TextView source = new TextView(this);
        source.setText(text);
        TextView result = new TextView(this);
        result.setId(R.id.float_translate_result);
        result.setText(R.string.float_translate_loading);
        result.setPadding(0, 24, 0, 24);
        TextView close = new TextView(this);
        close.setText(R.string.ar_layout_close_text);
        close.setOnClickListener(v -> finish());
        root.addView(source);
        root.addView(result);
        root.addView(close);
        setContentView(root);
        // An empty or missing text leaves the loading message and sends no request.
        if (!TextUtils.isEmpty(text)) {
            request = ApiClient.getApiService().requestText(url(text))
                    .map(TranslateManager::parseTranslation)
                    .subscribeOn(Schedulers.io())
                    .timeout(10, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result::setText, e -> result.setText(R.string.float_translate_failed));
        }
    }

    private static String url(String text) {
        String host = TranslateManager.getInstance().getHost();
        // An empty host falls back to translate.google.com. The source is auto-detected and the
        // target is the device language, so on a French device the text "hi" gives tl=fr, then the
        // token for "hi", then q=hi.
        return "https://" + (TextUtils.isEmpty(host) ? "translate.google.com" : host) + "/translate_a/single"
                + "?client=gtx&dt=t&sl=auto&tl=" + Locale.getDefault().getLanguage()
                + "&tk=" + TranslateManager.getInstance().generateToken(text) + "&q=" + Uri.encode(text);
    }

    @Override
    protected void onDestroy() {
        // Null when no request was made; disposing stops a late result from being set on a
        // destroyed window.
        if (request != null) {
            request.dispose();
        }
        super.onDestroy();
    }
}
