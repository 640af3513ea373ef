/*
 * Client-side state and network calls for a task and coin program: account info, task list, task
 * and coin reports, coin exchange, order uploads, remote config and VIP skin lists. Each network
 * method returns at once unless VipUserTools reports isVipUser, and otherwise launches its work in
 * AppScope on the IO dispatcher, with most callbacks delivered on Main. Signed requests take a
 * server-adjusted timestamp from getServerTimestamp, sign the exact body string with the stored
 * etoken through buildSign, and post to the host from getRequestHost, which can refresh itself in
 * the background. When the server answers with a token error code, several calls start
 * getETokenRequest with a follow-up number and their callback, so the original request can run
 * again. Token, host, time offset, account data and upload flags live in PrefsUtils, while the
 * task list and exchanged goods names are kept in memory on the single instance from getInstance.
 */
package com.lorrelix.gifts

import com.lorrelix.api.ApiClient
import com.lorrelix.api.model.AccountInfoUpdateEvent
import com.lorrelix.api.model.ExchangeHistoryBean
import com.lorrelix.api.model.InAppOrderBean
import com.lorrelix.api.model.OrderBean
import com.lorrelix.api.model.TaskAccount
import com.lorrelix.api.model.TaskConfig
import com.lorrelix.api.model.TaskListBean
import com.lorrelix.api.model.VipSkinListBean
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.AppScope
import com.lorrelix.baselibrary.utils.AppUtils2
import com.lorrelix.baselibrary.utils.JsonUtil
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.billings.VipUserTools
import com.lorrelix.common.util.info.DeviceInfo
import com.lorrelix.util.DigestUtils
import com.lorrelix.util.HexUtils
import com.lorrelix.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The constructor is private and getInstance in the companion creates the only instance, so the
 * lists, busy flags and retry counters below act as state shared by every caller in the process.
 */
class TaskAccountUtil private constructor() {

    private val logTag = "TaskAccountUtil"

    /**
     * Each busy flag guards one kind of request: it is set before launching and cleared in a
     * finally block, so a second call made while one is running is dropped without calling its
     * callback.
     */
    @Volatile
    private var eTokenRequesting = false
    @Volatile
    private var accountInfoRequesting = false
    @Volatile
    private var configRequesting = false
    @Volatile
    private var hostRequesting = false
    @Volatile
    private var vipSkinRequesting = false
    @Volatile
    private var activeRequesting = false

    /**
     * Each counter allows one token refresh per kind of request after a token error. It is reset
     * to 0 only by a successful reply, so two token errors in a row without a success end in
     * onRequestFail. reportRetryCount is shared by reportReceiveCoin and reportTaskFinish.
     */
    private var accountInfoRetryCount = 0
    private var reportRetryCount = 0
    private var taskListRetryCount = 0
    private var activeRetryCount = 0

    /**
     * Filled only by replaceTasks and handed out as the same list by getTasks, so readers see
     * later replacements.
     */
    private val tasks = ArrayList<TaskListBean.DataBean.TasksBean>()
    /**
     * Kept only in memory, so it starts empty each time the process starts. Duplicates are
     * allowed, and hasExchangedGood only tests membership.
     */
    private val exchangedGoodNames = ArrayList<String>()

    /**
     * Interval in seconds between remote config fetches. It is read once when the instance is
     * built, with 86400 as the default, and requestConfig converts it to milliseconds.
     */
    private var configInterval: Int

    init {
        this.configInterval =
            PrefsUtils.getInt(BaseApp.mContext, "task_config_interval", 86400)
    }

    /**
     * Builds the signing string from the body, the token and the timestamp in a fixed layout,
     * digests it and hex-encodes the result. With body {}, token abc and ts 100, the string
     * becomes d{}:eabc:t:100. The body passed here must be the same string that is sent, or the
     * signature will not match.
     */
    private fun buildSign(body: String, token: String, ts: Int): String {
        val signStr = "d$body:e$token:t:$ts"
        val digest = DigestUtils.digest(signStr.toByteArray())
        return HexUtils.encode(digest)!!
    }

