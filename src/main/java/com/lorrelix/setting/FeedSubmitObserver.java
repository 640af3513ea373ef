/*
 * Receives the result of a feedback submission on the main thread, as arranged by the observeOn
 * call in FeedActivity.submitFeedback. On success it dismisses the progress dialog, clears both
 * input fields, records a success event and a persisted submitted flag, and resets the image list
 * to just the add marker. On error it dismisses the dialog, shows a failure toast and records a
 * failure event, while keeping the typed text and images so the user can retry.
 */
package com.lorrelix.setting;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.softkeyboard.sa.R;

import io.reactivex.observers.DisposableObserver;

import okhttp3.ResponseBody;

class FeedSubmitObserver extends DisposableObserver<ResponseBody> {

    /**
     * Held strongly for the life of the request; FeedActivity.onDestroy disposes the subscription
     * so no callback reaches a destroyed activity.
     */
    final FeedActivity activity;

    FeedSubmitObserver(final FeedActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onNext(ResponseBody responseBody) {
        if (FeedActivity.getProgressDialog(activity) != null) {
            FeedActivity.getProgressDialog(activity).dismiss();
        }
        FeedActivity.getContentInput(activity).setText("");
        FeedActivity.getContactInput(activity).setText("");
        ToastUtils.show(activity, activity.getString(R.string.feedback_success));
        final EventTracker tracker = new EventTracker(BaseApp.context);
        tracker.setEvent("IME_Feedback").addParam("result", "success").send();
        PrefsUtils.putBoolean(BaseApp.context, "IS_COMMIT_FEEDBACK", true);
        // The list is shared with the adapter, so clearing it and re-adding the marker, then
        // notifying, redraws the grid with only the add tile.
        FeedActivity.getImagePaths(activity).clear();
        FeedActivity.getImagePaths(activity).add(FeedActivity.ADD_MARKER);
        FeedActivity.getImageAdapter(activity).notifyDataSetChanged();
    }

    @Override
    public void onError(Throwable e) {
        if (FeedActivity.getProgressDialog(activity) != null) {
            FeedActivity.getProgressDialog(activity).dismiss();
        }
        ToastUtils.show(activity, activity.getString(R.string.feedback_fail));
        final EventTracker tracker = new EventTracker(BaseApp.context);
        tracker.setEvent("IME_Feedback").addParam("result", "fail").send();
    }

    @Override
    public void onComplete() {
    }
}
