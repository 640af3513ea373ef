/*
 * Opens the quick-text sort screen, then leaves the edit screen through back navigation.
 */
package com.lorrelix.quicktext

internal suspend fun finishAfterSave(activity: QuickTextEditActivity) {
    QuickTextSortActivity.launch(activity)
    activity.onBackPressed()
}