    /**
     * Returns the fixed test host while the companion flag is on. Otherwise it returns the stored
     * host, or the built-in default when none is stored, and starts a background host lookup once
     * the stored interval has passed.
     */
    private fun getRequestHost(): String {
        if (useTestHost) {
            return "https://task-test.example"
        }
        // Times are in whole seconds. With a last lookup at 1000, an interval of 43200 and now at
        // 50000, the difference of 49000 exceeds the interval and a lookup starts. A missing last
        // time reads as 0, so the first call always starts one.
        val nowSeconds = System.currentTimeMillis() / 1000
        val lastRequestTs = PrefsUtils.getInt(BaseApp.mContext, "task_host_last_request", 0)
        val interval = PrefsUtils.getInt(BaseApp.mContext, "task_host_request_interval", 43200)
        if (nowSeconds - lastRequestTs > interval) {
            updateRequestHost()
        }
        // The lookup runs asynchronously, so this call still returns the old host, and only later
        // calls see a new one.
        return PrefsUtils.getString(BaseApp.mContext, "task_request_host", "https://task-api.example")
    }

    /**
     * Subtracts the offset stored by saveTimeDiffer from local seconds. If local time was 1000
     * when the server reported 990, the offset is 10, and a later local time of 1005 yields 995.
     * With no offset stored, local time is used as is.
     */
    private fun getServerTimestamp(): Int {
        val nowSeconds = System.currentTimeMillis() / 1000
        val diff = PrefsUtils.getInt(BaseApp.mContext, KEY_TS_DIFFER, 0)
        return (nowSeconds - diff).toInt()
    }

    /**
     * Stores the balance and posts AccountInfoUpdateEvent so subscribers can reread the stored
     * values.
     */
    internal fun updateAccountCoin(coin: Int) {
        PrefsUtils.putInt(BaseApp.mContext, KEY_ACCOUNT_COIN, coin)
        EventBus.getDefault().post(AccountInfoUpdateEvent())
    }

    /**
     * The expiry is written only when positive, so a reply with 0 keeps any earlier stored expiry.
     * getVipExpiredDate compares the stored value with System.currentTimeMillis, so it is treated
     * as milliseconds.
     */
    internal fun saveAccountInfo(account: TaskAccount) {
        PrefsUtils.putString(BaseApp.mContext, KEY_ACCOUNT_NICKNAME, account.nickname)
        PrefsUtils.putString(BaseApp.mContext, KEY_USER_ID, account.user_id)
        PrefsUtils.putString(BaseApp.mContext, KEY_ACCOUNT_ICON, account.icon)
        PrefsUtils.putInt(BaseApp.mContext, KEY_ACCOUNT_COIN, account.coins)
        if (account.vip_expired_at > 0) {
            PrefsUtils.putLong(BaseApp.mContext, KEY_VIP_EXPIRED, account.vip_expired_at)
        }
        EventBus.getDefault().post(AccountInfoUpdateEvent())
    }

    /**
     * Read back by getEToken and used both as a header value and as part of the signature in every
     * signed request.
     */
    internal fun saveETokenValue(token: String) {
        PrefsUtils.putString(BaseApp.mContext, KEY_USER_ETOKEN, token)
    }

    internal fun addExchangedGood(goodName: String) {
        exchangedGoodNames.add(goodName)
    }

    /**
     * Appends every goods name in the history without clearing first, so repeated queries add
     * duplicates. Membership checks are not affected.
     */
    internal fun recordExchangeHistory(history: ExchangeHistoryBean) {
        for (record in history.data.exchange_history) {
            exchangedGoodNames.add(record.goods_name)
        }
    }

    /**
     * Stores local seconds minus server seconds, to be subtracted again in getServerTimestamp.
     */
    internal fun saveTimeDiffer(serverTime: Int) {
        val nowSeconds = System.currentTimeMillis() / 1000
        val diff = (nowSeconds - serverTime).toInt()
        PrefsUtils.putInt(BaseApp.mContext, KEY_TS_DIFFER, diff)
    }

    /**
     * A lookup runs only with the coin/VIP program on, one at a time. Host and interval are
     * overwritten only when the response gives a non-empty host or a positive interval, so a
     * partial reply keeps the old values.
     */
    private fun updateRequestHost() {
        if (VipUserTools.getInstance().isVipUser) {
            if (!hostRequesting) {
                hostRequesting = true
                AppScope.launch(Dispatchers.IO) {
                    try {
                        val data = ApiClient.service().getTaskRequestHost()
                        data?.let {
                            if (!it.host.isNullOrEmpty()) {
                                PrefsUtils.putString(BaseApp.mContext, "task_request_host", it.host)
                            }
                            if (it.interval > 0) {
                                PrefsUtils.putInt(BaseApp.mContext, "task_host_request_interval", it.interval)
                            }
                            // The lookup time is recorded for any non-null reply, even one that
                            // changed nothing. A null reply or an exception leaves it unchanged,
                            // so a later getRequestHost call starts another lookup.
                            val now = (System.currentTimeMillis() / 1000).toInt()
                            PrefsUtils.putInt(BaseApp.mContext, "task_host_last_request", now)
                        }
                    } catch (e: Exception) {
                    } finally {
                        hostRequesting = false
                    }
                }
            }
        }
    }

