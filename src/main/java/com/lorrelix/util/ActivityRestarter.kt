/*
 * Relaunches the given activity in place: it resets the shared app state, starts a fresh copy of
 * the same activity class and turns off the transition animation.
 */
package com.lorrelix.util

import android.app.Activity
import android.content.Intent
import com.lorrelix.MainActivity
import com.lorrelix.baselibrary.utils.AppStateHolder

object ActivityRestarter {
    fun restartActivity(activity: Activity) {
        AppStateHolder.getInstance().reset()
        val intent = Intent(activity, activity.javaClass)
        // Clearing the task drops the old instance and its back stack, so only the new copy
        // remains.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        if (activity is MainActivity) {
            intent.putExtra("tab", 2)
        }
        activity.startActivity(intent)
        activity.overridePendingTransition(0, 0)
    }
}
