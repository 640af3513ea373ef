/*
 * Receives the result of a coin exchange that CustomSkinActivity starts for one AI skin task. On
 * success it records the task as purchased and saves the skin. Both outcomes unregister the
 * activity from EventRegistry, which purchaseAiTask registered just before the request.
 */
package com.lorrelix.customskin;

import androidx.annotation.Nullable;

import com.lorrelix.ErrorLogger;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventRegistry;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.customskin.ai.AiRecordUtil;
import com.lorrelix.gifts.TaskAccountUtil;
import com.lorrelix.softkeyboard.sa.R;

class AiTaskCallback implements TaskAccountUtil.TaskCallBack {

    final CustomSkinActivity activity;
    final String taskId;

    AiTaskCallback(final CustomSkinActivity activity, final String taskId) {
        this.activity = activity;
        this.taskId = taskId;
    }

    @Override
    public void onRequestOk(@Nullable Object data) {
        EventRegistry.getInstance().unregister();
        // Because the purchase is recorded first, a later saveSkin call for the same AI mark
        // passes its unlock check.
        AiRecordUtil.Companion.getInstance().setPurchased(taskId, true);
        activity.prepareSkinSave();
    }

    @Override
    public void onRequestFail(String errorMsg) {
        ErrorLogger.logError(activity, errorMsg);
        ToastUtils.show(BaseApp.sContext, R.string.try_after_connect_network);
        EventRegistry.getInstance().unregister();
    }
}