    /**
     * Clears before adding, so the list matches newTasks exactly afterwards.
     */
    internal fun replaceTasks(newTasks: List<TaskListBean.DataBean.TasksBean>) {
        tasks.clear()
        tasks.addAll(newTasks)
    }

    /**
     * Drives a two-step upload using the stored status. Status 0 or 2 sends a buy report, and its
     * success stores 1. Status 1 sends the other trade type, and its success stores 2. A buy
     * report is skipped when the stored upload id already equals the order info. Any other status
     * value does nothing.
     */
    fun reportPendingInAppOrder() {
        if (VipUserTools.getInstance().isVipUser) {
            val inappStatus = PrefsUtils.getInt(BaseApp.mContext, "inapp_upload_status", 0)
            when (inappStatus) {
                1 -> reportInAppOrder(false, null)
                0, 2 -> reportInAppOrder(true, null)
            }
        }
    }

    /**
     * Reports the stored inviter only while the upload flag is false and an inviter id is stored.
     * This method only reads the flag.
     */
    fun reportInviter() {
        if (VipUserTools.getInstance().isVipUser) {
            val hasUploaded = PrefsUtils.getBoolean(BaseApp.mContext, "isUpload_invite", false)
            if (!hasUploaded) {
                val inviteBy = PrefsUtils.getString(BaseApp.mContext, "inviter_accountId", "")
                if (!inviteBy.isNullOrEmpty()) {
                    reportActiveRequest(inviteBy, null)
                }
            }
        }
    }

    /**
     * Has no busy flag and no retry counter. A token error starts a token fetch with no follow-up
     * and fails the callback at once with the server's message.
     */
    fun exchangeCoinRequest(goodsName: String, type: Int, callback: TaskCallBack?) {
        if (VipUserTools.getInstance().isVipUser) {
            AppScope.launch(Dispatchers.IO) {
                try {
                    val ts = getServerTimestamp()
                    // The body is assembled by hand, and that same string is signed and sent.
                    val requestBody = "{\"type\":" + type + ", \"goods_name\": \"" + goodsName + "\"}"
                    val sign = buildSign(requestBody, getEToken(), ts)
                    val data = ApiClient.service().exchangeCoin(getRequestHost() + "/api/exchange/click_exchange/", getEToken(), sign, ts, requestBody)
                    if (data != null) {
                        when (data.result) {
                            RESULT_CODE_12001, RESULT_CODE_1020 -> {
                                getETokenRequest()
                                withContext(Dispatchers.Main) { callback?.onRequestFail(data.message) }
                            }
                            0 -> withContext(Dispatchers.Main) {
                                // The balance is updated only when the reply carries data, but the
                                // goods name is recorded and onRequestOk is called in either case.
                                data.data?.let { updateAccountCoin(it.now_coins) }
                                addExchangedGood(goodsName)
                                callback?.onRequestOk(data.data)
                            }
                            else -> withContext(Dispatchers.Main) { callback?.onRequestFail(data.message) }
                        }
                    } else {
                        withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) { callback?.onRequestFail(e.message) }
                }
            }
        }
    }

