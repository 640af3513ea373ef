/*
 * Gathers device, app and keyboard-setting details and posts them as an automatic feedback report.
 * uploadFeedback hands a callback to FeedUploadUtils.collectFeedInfo. When that callback receives
 * content, it builds a locale tag and a device string, appends the getDebugInfo settings dump to
 * the app info, and passes everything to the feedback API. The request runs on the IO scheduler
 * and its response goes to FeedbackObserver. Both helpers swallow exceptions, so a failed lookup
 * yields a fallback or partial value instead of aborting the report.
 */
package com.lorrelix.setting

import android.content.Context
import android.media.AudioManager
import android.os.Build
import com.lantarex.ime.EngineFlags
import com.lorrelix.api.ApiClient
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.AppUtil
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.common.util.info.DeviceInfo
import com.lorrelix.gifts.AdIdManager
import com.lorrelix.ime.cursor.InputCursorHelper
import com.lorrelix.keyboard.config.KeyboardApp
import com.lorrelix.softkeyboard.skin.SkinManager
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList
import java.util.Locale
import settings.SettingsStore

object FeedbackReporter {

    /**
     * Reads the ring stream's current volume, not the media volume; if the service lookup or the
     * cast throws, the result stays "unknown".
     */
    private fun getSystemVolume(): String {
        var volume = "unknown"
        try {
            val audio: AudioManager =
                BaseApp.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            volume = audio.getStreamVolume(AudioManager.STREAM_RING).toString() + ""
        } catch (e: Exception) {
        }
        return volume
    }


    /**
     * Concatenates feature switches, prediction flags, auto-correct settings, skin, volume and
     * device identifiers into one text block that starts with a newline, so it sits below the app
     * info. Each preference is read with a default of false, so an unset key reports false.
     * Because info is extended step by step, an exception partway through returns only the lines
     * already appended, and an exception at the first step returns an empty string.
     */
    private fun getDebugInfo(): String {
        var info = ""
        try {

            info += "\n"
            info += "-------------\n"
            info += "com.lorrelix.softkeyboard.sa" + "\n"
            info += "Transliterate:" + PrefsUtils.getBoolean(
                BaseApp.context,
                "IS_TRANSLITERATE_OPEN",
                false
            ) + "\n"
            info += "FontHelper:" + PrefsUtils.getBoolean(
                BaseApp.context,
                "IS_FONT_HELPER_OPEN",
                false
            ) + "\n"
            info += "QuickTool:" + PrefsUtils.getBoolean(
                BaseApp.context,
                "IS_QUICK_TOOL_OPEN_V1",
                false
            ) + "\n"
            info += "UnderlineSuggest:" + InputCursorHelper.getInstance().getUnderlineSuggest() + "\n"
            info += "GlobalPredict:" + EngineFlags.globalPredict + ";"
            info += "EnPredict:" + EngineFlags.enPredict + ";ArPredict:" + EngineFlags.arPredict + "\n"
            val correctGlobal = PrefsUtils.getBoolean(
                BaseApp.context,
                "IS_AUTO_CORRECT_COMMIT_OPEN_GLOBAL",
                false
            )
            info += "correctGlobal:$correctGlobal;"
            val correctAr = PrefsUtils.getBoolean(
                BaseApp.context,
                "IS_AUTO_CORRECT_COMMIT_OPEN_AR",
                false
            )
            info += "correctAr:$correctAr;"
            val correctEn = PrefsUtils.getBoolean(
                BaseApp.context,
                "IS_AUTO_CORRECT_COMMIT_OPEN_EN",
                false
            )
            info += "correctEn:$correctEn\n"
            info += "AutoCaps:" + PrefsUtils.getBoolean(
                BaseApp.context,
                "IS_KZ_AUTO_CAPS_V1",
                false
            ) + "\n"
            info += "NumberRow:" + PrefsUtils.getBoolean(
                BaseApp.context,
                "IS_NUMBER_ROW",
                false
            ) + "\n"
            val keyPreviewOpen = KeyboardApp.config.getKeyPreview()
            info += "KeyPreview:$keyPreviewOpen\n"
            // A null current skin is reported as "default"; otherwise its reportName is used.
            info += "SkinName:" + (if (SkinManager.getCurrentSkin() == null) "default" else SkinManager.getCurrentSkin()!!.reportName) + "\n"
            var systemVolume = "SystemRing:" + getSystemVolume()
            // Example output: SystemRing:5;imeRing:<key sound value> when key sound is on, or
            // SystemRing:5;imeRing:disable when it is off.
            systemVolume += if (SettingsStore.getInstance(BaseApp.context).isKeySoundOn()) {
                ";imeRing:" + SettingsStore.getInstance(BaseApp.context).getKeySoundValue()
            } else {
                ";imeRing:disable"
            }
            info += systemVolume
            // The identifiers close the dump with semicolon separators and no trailing newline.
            val androidId = DeviceInfo.getAndroidId(BaseApp.context)
            info += ";androidId:$androidId"
            info += ";adId:${AdIdManager.getAdId()}"
        } catch (e: Exception) {

        }
        return info
    }

    @JvmStatic
    fun uploadFeedback() {
        // Nothing is sent until collectFeedInfo delivers content to this callback, and that
        // content is passed through unchanged as the last argument.
        FeedUploadUtils.collectFeedInfo(object : FeedUploadUtils.FeedInfoCallBack {
            override fun onInfo(content: String?) {
                // If reading the default locale throws, lang stays empty and the device field
                // lacks the language segment; for a US English locale it becomes /Lang:en-US.
                var lang = ""
                try {
                    val locale = Locale.getDefault()
                    lang = "/Lang:" + locale.language + "-" + locale.country
                } catch (e: Exception) {
                }

                val productName = "com.lorrelix.softkeyboard.sa"
                val tags: MutableList<String> = LinkedList()
                tags.add("add")
                // App info and the debug dump share one field. The device field reads like
                // Model/Android<release>/ApiLevel<sdk>/Lang:en-US/com.lorrelix.softkeyboard.sa.
                val observable = ApiClient.getApi()
                    .postFeedback(
                        "http://feedback.example/api/user_feedback",
                        "1.18.142",
                        DeviceInfo.getAndroidId(BaseApp.context),
                        DeviceInfo.getDeviceId(BaseApp.context),
                        AppUtil.getAppInfo(BaseApp.context) + getDebugInfo(),
                        (DeviceInfo.getDeviceModel() + "/" + "Android" + Build.VERSION.RELEASE
                                + "/ApiLevel" + Build.VERSION.SDK_INT + lang + "/" + productName),
                        DeviceInfo.getChannel(BaseApp.context),
                        DeviceInfo.getNetworkType(BaseApp.context), "autoFeed",
                        DeviceInfo.getRomInfo(),
                        "autoFeed", tags.subList(0, tags.size - 1), content
                    )
                // A null observable sends nothing. subscribeOn moves the request to the IO
                // scheduler, and FeedbackObserver receives the result.
                observable?.subscribeOn(Schedulers.io())?.subscribe(FeedbackObserver())
            }
        })
    }
}
