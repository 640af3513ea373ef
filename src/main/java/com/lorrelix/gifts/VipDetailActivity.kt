/*
 * Shows the user's coin balance, VIP state, a set of server-defined coin tasks and two coin
 * purchase offers. TaskPresenter loads the tasks, and bindTask routes each TasksBean by name to
 * one of five task rows, caching it in a field that the click listeners read later. A click either
 * claims pending rewards through receiveCoins or starts the action that earns them: the daily
 * sign, the share screen or a rewarded ad. Both ads are preloaded in onCreate, held in single-slot
 * fields guarded by loading flags, and reloaded after each show ends. EventBus events handled on
 * the main thread refresh the balance, VIP state and task rows, and play a coin award animation
 * after an in-app purchase.
 */
package com.lorrelix.gifts

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.lorrelix.api.model.AccountInfoUpdateEvent
import com.lorrelix.api.model.FinishTaskEvent
import com.lorrelix.api.model.InAppCoinChange
import com.lorrelix.api.model.TaskListBean
import com.lorrelix.api.model.TaskListBean.DataBean.TasksBean
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.base.BaseActivity
import com.lorrelix.baselibrary.utils.EventRegistry
import com.lorrelix.baselibrary.utils.LogUtils
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.baselibrary.utils.StatusBarUtils
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.billings.BillingClientHelper
import com.lorrelix.billings.VipUserTools
import com.lorrelix.ime.font.FontManager
import com.lorrelix.softkeyboard.sa.R
import databinding.ActivityVipDetailBinding
import events.PurchaseInfoChangedEvent
import vip.VipStatusUpdateEvent
import com.lorrelix.baselibrary.utils.NetworkUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements TaskContract.View so TaskPresenter can call back with loaded task lists, task clicks,
 * triggered tasks and coin awards.
 */
class VipDetailActivity : BaseActivity(), TaskContract.View {
    /**
     * Copied from the share task's completions_left in bindTask and sent to VipShareActivity as
     * "extra_share_left_time". It stays 0 until a share task has been bound.
     */
    private var shareLeftTime: Int = 0
    private lateinit var binding: ActivityVipDetailBinding
    /**
     * These five fields stay null until bindTask receives a task with the matching name. The click
     * listeners read them to choose between claiming pending coins and performing the task.
     */
    private var dailySignTask: TasksBean? = null
    private var inviteUserTask: TasksBean? = null
    private var shareTask: TasksBean? = null
    private var rewardAdTask: TasksBean? = null
    private var rewardInterstitialTask: TasksBean? = null
    private val taskPresenter = TaskPresenter(this)
    /**
     * These names are compared with TasksBean.name in bindTask and onTaskTriggered, so they must
     * match the server's task names exactly.
     */
    private val dailySignTaskName = "daily_sign"
    private val inviteUserTaskName = "invite_user"
    private val shareTaskName = "share"
    private val rewardAdTaskName = "reward_ad"
    private val rewardInterstitialTaskName = "reward_interstial_ad"
    /**
     * Starts at 300 and is replaced by the invite task's first coin value in bindTask. It is sent
     * to the share screen as "extra_share_vip_coin".
     */
    private var shareVipCoin = 300
    /**
     * Starts as the share task name and is refreshed whenever a share task binds. It is sent as
     * "extra_share_task_name".
     */
    private var lastShareTaskName = shareTaskName
    /**
     * init(this) runs in onCreate before showCoinAward can use this parser.
     */
    private val svgaParser = SVGAParser.shareParser()
    /**
     * Holds at most one loaded ad, or null when none is ready. The show callbacks clear it, so
     * each loaded ad is shown at most once.
     */
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    private val rewardedInterstitialAdUnitId: String
        get() = "ca-app-pub-0000000000000000/0000000002"
    private var rewardedAd: RewardedAd? = null
    private val rewardedAdUnitId: String
        get() = "ca-app-pub-0000000000000000/0000000001"

