/*
 * Shows a silent progress notification for one named download and keeps it current from an IO
 * coroutine that polls the progress field every 250 ms. The caller calls show once and then pushes
 * values through updateProgress, where a negative value means failure and 100 or more means
 * completion. cancel only raises a flag that the coroutine checks. Because progress and
 * isCancelled are written by the caller and read by the coroutine, both are volatile.
 */
package com.lorrelix.ime.lang

import android.Manifest.permission
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.AppScope
import com.lorrelix.baselibrary.utils.DimenUtils
import com.lorrelix.setting.permission.PermissionRequestActivity
import com.lorrelix.softkeyboard.sa.R
import kotlin.jvm.Volatile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DownloadNotify(
    private val notificationId: Int,
    private val name: String
) {
    // Nullable fields
    private var listener: ((Int) -> Unit)? = null
    // Non-nullable fields
    val maxProgress = 100

    // Property with public getter and setter
    @Volatile
    var progress: Int = 0

    /**
     * Set only by cancel and read by the polling loop and its final branch choice.
     */
    @Volatile
    var isCancelled: Boolean = false


    /**
     * Holds the polling coroutine started by show.
     */
    var job: Job? = null


    fun cancel() {
        isCancelled = true
    }

    fun show(ctx: Context) {
        if (listener != null) return

        // On API 33 and above, posting needs the POST_NOTIFICATIONS runtime permission. The
        // request is launched without waiting for its result, and the notification is posted
        // anyway.
        if (Build.VERSION.SDK_INT >= 33) {
            if (
                ContextCompat.checkSelfPermission(
                    BaseApp.sContext,
                    permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                PermissionRequestActivity.startPermissionRequestSkippable(
                    permission.POST_NOTIFICATIONS,
                    true
                )
            }
        }
        // Channels are required from API 26. The channel is created only when it does not exist
        // yet, so repeated calls reuse it with its minimum importance.
        if (Build.VERSION.SDK_INT >= 26) {
            val notificationManager =
                ctx.getSystemService(NotificationManager::class.java)
            val channelId = "notices_id"
            if (notificationManager != null && notificationManager.getNotificationChannel(channelId) == null) {
                val channelName: CharSequence = "dict_download"
                val importance = NotificationManager.IMPORTANCE_MIN
                val mChannel = NotificationChannel(channelId, channelName, importance)
                notificationManager.createNotificationChannel(mChannel)
            }
        }
        // This channel id must match the one created above, or the notification is posted to a
        // missing channel.
        var builder = NotificationCompat.Builder(ctx, "notices_id")
        builder.setContentTitle(name)
        builder.setContentText(DimenUtils.getString(R.string.online_dict_downloading))
        builder.setSmallIcon(R.drawable.icon_48)
        // No vibration, no sound and a low priority keep the progress updates unobtrusive.
        builder.setVibrate(longArrayOf(0))
        builder.setSound(null)
        builder.setPriority(-1)
        val notificationManager = NotificationManagerCompat.from(ctx)

        // 下载时显示通知
        builder
            .setProgress(maxProgress, 0, false)
        // Posts an empty bar right away so the notification shows before the first poll.
        notificationManager.notify(notificationId, builder.build())

        job = AppScope.launch(Dispatchers.IO) {
            // The loop exits once progress leaves 0..99. A cancel also exits it, and then an
            // unfinished, non-failed download just has its notification removed.
            while (!isCancelled && progress in 0 until maxProgress) {
                builder.setProgress(maxProgress, progress, false)
                notificationManager.notify(notificationId, builder.build())
                delay(250)
            }

            // The failure notification is left showing; the success and cancel paths remove it.
            if (progress < 0) {
                //异常
                builder
                    .setContentText(DimenUtils.getString(R.string.online_dict_download_fail))
                    .setProgress(0, 0, false)
                notificationManager.notify(notificationId, builder.build())
            } else if (isCancelled && progress < maxProgress) {
                notificationManager.cancel(notificationId)
            } else {
                builder
                    .setProgress(maxProgress, maxProgress, false)
                notificationManager.notify(notificationId, builder.build())
                kotlinx.coroutines.delay(2000)

                notificationManager.cancel(notificationId)
            }
        }


    }


    /**
     * Only stores the value. The loop shows it on its next pass, within about 250 ms.
     */
    fun updateProgress(progress: Int) {
        this.progress = progress
    }

}
