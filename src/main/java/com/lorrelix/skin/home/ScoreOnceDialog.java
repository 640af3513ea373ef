/*
 * Shows a rating prompt with three buttons. Rate dismisses the dialog and opens the Play Store
 * listing; later only dismisses; quit also stores a preference that turns the prompt off. Each
 * button logs a RatePrompt event naming the button. The dialog cannot be cancelled by back or
 * outside taps, so one of the buttons must close it. A separate path uses the Play In-App Review
 * API and falls back to the store listing when the review request fails or throws.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.util.ViewStyleUtils;

public class ScoreOnceDialog extends AppCompatDialog {

    private TextView titleView;
    private TextView contentView;

    private TextView rateButton;
    private TextView laterButton;
    private TextView quitButton;
    /**
     * The constructor's context: the review flow casts it to Activity, and the store intent is
     * resolved and started from it.
     */
    private Context hostContext;

    public ScoreOnceDialog(@NonNull Context context) {
        super(context);
        this.hostContext = context;
    }

    /**
     * Returns without action when nothing resolves the view intent. It adds FLAG_ACTIVITY_NEW_TASK
     * when the stored context is not an Activity, as starting from such a context requires.
     */
    private void openStorePage() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        String link = "https://play.google.com/store/apps/details?id=com.lorrelix.softkeyboard.sa";
        i.setData(Uri.parse(link));
        PackageManager packageManager = hostContext.getPackageManager();
        if (i.resolveActivity(packageManager) == null) {
            return;
        }
        if (!(hostContext instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        hostContext.startActivity(i);
    }

    private void onRateClicked(View view) {
        dismissAndOpenStore();
        logClick("Rate");
    }

    private void onLaterClicked(View view) {
        logClick("Later");
        dismiss();
    }

    private void onQuitClicked(View view) {
        logClick("Quit");
        // Stores false under IS_SHOW_SCORE_DIALOG so code reading that preference can skip this
        // prompt; the later button writes no preference.
        PrefsUtils.putBoolean(
                getContext(), "IS_SHOW_SCORE_DIALOG", false);
        dismiss();
    }

    private void logClick(String type) {
        new EventTracker(getContext())
                .setEvent("RatePrompt")
                .addParam("ButtonClick", type)
                .send();
    }

    /**
     * Asks the review manager for a ReviewInfo asynchronously. On success the dialog closes and
     * the in-app review flow launches on the host Activity; on failure the dialog closes and the
     * store listing opens instead.
     */
    private void requestReview() {
        try {
            com.google.android.play.core.review.ReviewManager manager =
                    ReviewManagerFactory.create(getContext());
            com.google.android.gms.tasks.Task<com.google.android.play.core.review.ReviewInfo>
                    request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    dismiss();
                    com.google.android.play.core.review.ReviewInfo reviewInfo = task.getResult();
                    com.google.android.gms.tasks.Task<Void> flow = manager.launchReviewFlow(
                            (Activity) hostContext, reviewInfo);
                    // The completion callback has an empty body, so the outcome of the review flow
                    // is not acted on.
                    flow.addOnCompleteListener(task1 -> onReviewFlowDone(task1));
                } else {
                    dismiss();
                    openStorePage();
                }
            });
        } catch (Throwable t) {
            // Errors thrown while creating the manager or starting the request take the same
            // close-and-open-store fallback.
            dismiss();
            openStorePage();
        }
    }

    private static void onReviewFlowDone(Task<Void> task){

    }
    private void dismissAndOpenStore() {
        dismiss();
        openStorePage();
    }


    public ScoreOnceDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.hostContext = context;
    }

    /**
     * Swallows any Throwable from the base dismiss, so repeated calls, or calls from the async
     * review callback after the window may be gone, do not crash.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Throwable e) {
            // do nothing
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_score_once);
        contentView = findViewById(R.id.dc_tv_content);
        titleView = findViewById(R.id.dc_tv_title);
        rateButton = findViewById(R.id.dc_tv_button1);
        rateButton.setOnClickListener(this::onRateClicked);

        laterButton = findViewById(R.id.dc_tv_button2);
        ViewStyleUtils.setRoundBackground(
                laterButton, 100, ViewStyleUtils.getColor(getContext(), R.color.color_c8c8c8));
        laterButton.setOnClickListener(this::onLaterClicked);

        quitButton = findViewById(R.id.dc_tv_button3);
        ViewStyleUtils.setRoundBackground(quitButton,
                100, ViewStyleUtils.getColor(getContext(), R.color.color_c8c8c8));
        quitButton.setOnClickListener(this::onQuitClicked);

        ImageView topImg = findViewById(R.id.dc_iv_top);
        ViewStyleUtils.setCornerBackground(
                topImg, 6, ViewStyleUtils.getColor(getContext(), R.color.color_965dff), 3);

        RelativeLayout layout = findViewById(R.id.dc_layout);
        ViewStyleUtils.setRoundBackground(layout, 6, ViewStyleUtils.getColor(getContext(), R.color.score_dialog_bkg));

        if (getWindow() != null) {
            // 重置window背景
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Fixed width with height following the content, unlike ScoreDialog's fixed height.
            getWindow().setLayout(
                    ((int) DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_257)),
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
        setCancelable(false);
    }

    /**
     * Static, so each value is shared by all instances and lasts for the process lifetime unless
     * reassigned.
     */
    public static boolean scoreDialogShown = false;
    public static boolean rateShown = false;
    public static boolean skinCreated = false;
}