    /**
     * Fails at once without a network call when no etoken is stored or a request is already
     * running.
     */
    fun getAccountInfoRequest(callback: TaskCallBack?) {
        if (VipUserTools.getInstance().isVipUser) {
            if (getEToken().isEmpty()) {
                // Both early failures run on the caller's thread, while every later callback in
                // this method runs on Main.
                callback?.onRequestFail(null)
                return
            }
            if (accountInfoRequesting) {
                callback?.onRequestFail(null)
                return
            }

            accountInfoRequesting = true
            AppScope.launch(Dispatchers.IO) {
                try {
                    val ts = getServerTimestamp()
                    val requestBody = "{}"
                    val sign = buildSign(requestBody, getEToken(), ts)
                    val data = ApiClient.service().getAccountInfo(getRequestHost() + "/api/account/info/", getEToken(), sign, ts, requestBody)
                    if (data != null) {
                        when (data.result) {
                            RESULT_CODE_12001, RESULT_CODE_1020 -> {
                                // On the first token error the callback is handed to
                                // getETokenRequest with follow-up 1 instead of being called here.
                                // If that token fetch is dropped as busy, this callback is never
                                // called.
                                if (accountInfoRetryCount < 1) {
                                    getETokenRequest(1, callback)
                                    accountInfoRetryCount++
                                } else {
                                    withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                                }
                            }
                            0 -> {
                                accountInfoRetryCount = 0
                                withContext(Dispatchers.Main) { accountInfoSuccessNotifier(this@TaskAccountUtil, data, callback) }
                            }
                            else -> withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                        }
                    } else {
                        withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                } finally {
                    // Cleared only after the Main-thread callback returns, so a new request
                    // started from inside that callback is rejected as busy.
                    accountInfoRequesting = false
                }
            }
        }
    }

    /**
     * Stored balances at or above 9999999 are capped for display, so 12000000 is returned as
     * 9999999.
     */
    fun getAccountCoinCapped(): Int {
        val coins = PrefsUtils.getInt(BaseApp.mContext, KEY_ACCOUNT_COIN, 0)
        return if (coins >= 9999999) 9999999 else coins
    }

    fun getEToken(): String {
        return PrefsUtils.getString(BaseApp.mContext, KEY_USER_ETOKEN, "")
    }

    /**
     * nextRequest picks the follow-up after a new token is saved: 1 is account info, 2 is task
     * finish with taskName, 3 is the task list, 4 is the active report with inviteBy and 5 is the
     * coin receipt with taskName. 0 means no follow-up. While a fetch is running, further calls
     * are dropped, and their callback is never called.
     */
    fun getETokenRequest(nextRequest: Int = 0, callback: TaskCallBack? = null, taskName: String = "", inviteBy: String? = "") {
        if (VipUserTools.getInstance().isVipUser) {
            if (!eTokenRequesting) {
                eTokenRequesting = true
                AppScope.launch(Dispatchers.IO) {
                    try {
                        // The device id, advertising id and stored user id are sent unsigned,
                        // since no token may exist yet.
                        val adId = AdIdManager.getInstance().fetchAdId(BaseApp.mContext)
                        val zpId = DeviceInfo.getDeviceId(BaseApp.mContext)
                        val body = "{\"zpid\": \"$zpId\"," +
                                "\"ga_id\": \"$adId\"," +
                                "\"user_id\": \"${getUserId()}\"}"
                        Logger.debug(getTag(), "getEtoken: $body")
                        val result = ApiClient.service().fetchEToken(getRequestHost() + "/api/common/get_etoken/", body)
                        // A reply counts as success only with result 0 and non-null data. Any
                        // other reply fails the callback, and the follow-up does not run.
                        if (result != null && result.result == 0 && result.data != null) {
                            withContext(Dispatchers.Main) {
                                handleETokenResponse(this@TaskAccountUtil, result, nextRequest, callback, taskName, inviteBy)
                            }
                        } else {
                            withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                        }
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                    } finally {
                        eTokenRequesting = false
                    }
                }
            }
        }
    }

    fun getVipExpiredDate(): String {
        val expiredAt = PrefsUtils.getLong(BaseApp.mContext, KEY_VIP_EXPIRED, 0L)
        // An expiry of 0 or one in the past both return an empty string, but only a positive, past
        // expiry triggers clearing.
        if (expiredAt < System.currentTimeMillis()) {
            if (expiredAt > 0) {
                // After clearing, the backup subscription info is reported, and a successful
                // report refreshes account info. The stored expiry is left as it was.
                val hasCleared = VipUserTools.getInstance().clearStoredVip()
                if (hasCleared) {
                    val orderInfo = PrefsUtils.getString(BaseApp.mContext, "KEY_BACKUP_SUBS_INFO", "")
                    reportOrderInfoBean(orderInfo, object : TaskCallBack {
                        override fun onRequestOk(data: Any?) {
                            getAccountInfoRequest(null)
                        }

                        override fun onRequestFail(message: String?) {}
                    })
                }
            }
            return ""
        } else {
            // Formats in the US locale with day first, so an expiry on 5 March 2030 shows as
            // 05.03.2030.
            return SimpleDateFormat(
                "dd.MM.yyyy",
                Locale.US
            ).format(Date(expiredAt))
        }
    }

    /**
     * Replaces every occurrence of the fixed share prefix with the stored host. With nothing
     * stored, the URL is returned unchanged.
     */
    fun buildShareLink(url: String): String {
        val host = PrefsUtils.getString(
                BaseApp.mContext, "task_config_share_link", "")
        return if (host.isNullOrEmpty()) {
            url
        } else {
            url.replace("https://share.example/", host)
        }
    }

    fun getTag(): String {
        return logTag
    }

    fun getTasks(): List<TaskListBean.DataBean.TasksBean> {
        return tasks
    }

    /**
     * Has no busy flag, so overlapping calls each send a request.
     */
    fun getTaskListRequest(callback: TaskCallBack?) {
        if (VipUserTools.getInstance().isVipUser) {
            AppScope.launch(Dispatchers.IO) {
                try {
                    val ts = getServerTimestamp()
                    val requestBody = "{}"
                    val sign = buildSign(requestBody, getEToken(), ts)
                    val data = ApiClient.service().getTaskList(getRequestHost() + "/api/task/get_tasks/", getEToken(), sign, ts, requestBody)
                    if (data != null) {
                        when (data.result) {
                            RESULT_CODE_12001, RESULT_CODE_1020 -> {
                                // A token error hands off to getETokenRequest with follow-up 3
                                // once. A second token error in a row, with no success between
                                // them, fails the callback.
                                if (taskListRetryCount < 1) {
                                    getETokenRequest(3, callback)
                                    taskListRetryCount++
                                } else {
                                    withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                                }
                            }
                            0 -> {
                                taskListRetryCount = 0
                                withContext(Dispatchers.Main) { taskListRequestSucceeded(this@TaskAccountUtil, data, callback) }
                            }
                            else -> withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                        }
                    } else {
                        withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                }
            }
        }
    }

    fun getUserId(): String {
        return PrefsUtils.getString(BaseApp.mContext, KEY_USER_ID, "")
    }

    /**
     * False with the coin/VIP program off. Downloaded skins are checked first, then the keys of the
     * cached online price map. The stored download list starts with a comma, so splitting gives an
     * empty first entry. An empty name is rejected above, so it never matches that entry.
     */
    fun isVipSkin(skinName: String?): Boolean {
        if (VipUserTools.getInstance().isVipUser) {
            if (skinName == null || skinName.isEmpty()) return false
            val downloadList = PrefsUtils.getString(BaseApp.mContext,
                    "DOWNLOAD_VIP_SKIN_LIST", "")
            val downloadVipSkins = downloadList.split(",")
            return if (downloadVipSkins.contains(skinName)) {
                true
            } else {
                // Only the keys of skin_prices are tested, so the price values do not affect the
                // result.
                val vipSkinList = PrefsUtils.getObject("ONLINE_VIP_SKIN_LIST",
                    VipSkinListBean.DataBean::class.java)
                if (vipSkinList != null) {
                    vipSkinList.skin_prices.containsKey(skinName)
                } else false
            }
        }
        return false
    }

    fun hasExchangedGood(name: String): Boolean {
        return exchangedGoodNames.contains(name)
    }

    /**
     * A token error starts a token fetch with no follow-up and fails the callback, so the caller
     * must query again.
     */
    fun queryExchangeHistory(callback: TaskCallBack?) {
        if (VipUserTools.getInstance().isVipUser) {
            AppScope.launch(Dispatchers.IO) {
                try {
                    val ts = getServerTimestamp()
                    val requestBody = "{}"
                    val sign = buildSign(requestBody, getEToken(), ts)
                    val data = ApiClient.service().getExchangeHistory(getRequestHost() + "/api/exchange/exchange_history/", getEToken(), sign, ts, requestBody)
                    if (data != null) {
                        when (data.result) {
                            RESULT_CODE_12001, RESULT_CODE_1020 -> {
                                getETokenRequest()
                                withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                            }
                            0 -> withContext(Dispatchers.Main) {
                                recordExchangeHistory(data)
                                callback?.onRequestOk(data.data)
                            }
                            else -> withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                        }
                    } else {
                        withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                }
            }
        }
    }

    /**
     * Only one active report runs at a time. On success the account info is refreshed before the
     * callback runs.
     */
    fun reportActiveRequest(inviteBy: String?, callback: TaskCallBack?) {
        if (VipUserTools.getInstance().isVipUser) {
            if (!activeRequesting) {
                activeRequesting = true
                AppScope.launch(Dispatchers.IO) {
                    try {
                        val ts = getServerTimestamp()
                        val isUpgraded = if (AppUtils2.isUpgrade()) 1 else 0
                        // A null inviteBy becomes the text null inside the quotes through Kotlin
                        // string templating.
                        val requestBody = "{\"inviter\": \"$inviteBy\", \"is_upgrade\": $isUpgraded, \"vercode\": 573 }"
                        val sign = buildSign(requestBody, getEToken(), ts)
                        val data = ApiClient.service().reportActive(getRequestHost() + "/api/account/invite/", getEToken(), sign, ts, requestBody)
                        if (data != null) {
                            when (data.result) {
                                RESULT_CODE_12001, RESULT_CODE_1020 -> {
                                    if (activeRetryCount < 1) {
                                        // The inviter is passed on with follow-up 4 so the report
                                        // can be resent after a new token arrives.
                                        getETokenRequest(4, callback, "", inviteBy)
                                        activeRetryCount++
                                    } else {
                                        withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                                    }
                                }
                                0 -> {
                                    activeRetryCount = 0
                                    withContext(Dispatchers.Main) {
                                        getAccountInfoRequest(null)
                                        callback?.onRequestOk(null)
                                    }
                                }
                                else -> withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                            }
                        } else {
                            withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                        }
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                    } finally {
                        activeRequesting = false
                    }
                }
            }
        }
    }

    /**
     * tradeType is 0 for a buy report and 1 otherwise. Nothing is sent when no in-app order info
     * is stored.
     */
    fun reportInAppOrder(isBuyItem: Boolean, callback: TaskCallBack?) {
        if (VipUserTools.getInstance().isVipUser) {
            val tradeType = if (!isBuyItem) 1 else 0
            val orderInfo = PrefsUtils.getString(BaseApp.mContext, "inapp_order_info", "")
            if (!orderInfo.isNullOrEmpty()) {
                if (isBuyItem) {
                    val inappId = PrefsUtils.getString(BaseApp.mContext, "inapp_upload_id", "")
                    // Prevents resending a buy report for an order whose info was already stored
                    // as uploaded.
                    if (inappId == orderInfo) return
                }
                AppScope.launch(Dispatchers.IO) {
                    try {
                        val ts = getServerTimestamp()
                        val json = JsonUtil.getInstance().toJson(InAppOrderBean(tradeType, orderInfo))!!
                        val sign =
                            buildSign(json, getEToken(), ts)
                        Logger.debug(getTag(), "$tradeType , $orderInfo")
                        val data = ApiClient.service().getInAppPurchase(getRequestHost() + "/api/order/in_app_product/", getEToken(), sign, ts, json)
                        if (data != null && data.result == 0) {
                            // Upload status 1 after a buy report and 2 after the other kind drives
                            // the next step of reportPendingInAppOrder.
                            val status = if (!isBuyItem) 2 else 1
                            PrefsUtils.putInt(BaseApp.mContext, "inapp_upload_status", status)
                            if (isBuyItem) {
                                PrefsUtils.putString(BaseApp.mContext, "inapp_upload_id", orderInfo)
                            }
                            withContext(Dispatchers.Main) { reportInAppOrderCallback1(isBuyItem, data, callback) }
                        } else {
                            // For a buy report, result 17003 also records the order as uploaded,
                            // so it is not sent again, yet the callback still fails.
                            if (data != null && data.result == RESULT_CODE_17003 && isBuyItem) {
                                PrefsUtils.putString(BaseApp.mContext, "inapp_upload_id", orderInfo)
                            }
                            withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                        }
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                    }
                }
            }
        }
    }

    /**
     * Uses the companion flag, so only one order report runs at a time. Nothing is sent when
     * neither the argument nor the stored subscription info has a value.
     */
    fun reportOrderInfoBean(orderInfo: String?, callback: TaskCallBack?) {
        if (VipUserTools.getInstance().isVipUser) {
            if (!orderReporting) {
                val reportInfo = if (orderInfo.isNullOrEmpty())
                    PrefsUtils.getString(BaseApp.mContext, "subsc_order_info", "") else orderInfo
                if (!reportInfo.isNullOrEmpty()) {
                    orderReporting = true
                    AppScope.launch(Dispatchers.IO) {
                        try {
                            val ts = getServerTimestamp()
                            val json = JsonUtil.getInstance().toJson(OrderBean(reportInfo))!!
                            val sign =
                                buildSign(json, getEToken(), ts)
                            val data = ApiClient.service().getOrderInfo(getRequestHost() + "/api/order/record/", getEToken(), sign, ts, json)
                            if (data != null && data.result == 0) {
                                // The stored subscription info is cleared on success even when the
                                // reported info came from the argument.
                                PrefsUtils.putString(BaseApp.mContext, "subsc_order_info", "")
                                withContext(Dispatchers.Main) { callback?.onRequestOk(null) }
                            } else {
                                withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                            }
                        } catch (e: Exception) {
                            withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                        } finally {
                            orderReporting = false
                        }
                    }
                }
            }
        }
    }

    /**
     * A token error hands off to getETokenRequest with follow-up 5 and the task name. The retry
     * counter is shared with reportTaskFinish, so a pending token retry in one blocks a retry in
     * the other until a success resets it.
     */
    fun reportReceiveCoin(taskName: String, callback: TaskCallBack?) {
        if (VipUserTools.getInstance().isVipUser) {
            AppScope.launch(Dispatchers.IO) {
                try {
                    val ts = getServerTimestamp()
                    val requestBody = "{\"task_name\": \"$taskName\"}"
                    val sign = buildSign(requestBody, getEToken(), ts)
                    val data = ApiClient.service().receiveCoin(getRequestHost() + "/api/task/receive_coins/", getEToken(), sign, ts, requestBody)
                    if (data != null) {
                        when (data.result) {
                            RESULT_CODE_12001, RESULT_CODE_1020 -> {
                                if (reportRetryCount < 1) {
                                    getETokenRequest(5, callback, taskName)
                                    reportRetryCount++
                                } else {
                                    withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                                }
                            }
                            0 -> {
                                reportRetryCount = 0
                                withContext(Dispatchers.Main) { ReportReceiveCoinCallback2(this@TaskAccountUtil, data, callback)() }
                            }
                            else -> withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                        }
                    } else {
                        withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                }
            }
        }
    }

    /**
     * Works like reportReceiveCoin but posts to the finish endpoint and uses follow-up 2 for the
     * token retry.
     */
    fun reportTaskFinish(taskName: String, callback: TaskCallBack?) {
        if (VipUserTools.getInstance().isVipUser) {
            AppScope.launch(Dispatchers.IO) {
                try {
                    val ts = getServerTimestamp()
                    val requestBody = "{\"task_name\": \"$taskName\"}"
                    val sign = buildSign(requestBody, getEToken(), ts)
                    val data = ApiClient.service().finishTask(getRequestHost() + "/api/task/finish_task/", getEToken(), sign, ts, requestBody)
                    if (data != null) {
                        when (data.result) {
                            RESULT_CODE_12001, RESULT_CODE_1020 -> {
                                if (reportRetryCount < 1) {
                                    getETokenRequest(2, callback, taskName)
                                    reportRetryCount++
                                } else {
                                    withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                                }
                            }
                            0 -> {
                                reportRetryCount = 0
                                withContext(Dispatchers.Main) { reportTaskFinishEvent(data, callback) }
                            }
                            else -> withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                        }
                    } else {
                        withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) { callback?.onRequestFail(null) }
                }
            }
        }
    }

    fun requestConfig() {
        if (VipUserTools.getInstance().isVipUser) {
            if (!configRequesting) {
                val lastRequestTs = PrefsUtils.getLong(BaseApp.mContext, "task_config_last_request", 0L)
                // The time check is in milliseconds. With the default interval of 86400 seconds, a
                // fetch happens only when at least 86400000 ms have passed since the last applied
                // config.
                if (System.currentTimeMillis() - lastRequestTs >= configInterval * 1000L) {
                    configRequesting = true
                    AppScope.launch(Dispatchers.IO) {
                        try {
                            val data = ApiClient.service().getTaskConfig(getRequestHost() + "/api/common/config/")
                            if (data != null && data.result == 0 && data.data != null) {
                                val config = JsonUtil.getInstance().fromJson(data.data.config, TaskConfig::class.java)
                                if (config != null) {
                                    withContext(Dispatchers.Main) {
                                        applyTaskConfig(config)
                                        // The fetch time is stored only after a config is parsed
                                        // and applied, so a failed fetch or parse lets the next
                                        // call try again.
                                        PrefsUtils.putLong(BaseApp.mContext, "task_config_last_request", System.currentTimeMillis())
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        } finally {
                            configRequesting = false
                        }
                    }
                }
            }
        }
    }

    fun requestVipSKinForUpdateUser() {
        if (VipUserTools.getInstance().isVipUser) {
            // Under AppUtils2.isOverseas the request flag is set without fetching, so the online
            // list is never loaded there.
            if (AppUtils2.isOverseas()) {
                PrefsUtils.putBoolean(BaseApp.mContext, "IS_ONLINE_VIP_SKIN_LIST_REQUEST", true)
            } else {
                val isOnlineVipSkinListRequested = PrefsUtils.getBoolean(BaseApp.mContext,
                    "IS_ONLINE_VIP_SKIN_LIST_REQUEST", false)
                // The flag is set only after a successful reply, so a failed fetch is retried on
                // the next call. Once a list is stored, it is never fetched again.
                if (!isOnlineVipSkinListRequested) {
                    if (!vipSkinRequesting) {
                        vipSkinRequesting = true
                        AppScope.launch(Dispatchers.IO) {
                            try {
                                val data =
                                    ApiClient.service().getVipSkinList(country = "saudi")
                                if (data != null && data.result == 0 && data.data != null) {
                                    PrefsUtils.putObject("ONLINE_VIP_SKIN_LIST",
                                            data.data)
                                    PrefsUtils.putBoolean(BaseApp.mContext,
                                            "IS_ONLINE_VIP_SKIN_LIST_REQUEST", true)
                                }
                            } catch (e: Exception) {
                            } finally {
                                vipSkinRequesting = false
                            }
                        }
                    }
                }
            }
        }
    }

    fun saveDownloadVipSkin(skinName: String?) {
        if (VipUserTools.getInstance().isVipUser) {
            if (skinName != null && skinName.isNotEmpty()) {
                val skinList = PrefsUtils.getString(BaseApp.mContext, "DOWNLOAD_VIP_SKIN_LIST", "")
                // Appends without checking for duplicates. Starting from an empty value, saving a
                // and then b gives ,a,b, which isVipSkin splits into an empty entry, a and b.
                val newValue = skinList + "," + skinName
                PrefsUtils.putString(BaseApp.mContext, "DOWNLOAD_VIP_SKIN_LIST", newValue)
            }
        }
    }

    companion object {

        /**
         * TYPE_3_ALT through TYPE_5_ALT have the same values as TYPE_3 through TYPE_5, so they
         * compare equal to them.
         */
        const val TYPE_1 = 1
        const val TYPE_2 = 2
        const val TYPE_3 = 3
        const val TYPE_4 = 4
        const val TYPE_5 = 5
        const val TYPE_3_ALT = 3
        const val TYPE_4_ALT = 4
        const val TYPE_5_ALT = 5

        /**
         * Results 1020 and 12001 are treated as token errors and start a token fetch. 17003 is
         * checked only by reportInAppOrder.
         */
        const val RESULT_CODE_1020 = 1020
        const val RESULT_CODE_12001 = 12001
        const val RESULT_CODE_17003 = 17003

        /**
         * PrefsUtils keys shared by the account methods above, including the token, user id, time
         * offset, profile fields, balance and VIP expiry.
         */
        const val KEY_USER_ETOKEN = "task_user_etoken"
        const val KEY_USER_ID = "task_user_id"
        const val KEY_TS_DIFFER = "task_ts_differ"
        const val KEY_ACCOUNT_NICKNAME = "task_account_nickname"
        const val KEY_ACCOUNT_ICON = "task_account_icon"
        const val KEY_ACCOUNT_COIN = "task_account_coin"
        const val KEY_VIP_EXPIRED = "task_vip_expired"

        /**
         * Kept in the companion and exposed through setOrderReporting, so code outside the
         * instance can also mark an order report as running or finished.
         */
        @Volatile
        private var orderReporting = false

        /**
         * When set, getRequestHost returns the test host and skips the host lookup entirely.
         */
        private var useTestHost = false

        fun isUseTestHost(): Boolean {
            return useTestHost
        }

        fun isOrderReporting(): Boolean {
            return orderReporting
        }

        fun setUseTestHost(value: Boolean) {
            useTestHost = value
        }

        fun setOrderReporting(value: Boolean) {
            orderReporting = value
        }

        private var instance: TaskAccountUtil? = null

        @JvmStatic
        fun getInstance(): TaskAccountUtil {
            if (instance == null) {
                instance = TaskAccountUtil()
            }
            return instance!!
        }
    }

    /**
     * Both methods default their argument to null. Results from the network methods above arrive
     * on Main, except the early failures in getAccountInfoRequest, which run on the caller's
     * thread.
     */
    interface TaskCallBack {
        fun onRequestOk(data: Any? = null)

        fun onRequestFail(message: String? = null)
    }

}