    /**
     * Each flag is set while a load request is in flight so repeated calls don't start a second
     * request. Both load callbacks reset it.
     */
    private var interstitialLoading = false
    private var rewardedLoading = false
    /**
     * Created in onCreate after initViews has run. The buy listeners only read it when clicked, by
     * which time it has been assigned.
     */
    lateinit var billingClientHelper: BillingClientHelper
    /**
     * Posted one second after the award animation finishes. Hiding is harmless if the user has
     * already tapped the overlay away.
     */
    private val hideAwardRunnable = Runnable {
        if (null != binding.layoutCoinAward) {
            binding.layoutCoinAward.visibility = View.GONE
        }
    }
    /**
     * Sets the fonts, the capped balance and every click listener. It needs binding, so onCreate
     * calls it right after inflating the layout.
     */
    private fun initViews() {
        binding.tvVipCoin1.typeface = FontManager.getInstance().getNumberTypeface()
        // Uses the same capped value as accountInfoUpdate, so the first display matches later
        // refreshes.
        val accountCoin = TaskAccountUtil.getInstance().getAccountCoinCapped()
        binding.tvVipCoin1.text = accountCoin.toString()
        binding.tvVip2.typeface = FontManager.getInstance().getTextTypeface()
        binding.tvVip1.typeface = FontManager.getInstance().getTextTypeface()
        binding.tvVipCoin2.typeface = FontManager.getInstance().getTextTypeface()
        binding.tvTitle.typeface = FontManager.getInstance().getTextTypeface()
        binding.ivBack.setOnClickListener { finish() }

        // Sets the initial VIP visibility. Later changes arrive through vipStateChange.
        refreshVipState()

        binding.tvBuyVip.setOnClickListener {
            GiftAnalytics.trackVipPurchaseEnter("Coins_page")
            val intent = Intent(this,SubscriptionsDialogActivity::class.java)
            startActivity(intent)
        }
        // If completions_left is 0 or less, today's sign-in is already used and only a toast is
        // shown. Otherwise, with a network connection, the presenter is asked to complete the
        // task.
        binding.taskDailySign.buttonClickListener = {
            if (dailySignTask!!.completions_left <= 0) {
                ToastUtils.showToast(BaseApp.appContext, R.string.get_coin_next_day)
            } else {
                if (!NetworkUtils.isNetworkAvailable(BaseApp.appContext)) {
                    ToastUtils.showToast(BaseApp.appContext, R.string.try_after_connect_network)
                } else {
                    taskPresenter.completeTask(dailySignTask!!.name)
                }
            }
        }
        binding.taskDailySign.finishClickListener = {
            ToastUtils.showToast(BaseApp.appContext, R.string.get_coin_next_day)
        }
        // Gold is the default before tasks load. bindTask switches the button to green when there
        // are pending awards to claim.
        binding.taskInvite.setButtonBackground(R.drawable.task_glod_button)
        // With pending awards the tap claims award_times × coins[0]; for example, 2 pending at 300
        // each sends receiveCoins(name, 600). Otherwise it opens the share screen to earn an
        // invite.
        binding.taskInvite.buttonClickListener = {
            if (!NetworkUtils.isNetworkAvailable(BaseApp.appContext)) {
                ToastUtils.showToast(BaseApp.appContext, R.string.try_after_connect_network)
            } else {
                if (inviteUserTask!!.award_times > 0) {
                    taskPresenter.receiveCoins(
                        inviteUserTask!!.name,
                        inviteUserTask!!.award_times * (inviteUserTask!!.coins[0] as Number).toInt()
                    )
                } else {
                    GiftAnalytics.trackTask3Invite()
                    openVipShare()
                }
            }
        }
        // This is the rewarded interstitial row. It claims pending coins the same way, or shows
        // the ad, whose reward callback completes the task.
        binding.taskWatchVideo.buttonClickListener = {
            if (!NetworkUtils.isNetworkAvailable(BaseApp.appContext)) {
                ToastUtils.showToast(BaseApp.appContext, R.string.try_after_connect_network)
            } else {
                if (rewardInterstitialTask!!.award_times > 0) {
                    taskPresenter.receiveCoins(
                        rewardInterstitialTask!!.name,
                        rewardInterstitialTask!!.award_times * (rewardInterstitialTask!!.coins[0] as Number).toInt()
                    )
                } else {
                    showRewardedInterstitialAd()
                    GiftAnalytics.trackTaskAd()
                }
            }
        }
        // This row follows the same claim-or-show pattern for the plain rewarded ad, using
        // rewardAdTask.
        binding.taskWatchVideo2.buttonClickListener = {
            if (!NetworkUtils.isNetworkAvailable(BaseApp.appContext)) {
                ToastUtils.showToast(BaseApp.appContext, R.string.try_after_connect_network)
            } else {
                if (rewardAdTask!!.award_times > 0) {
                    taskPresenter.receiveCoins(
                        rewardAdTask!!.name,
                        rewardAdTask!!.award_times * (rewardAdTask!!.coins[0] as Number).toInt()
                    )
                } else {
                    showRewardedAd()
                    GiftAnalytics.trackTaskAd()
                }
            }
        }
        // Claims pending share coins, or opens the share screen to earn them.
        binding.taskShare.buttonClickListener = {
            if (!NetworkUtils.isNetworkAvailable(BaseApp.appContext)) {
                ToastUtils.showToast(BaseApp.appContext, R.string.try_after_connect_network)
            } else {
                if (shareTask!!.award_times > 0) {
                    taskPresenter.receiveCoins(
                        shareTask!!.name,
                        shareTask!!.award_times * (shareTask!!.coins[0] as Number).toInt()
                    )
                } else {
                    openVipShare()
                    GiftAnalytics.trackTask2Share()
                }
            }
        }
        binding.taskShare.finishClickListener = {
            ToastUtils.showToast(BaseApp.appContext, R.string.get_coin_next_day)
        }
        // The prices are cached strings read from prefs, with fixed fallbacks when no value has
        // been stored yet.
        val buy100CoinPrice =
            PrefsUtils.getString(BaseApp.appContext, "BUY_100_COIN_PRICE", "0.5$")
        val buy300CoinPrice =
            PrefsUtils.getString(BaseApp.appContext, "BUY_300_COIN_PRICE", "1.2$")
        binding.viewBuy100.setData("", "100 ذهب ", buy100CoinPrice!!)
        binding.viewBuy300.setData("خصم 20%", "300 ذهب ", buy300CoinPrice!!)
        // Looks up the product details stored under "gas". If they are missing, for example
        // because details were not fetched, only a toast is shown. Otherwise a single-product
        // billing flow is launched and the analytics event is sent.
        binding.viewBuy100.buttonClickListener = {
            val productDetail = billingClientHelper.getProductDetails()["gas"]
            if (productDetail != null) {
                val productList =
                    listOf(
                        ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetail)
                            .build()
                    )

                val billingFlow = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productList)
                    .build()
                billingClientHelper.launchBillingFlow2(this, billingFlow)
                GiftAnalytics.trackCoinPurchaseBuy(100)
            } else {
                ToastUtils.showToast(BaseApp.appContext, R.string.get_product_info_fail)
            }

        }
        // This listener does the same for the 300-coin offer using the "premium" product details.
        binding.viewBuy300.buttonClickListener = {
            val productDetail = billingClientHelper.getProductDetails()["premium"]
            if (productDetail != null) {
                val productList =
                    listOf(
                        ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetail)
                            .build()
                    )


                val billingFlow = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productList)
                    .build()
                billingClientHelper.launchBillingFlow2(this, billingFlow)
                GiftAnalytics.trackCoinPurchaseBuy(300)
            } else {
                ToastUtils.showToast(BaseApp.appContext, R.string.get_product_info_fail)
            }
        }
        // Lets the user dismiss the award overlay before the delayed hide runs.
        binding.layoutCoinAward.setOnClickListener {
            binding.layoutCoinAward.visibility = View.GONE
        }
    }

    /**
     * Returns at once if an ad is already held or a load is running. Otherwise it starts one load
     * that fills rewardedInterstitialAd on success.
     */
    private fun getRewardedInterstitialAd() {
        if (null != rewardedInterstitialAd || interstitialLoading) {
            return
        }
        // The flag is set before the asynchronous load, so calls made while it runs are ignored.
        interstitialLoading = true
        val adRequest = AdRequest.Builder().build()
        RewardedInterstitialAd.load(
            this, rewardedInterstitialAdUnitId, adRequest, object : RewardedInterstitialAdLoadCallback() {

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Leaves the slot empty and clears the flag, so a later call can try again.
                    rewardedInterstitialAd = null
                    interstitialLoading = false
                }

                override fun onAdLoaded(ad: RewardedInterstitialAd) {
                    rewardedInterstitialAd = ad
                    interstitialLoading = false
                }
            }
        )
    }

    /**
     * Same single-slot loading scheme as getRewardedInterstitialAd, for the plain rewarded ad.
     */
    private fun getRewardedAd() {
        if (null != rewardedAd || rewardedLoading) {
            return
        }
        rewardedLoading = true
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this, rewardedAdUnitId, adRequest, object : RewardedAdLoadCallback() {

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardedLoading = false
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardedLoading = false
                }
            }
        )
    }

    /**
     * Shows a toast if no ad has loaded yet. Otherwise it installs callbacks that empty the slot
     * and start a new load whether the ad is dismissed or fails to show, so the next click can get
     * a fresh ad.
     */
    private fun showRewardedAd() {
        if (rewardedAd == null) {
            ToastUtils.showToast(this, R.string.ad_load_not_ready)
            return
        }
        rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                rewardedAd = null
                getRewardedAd()
                LogUtils.d("RewardedInterstitialAd", "onAdDismissedFullScreenContent")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                rewardedAd = null
                getRewardedAd()
                LogUtils.d("RewardedInterstitialAd", "onAdDismissedFullScreenContent")
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
            }
        }
        // The reward lambda runs when the user earns the reward, separately from dismissal. It
        // completes the bound task by its name, or by the constant name if no task was bound.
        rewardedAd!!.show(
            this
        ) { rewardItem ->
            if (rewardAdTask != null) {
                taskPresenter.completeTask(rewardAdTask!!.name)
            } else {
                taskPresenter.completeTask(rewardAdTaskName)
            }
        }
    }

    /**
     * Same flow as showRewardedAd, using the interstitial slot and rewardInterstitialTask.
     */
    private fun showRewardedInterstitialAd() {
        if (rewardedInterstitialAd == null) {
            ToastUtils.showToast(this, R.string.ad_load_not_ready)
            return
        }
        rewardedInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                rewardedInterstitialAd = null
                getRewardedInterstitialAd()
                LogUtils.d("RewardedInterstitialAd", "onAdDismissedFullScreenContent")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                rewardedInterstitialAd = null
                getRewardedInterstitialAd()
                LogUtils.d("RewardedInterstitialAd", "onAdDismissedFullScreenContent")
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
            }
        }
        rewardedInterstitialAd!!.show(
            this
        ) { rewardItem ->
            if (rewardInterstitialTask != null) {
                taskPresenter.completeTask(rewardInterstitialTask!!.name)
            } else {
                taskPresenter.completeTask(rewardInterstitialTaskName)
            }
        }
    }

    /**
     * Hands the share screen three values that bindTask keeps up to date: the coin amount, the
     * share task name and the remaining share count.
     */
    private fun openVipShare() {
        val intent = Intent(this, VipShareActivity::class.java)
        intent.putExtra("extra_share_vip_coin", shareVipCoin)
        intent.putExtra("extra_share_task_name", lastShareTaskName)
        intent.putExtra("extra_share_left_time", shareLeftTime)
        startActivity(intent)
    }

    /**
     * Selects a row by task name; a name matching none of the five is ignored. For a match it
     * shows the row, caches the bean and passes title, description, coins[0] as an Int,
     * display_name and award_times. coins must be non-empty with a Number at index 0.
     */
    private fun bindTask(tasksBean: TasksBean) {

        if (tasksBean.name == dailySignTaskName) {
            binding.taskDailySign.visibility = View.VISIBLE
            dailySignTask = tasksBean
            val coins = (tasksBean.coins[0] as Number).toInt()
            binding.taskDailySign.setData(
                tasksBean.title,
                tasksBean.description,
                coins,
                tasksBean.display_name,
                tasksBean.award_times
            )
            // A count of 0 or less means no completions are left today, so the row is drawn as
            // finished.
            if (tasksBean.completions_left <= 0) {
                binding.taskDailySign.showFinished()
            }
        } else if (tasksBean.name == inviteUserTaskName) {
            binding.taskInvite.visibility = View.VISIBLE
            inviteUserTask = tasksBean
            val coins = (tasksBean.coins[0] as Number).toInt()
            binding.taskInvite.setData(
                tasksBean.title,
                tasksBean.description,
                coins,
                tasksBean.display_name,
                tasksBean.award_times
            )
            // The invite task's reward also becomes the coin amount shown on the share screen.
            shareVipCoin = (tasksBean.coins[0] as Number).toInt()
            // Green marks rewards waiting to be claimed, which the click listener then claims.
            // Gold means the task still has to be done.
            if (tasksBean.award_times > 0) {
                binding.taskInvite.setButtonBackground(R.drawable.task_green_button)
            } else {
                binding.taskInvite.setButtonBackground(R.drawable.task_glod_button)
            }
        } else if (tasksBean.name == shareTaskName) {
            binding.taskShare.visibility = View.VISIBLE
            shareTask = tasksBean
            shareLeftTime = tasksBean.completions_left
            lastShareTaskName = tasksBean.name
            val coins = (tasksBean.coins[0] as Number).toInt()
            binding.taskShare.setData(
                tasksBean.title,
                tasksBean.description,
                coins,
                tasksBean.display_name,
                tasksBean.award_times
            )
            // The share row looks finished only when no completions are left and nothing is
            // pending. For example, completions_left 0 with award_times 1 stays green so the coin
            // can still be claimed.
            if (tasksBean.completions_left <= 0) {
                if (tasksBean.award_times > 0) {
                    binding.taskShare.setButtonBackground(R.drawable.task_green_button)

                } else {
                    binding.taskShare.showFinished()

                }
            } else {

                if (tasksBean.award_times > 0) {
                    binding.taskShare.setButtonBackground(R.drawable.task_green_button)
                } else {
                    binding.taskShare.setButtonBackground(R.drawable.task_glod_button)
                }
            }
        } else if (tasksBean.name == rewardInterstitialTaskName) {
            binding.taskWatchVideo.visibility = View.VISIBLE
            rewardInterstitialTask = tasksBean
            val coins = (tasksBean.coins[0] as Number).toInt()
            binding.taskWatchVideo.setData(
                tasksBean.title,
                tasksBean.description,
                coins,
                tasksBean.display_name,
                tasksBean.award_times
            )
            // showFinished runs first, and the background below is applied afterwards in every
            // case.
            if (tasksBean.completions_left <= 0) {
                binding.taskWatchVideo.showFinished()
            }
            if (tasksBean.award_times > 0) {
                binding.taskWatchVideo.setButtonBackground(R.drawable.task_green_button)
            } else {
                binding.taskWatchVideo.setButtonBackground(R.drawable.task_glod_button)
            }
        } else if (tasksBean.name == rewardAdTaskName) {
            binding.taskWatchVideo2.visibility = View.VISIBLE
            rewardAdTask = tasksBean
            val coins = (tasksBean.coins[0] as Number).toInt()
            binding.taskWatchVideo2.setData(
                tasksBean.title,
                tasksBean.description,
                coins,
                tasksBean.display_name,
                tasksBean.award_times
            )
            if (tasksBean.completions_left <= 0) {
                binding.taskWatchVideo2.showFinished()
            }
            if (tasksBean.award_times > 0) {
                binding.taskWatchVideo2.setButtonBackground(R.drawable.task_green_button)
            } else {
                binding.taskWatchVideo2.setButtonBackground(R.drawable.task_glod_button)
            }
        }
    }

    /**
     * When clearStoredVip returns true, the VIP info is shown and the buy button hidden; otherwise
     * the reverse. INVISIBLE keeps the hidden view's layout space.
     */
    private fun refreshVipState() {
        val isVip = VipUserTools.getInstance().clearStoredVip()
        if (isVip) {
            binding.layoutVipInfo.visibility = View.VISIBLE
            binding.tvBuyVip.visibility = View.INVISIBLE
            binding.tvVipCoin2.text = getString(R.string.welcome_vip)
        } else {
            binding.layoutVipInfo.visibility = View.INVISIBLE
            binding.tvBuyVip.visibility = View.VISIBLE
        }
    }

    /**
     * Maps a triggered task name to its analytics event. Both ad tasks send the same event, and
     * other names send nothing.
     */
    override fun onTaskTriggered(taskName: String) {
        if (taskName == dailySignTaskName) {
            GiftAnalytics.trackTask1Get()
        } else if (taskName == shareTaskName) {
            GiftAnalytics.trackTask2Get()
        } else if (taskName == inviteUserTaskName) {
            GiftAnalytics.trackTask3Get()
        } else if (taskName == rewardAdTaskName) {
            GiftAnalytics.trackTaskAdGet()
        } else if (taskName == rewardInterstitialTaskName) {
            GiftAnalytics.trackTaskAdGet()
        }
    }

    /**
     * An empty list shows a toast. Otherwise each bean is bound in list order, so a later bean
     * with the same name overwrites the earlier one in its field and row.
     */
    override fun onTaskListLoaded(list: List<TasksBean>) {
        if (list.isEmpty()) {
            ToastUtils.showToast(this, R.string.task_list_empty)
        } else {
            for (bean in list) {
                bindTask(bean)
            }
        }
    }

    /**
     * Rereads the capped balance whenever account info changes, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun accountInfoUpdate(event: AccountInfoUpdateEvent) {
        val accountCoin = TaskAccountUtil.getInstance().getAccountCoinCapped()
        binding.tvVipCoin1.text = accountCoin.toString()
    }

    /**
     * A daily sign item that does not come from the list claims award_times × coins[0]; for
     * example, 1 × 50 claims 50. Every other item is rebound to refresh its row.
     */
    override fun onTaskItemClick(item: TasksBean, fromList: Boolean) {
        if (item.name == dailySignTaskName && !fromList) {
            taskPresenter.receiveCoins(item.name, item.award_times * (item.coins[0] as Number).toInt())
        } else {
            bindTask(item)
        }
    }
    override fun showToast(message: String) {
        ToastUtils.showMessage(BaseApp.appContext, message)
    }

    /**
     * Rebinds the finished task's row when the event carries an item, and ignores it otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishTask(event: FinishTaskEvent) {
        if (null != event.item) {
            val tasksBean = event.item
            bindTask(tasksBean)
        }
    }

    /**
     * A zero amount is ignored. Any other amount is tracked and shown in the award overlay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun inAppCoinChange(event: InAppCoinChange) {
        if (event.coin != 0) {
            GiftAnalytics.trackCoinPurchaseSuccess(event.coin)
            showCoinAward(event.coin)
        }
    }

    /**
     * Runs on the main thread for every purchase change event. The event's contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun inAppOrderChange(event: PurchaseInfoChangedEvent) {
        // Reports the order with true first. The false report is sent only after that succeeds,
        // and its success consumes the purchase. Failures in either step are dropped.
        TaskAccountUtil.getInstance().reportInAppOrder(true, object : TaskAccountUtil.TaskCallBack {
            override fun onRequestOk(params: Any?) {
                // The second report's result goes to a VipDetailActivityCallback bound to this
                // activity.
                TaskAccountUtil.getInstance().reportInAppOrder(false, VipDetailActivityCallback(this@VipDetailActivity))
            }

            override fun onRequestFail(err: String?) {
            }
        })
    }

    /**
     * showLoading and hideLoading are a pair: the first registers this activity with EventRegistry
     * and the second unregisters it.
     */
    override fun hideLoading() {
        EventRegistry.getInstance().unregister()
    }

    override fun showLoading() {
        EventRegistry.getInstance().register(this)
    }

    /**
     * Order matters here: binding is inflated before initViews, the parser is initialised before
     * any award can play, and both ads start loading. EventBus registration comes after the views
     * are ready so handlers can touch binding. The billing helper then follows the activity
     * lifecycle as an observer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVipDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        StatusBarUtils.setStatusBarColor(this, 0)
        svgaParser.init(this)
        initViews()
        taskPresenter.loadTasks()
        getRewardedAd()
        getRewardedInterstitialAd()
        EventBus.getDefault().register(this)
        billingClientHelper = BillingClientHelper(applicationContext)
        lifecycle.addObserver(billingClientHelper)
    }

    /**
     * Unregistering before super.onDestroy stops main-thread events from reaching views being torn
     * down.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Requests the config again on every resume, including returns from the share, subscription
     * and billing screens.
     */
    override fun onResume() {
        super.onResume()
        TaskAccountUtil.getInstance().requestConfig()
    }

    /**
     * Re-evaluates VIP visibility whenever a VIP status update is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun vipStateChange(event: VipStatusUpdateEvent) {
        refreshVipState()
    }

    /**
     * Shows the overlay with a signed amount, for example 100 becomes "+100", then decodes the
     * animation asset on each call. The callback set on the view replaces any earlier one.
     */
    override fun showCoinAward(coin: Int) {
        binding.layoutCoinAward.visibility = View.VISIBLE
        binding.tvCoin.text = "+$coin"
        svgaParser.decodeFromAssets("award_coin.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                binding.animationView.setVideoItem(videoItem)
                binding.animationView.startAnimation()
            }

            // On a decode error nothing is posted, so the overlay stays visible until the user
            // taps it.
            override fun onError() {
            }
        })
        binding.animationView.setCallback(object : SVGACallback {
            // Stops the animation and hides the award layer a second later
            override fun onFinished() {
                binding.animationView.stopAnimation()
                binding.layoutCoinAward.postDelayed(hideAwardRunnable, 1000)


            }

            override fun onPause() {
            }

            override fun onRepeat() {

            }

            override fun onStep(frame: Int, percentage: Double) {

            }
        })
    }
}
