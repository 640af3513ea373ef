/*
 * Shows a splash ad passed in the launch intent, counts down three seconds, and then opens
 * MainActivity. initViews loads the ad image, logs the impression and creates the timer. onResume
 * starts the timer, and onPause cancels it and finishes the screen. A skip tap, the end of the
 * countdown, or a missing ad or image all go through goToMain. A tap on the image opens the ad's
 * target through onSplashClicked and finishes without opening MainActivity. Skip and image taps
 * are both reported to EventTracker and ImeAdReporter under ime_splash.
 */
package com.lorrelix.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.lorrelix.MainActivity
import com.lorrelix.api.model.NewSplashAd
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.base.BaseActivity
import com.lorrelix.baselibrary.utils.AppUtils
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.imagelibrary.ImageLoader
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.util.ads.AdDataIds
import com.lorrelix.util.ads.ImeAdReporter
import com.lorrelix.util.ads.SplashAdUtils
import com.lorrelix.view.BrowserBridgeActivity
import com.lorrelix.view.KeyboardBridgeActivity
import databinding.ActivitySplashNewBinding

class SplashNewActivity : BaseActivity() {

    private lateinit var binding: ActivitySplashNewBinding
    /**
     * Created only when the ad image exists; otherwise it stays null, and startCountDown and
     * cancelTimer then do nothing.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Ad read from the intent in initViews; when it is absent, the reporters receive a null id and
     * ad_app.
     */
    private var splashAd: NewSplashAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashNewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initViews()
    }

    private fun initViews() {
        binding.apply {
            mainContainer.visibility = View.VISIBLE
            skipBtn.setOnClickListener { onSkipClicked(it) }
            splashImg.setOnClickListener { onAdClicked(it) }
        }

        // The as? cast turns a missing extra, or an object of another type, into null, which skips
        // straight to MainActivity.
        splashAd = intent.getSerializableExtra("adKey") as? NewSplashAd
        if (splashAd == null) {
            goToMain()
        } else {
            // When the ad has no stored image file, the screen also skips to MainActivity, so the
            // impression is logged only when an image can be shown.
            val file = SplashAdUtils.getInstance().getSplashFile(splashAd!!)
            if (file != null) {
                ImageLoader.loadImage(
                    this,
                    file, R.drawable.ime_splash, binding.splashImg
                )
                EventTracker(this)
                    .setEvent("Splash")
                    .addParam("show", "show")
                    .send()
                ImeAdReporter.shared().reportTypeOne(
                    "ime_splash",
                    splashAd?.id,
                    splashAd?.ad_app,
                    AdDataIds.shared().splashId
                )
                createCountDownTimer()
            } else {
                goToMain()
            }
        }
    }

    private fun onSkipClicked(view: View) {
        goToMain()
        // finish() in goToMain does not end this method, so the skip events are still sent after
        // MainActivity is launched.
        EventTracker(this)
            .setEvent("Splash")
            .addParam("click", "skip")
            .send()
        ImeAdReporter.shared().reportTypeThree(
            "ime_splash",
            splashAd?.id,
            splashAd?.ad_app,
            AdDataIds.shared().splashId
        )
    }

    private fun onAdClicked(view: View) {
        onSplashClicked()
    }

    private fun onSplashClicked() {
        val ad = splashAd
        if (ad == null) {
            goToMain()
            return
        }
        var actionType = ad.action_type
        //应用未安装时改用链接打开
        if (actionType == 2) {
            if (!AppUtils.isAppInstalled(BaseApp.context, ad.app_pkg)) {
                actionType = 1
            }
        }
        ImeAdReporter.shared().reportTypeTwo(
            "ime_splash",
            ad.id,
            ad.ad_app,
            AdDataIds.shared().splashId
        )
        // Stopping the timer here keeps onFinish from opening MainActivity after the ad target has
        // been launched.
        cancelTimer()
        // An action type other than 1, 2 or 3 launches nothing, but the click is still logged and
        // the activity still finishes.
        when (actionType) {
            1 -> { //浏览器WebView
                BrowserBridgeActivity.openUrl(ad.url)
                ImeAdReporter.shared().reportTypeSix(
                    "ime_splash",
                    ad.id,
                    ad.ad_app,
                    AdDataIds.shared().splashId
                )
            }
            2 -> { //包名
                KeyboardBridgeActivity.openPackage(ad.app_pkg)
                ImeAdReporter.shared().reportTypeFour(
                    "ime_splash",
                    ad.id,
                    ad.ad_app,
                    AdDataIds.shared().splashId
                )
            }
            3 -> { //应用商店
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.data = Uri.parse("market://details?id=" + ad.app_pkg)
                // The store intent starts only if some activity can handle it, yet reportTypeFive
                // is sent either way.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
                ImeAdReporter.shared().reportTypeFive(
                    "ime_splash",
                    ad.id,
                    ad.ad_app,
                    AdDataIds.shared().splashId
                )
            }

        }

        EventTracker(this)
            .setEvent("Splash")
            .addParam("click", "pic")
            .addParam("type", "new_$actionType")
            .addParam("splashId", ad.event_name)
            .send()
        finish()
    }

    private fun createCountDownTimer() {
        // Runs for three seconds with a tick each second; onTick rewrites the skip label and
        // onFinish moves to MainActivity.
        countDownTimer = object : CountDownTimer(3000, 1000) {
            override fun onTick(l: Long) {
                val s = BaseApp.context.getString(R.string.skip_splash)
                // Shows the remaining whole seconds plus one: l = 2990 shows (3s), and l = 990
                // shows (1s).
                val txt = s + "(" + ((l / 1000 + 1).toString() + "s)")
                binding.skipBtn.text = txt
                // reportTypeSeven is sent only on a tick with less than a second left, such as l =
                // 990.
                if ((l / 1000).toInt() == 0) {
                    ImeAdReporter.shared().reportTypeSeven(
                        "ime_splash",
                        splashAd?.id,
                        splashAd?.ad_app,
                        AdDataIds.shared().splashId
                    )
                }
            }

            override fun onFinish() {
                goToMain()
            }
        }
    }

    private fun goToMain() {
        cancelTimer()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
    }

    private fun startCountDown() {
        if (countDownTimer != null) {
            countDownTimer!!.start()
        }
    }

    /**
     * Leaving the screen cancels the countdown and closes the splash, so it cannot resume when the
     * user returns.
     */
    override fun onPause() {
        super.onPause()
        cancelTimer()
        finish()
    }

    /**
     * This also runs right after onCreate on first show, which is when the countdown actually
     * begins.
     */
    override fun onResume() {
        super.onResume()
        startCountDown()
    }
}
