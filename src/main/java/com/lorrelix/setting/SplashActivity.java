/*
 * Shows a downloaded splash image before MainActivity, or goes straight to MainActivity when there
 * is none to show. The image is shown only if files/splash/splash.png exists and the stored
 * IME_SPLASH_CODE is above 1. In that case a three-second countdown is built, started in onResume,
 * relabels the skip button every second and opens MainActivity when it ends. Taps on the top or
 * bottom area open a stored link or app-store page, and a tap on the skip button opens
 * MainActivity at once. Each tap and each display is sent as a Splash event, and any pause cancels
 * the countdown and finishes the screen.
 */
package com.lorrelix.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lorrelix.MainActivity;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.imagelibrary.ImageLoader;
import com.lorrelix.softkeyboard.sa.R;

import java.io.File;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private View topArea, bottomArea;
    private ImageView splashImage;
    private ImageView adIdentify;
    private CountDownTimer skipTimer;
    private TextView enterButton;

    /**
     * skipTimer stays null when no splash was shown, because createTimer never ran.
     */
    private void cancelTimer() {
        if (skipTimer != null) {
            skipTimer.cancel();
        }
    }

    private void openSplashTarget(boolean isTop) {
        String url = PrefsUtils.getString(BaseApp.context, isTop ?
                "SPLASH_TOP_URL" :
                "SPLASH_BOTTOM_URL", "");
        String apk = PrefsUtils.getString(BaseApp.context, isTop ?
                "SPLASH_TOP_APK" :
                "SPLASH_BOTTOM_APK", "");
        String type = "url";
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(url)) {
            intent.setData(Uri.parse(url));
        } else if (!TextUtils.isEmpty(apk)) {
            intent.setData(Uri.parse("market://details?id=" + apk));
            type = "apk";
        } else {
            intent = null;
        }
        // The event is sent before it is known whether anything can open the intent, so a click is
        // counted even when nothing opens.
        new EventTracker(SplashActivity.this).category("Splash")
                .put("click", isTop ? "top" : "bottom")
                .put("type", type)
                .put("splashId", "" + PrefsUtils.getInt(BaseApp.context, "IME_SPLASH_CODE", 1))
                .send();
        if (intent != null) {
            // resolveActivity returns null when no installed app handles the intent; the splash
            // and its countdown then carry on.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                cancelTimer();
                finish();
            }
        }
    }

    private void createTimer() {
        // Runs for 3000 ms in total and ticks about once every 1000 ms.
        skipTimer = new CountDownTimer(3000, 1000) {

            @Override
            public void onFinish() {
                goToMain();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division plus one gives the seconds label: 2990 ms left shows "(3s)" and
                // 990 ms left shows "(1s)".
                String text = BaseApp.context.getString(R.string.skip_splash) + "(" + (millisUntilFinished / 1000 + 1) + "s)";
                if (enterButton != null) {
                    enterButton.setText(text);
                }
            }
        };
    }

    private void initViews() {
        enterButton = findViewById(R.id.enter);
        topArea = findViewById(R.id.area_top3);
        bottomArea = findViewById(R.id.area_bottom2);
        splashImage = findViewById(R.id.splash_image);
        adIdentify = findViewById(R.id.ad_identify);
        enterButton.setOnClickListener(this);
        topArea.setOnClickListener(this);
        bottomArea.setOnClickListener(this);
        adIdentify.setVisibility(View.VISIBLE);
        try {
            // The splash file lives in the app's internal files directory, in a splash subfolder.
            String path = getFilesDir().getAbsolutePath() + "/splash/splash.png";
            File file = new File(path);
            if (file.exists()) {
                int imeSplashCode = PrefsUtils.getInt(BaseApp.context, "IME_SPLASH_CODE", 1);
                // The code also defaults to 1 when unset, so only a stored code above 1 shows the
                // splash.
                if (imeSplashCode > 1) {
                    ImageLoader.load(this, file, "" + imeSplashCode, 0, new ImageLoader.LoadCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            splashImage.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onFailed() {
                            // A failed load falls back to the bundled splash drawable.
                            splashImage.setImageResource(R.drawable.ime_splash);
                        }
                    });
                    // Sent whether the image later loads or falls back.
                    new EventTracker(this).category("Splash").put("show", "show").send();
                    // The timer is only built here; onResume, which runs after onCreate, is what
                    // starts it.
                    createTimer();
                } else {
                    goToMain();
                }
            } else {
                goToMain();
            }
        } catch (Exception e) {
        }
    }

    private void goToMain() {
        // Cancelling first stops onFinish from calling goToMain a second time after a skip or a
        // link.
        cancelTimer();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void startTimer() {
        if (skipTimer != null) {
            skipTimer.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.area_bottom2:
                openSplashTarget(false);
                break;
            case R.id.area_top3:
                openSplashTarget(true);
                break;
            case R.id.enter:
                goToMain();
                // finish() does not end this method, so the skip event is still sent after
                // MainActivity is started.
                new EventTracker(this).category("Splash").put("click", "skip").send();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause ends this screen, including one caused by opening a splash link, so the user
        // never comes back to it.
        cancelTimer();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
    }

}
