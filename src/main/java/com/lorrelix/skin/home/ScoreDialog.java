/*
 * Shows a rating prompt whose single button dismisses the dialog, opens the app's Play Store
 * listing and logs a RateUs event. The event is labelled by where the prompt was opened from,
 * which callers set with setSourceType before the click; it defaults to the settings page.
 * onCreate inflates the layout, paints rounded backgrounds, and makes the window transparent with
 * a fixed size, so only the rounded layout is visible.
 */
package com.lorrelix.skin.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.util.ViewStyleUtils;

public class ScoreDialog extends AppCompatDialog {
    private TextView contentView;
    private TextView rateButton;
    /**
     * The constructor's context, used instead of getContext() to resolve and start the store
     * intent and to test whether it is an Activity.
     */
    private Context hostContext;
    public final static int FROM_SETTINGS_PAGE = 0, FROM_SETTINGS_PANEL = 1;
    private int sourceType = FROM_SETTINGS_PAGE;

    public ScoreDialog(@NonNull Context context) {
        super(context);
        this.hostContext = context;
    }

    private static final String TAG = "ScoreDialog";

    private void onRateButtonClicked(View view) {
        dismiss();
        openStorePage();
        // A source type other than the two constants still opens the store but logs nothing.
        if (sourceType == FROM_SETTINGS_PAGE) {
            logRateClick("SettingsPageDialogBtn");
        } else if (sourceType == FROM_SETTINGS_PANEL) {
            logRateClick("SettingsPanelDialogBtn");
        }
    }

    /**
     * Static and built on the application context, so it can log without a dialog instance.
     */
    public static void logRateClick(String type) {
        new EventTracker(BaseApp.appContext)
                .setEvent("RateUs")
                .addParam("Click", type)
                .send();
    }

    private void openStorePage() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        String link = "https://play.google.com/store/apps/details?id=com.lorrelix.softkeyboard.sa";
        i.setData(Uri.parse(link));
        PackageManager packageManager = hostContext.getPackageManager();
        // When no installed app can handle the view intent, the method returns silently, so the
        // click only closes the dialog.
        if (i.resolveActivity(packageManager) == null) {
            return;
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(hostContext instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        hostContext.startActivity(i);
    }

    /**
     * Returns this so the call can be chained after the constructor and before show().
     */
    public ScoreDialog setSourceType(int type) {
        this.sourceType = type;
        return this;
    }

    public ScoreDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.hostContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_score);
        contentView = findViewById(R.id.dc_tv_content);
        rateButton = findViewById(R.id.dc_tv_button1);
        rateButton.setOnClickListener(this::onRateButtonClicked);

        ImageView topImg = findViewById(R.id.dc_iv_top);
        ViewStyleUtils.setCornerBackground(
                topImg, 6, ViewStyleUtils.getColor(getContext(), R.color.color_965dff), 3);

        ConstraintLayout layout = findViewById(R.id.dc_layout);
        ViewStyleUtils.setRoundBackground(layout, 6, ViewStyleUtils.getColor(getContext(), R.color.score_dialog_bkg));
        if (getWindow() != null) {
            // 重置window背景
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            getWindow().setLayout(
                    ((int) DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_257)),
                    ((int) DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_277))
            );
        }
        // Back press and taps outside close the dialog without logging any event.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

}
