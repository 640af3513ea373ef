/*
 * Wraps a Play Billing client whose life follows a lifecycle owner: onCreate builds the client and
 * connects, and a successful setup resets the reconnect backoff, queries product details for one
 * subscription and two in-app products into a shared map, and queries existing purchases.
 * Subscription purchases flow through processPurchases, which stores order ids in preferences,
 * starts acknowledgement for unacknowledged ones and grants or revokes VIP. In-app purchases store
 * an order id and token that consumeInAppPurchase later spends. Failed setups and disconnects
 * reschedule connect on the main looper with doubling delays, onResume reconnects or requeries,
 * onDestroy ends a ready connection, and results and changes are posted on the default EventBus.
 */
package com.lorrelix.billings

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import events.BillingResultEvent
import events.PurchaseInfoChangedEvent
import events.OrderChangeEvent

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.lorrelix.baselibrary.AppScope
import com.lorrelix.baselibrary.utils.LogUtils
import com.lorrelix.baselibrary.utils.PrefsUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import kotlin.math.min
import kotlin.math.pow

/**
 * 封装Google billing client业务
 */
class BillingClientHelper(applicationContext: Context) :
        DefaultLifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener,
        ProductDetailsResponseListener,
        PurchasesResponseListener {

    private val appContext = applicationContext
    private val tag = "BillingClientHelper"
    /**
     * Assigned only in onCreate, but every other method reads it, so calling any of them before
     * the lifecycle reaches onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Delay for the next scheduled reconnect; scheduleReconnect doubles it, and a successful setup
     * resets it to INITIAL_RETRY_DELAY_MS.
     */
    private var retryDelayMs: Long = INITIAL_RETRY_DELAY_MS
    /**
     * Set true on a successful setup and false on a disconnect; the readiness checks in this class
     * read billingClient.isReady instead.
     */
    private var isReady: Boolean = false
    /**
     * Keyed by product id and filled by both the subscription query and the in-app details query;
     * entries are replaced, never removed.
     */
    private val productDetailsMap: MutableMap<String, ProductDetails> = mutableMapOf()

    companion object {

        // The library's purchase-state values, exposed as public constants.
        const val PURCHASE_STATE_PURCHASED = Purchase.PurchaseState.PURCHASED
        const val PURCHASE_STATE_PENDING = Purchase.PurchaseState.PENDING
        const val PURCHASE_STATE_UNSPECIFIED = Purchase.PurchaseState.UNSPECIFIED_STATE

        const val SUBS_BASIC_ID = "basic_subscription" //根订阅
        const val BASIC_ONE_MONTH_ID = "basic1month" //一个月
        const val BASIC_MONTHLY_ID = "basicmonthly"
        const val BASIC_YEARLY_ID = "basicyearly"

        const val GAS_ID = "gas"
        const val PREMIUM_ID = "premium"


        private const val INITIAL_RETRY_DELAY_MS = 1_000L
        private const val MAX_RETRY_DELAY_MS = 900_000L
        // Number of loop passes acknowledgePurchase makes for one token.
        private const val MAX_ACK_RETRIES = 3

        // A static handler on the main looper, so reconnect attempts run on the UI thread
        // whichever thread scheduled them.
        private val MAIN_HANDLER = Handler(Looper.getMainLooper())

        // Drives both the subs details query and the expected count that onProductDetailsResponse
        // logs.
        private val SUBS_PRODUCT_IDS: List<String> = listOf(
                SUBS_BASIC_ID
        )

        //一次性消耗（游戏内货币，道具等）
        private val INAPP_PRODUCT_IDS: List<String> = listOf(
                GAS_ID,
                PREMIUM_ID
        )
    }


    /**
     * purchases 有可能是null
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        LogUtils.d(tag, "onPurchasesUpdated: $responseCode $debugMessage")
        // Every result, including cancellations and errors, is posted as a BillingResultEvent
        // before its code is examined.
        EventBus.getDefault().post(BillingResultEvent(responseCode, debugMessage))

        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A null list on OK still goes to processPurchases, which treats it like an empty
                // list and revokes VIP.
                if (purchases == null) {
                    LogUtils.d(tag, "onPurchasesUpdated: null purchase list")
                    processPurchases(null)
                } else {
                    processPurchases(purchases)
                }
            }
            // The non-OK branches only log; no state or preference changes here.
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                LogUtils.d(tag, "onPurchasesUpdated: User canceled the purchase")
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                LogUtils.d(tag, "onPurchasesUpdated: The user already owns this item")
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                LogUtils.d(tag, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The product ID must match and the APK you " +
                        "are using must be signed with release keys."
                )
            }
            else -> {
                LogUtils.d(tag, "其他错误")
            }
        }
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: MutableList<Purchase>) {
        // Only Play's own answer tells the purchases; a failed query (no connection) is no empty list
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            processPurchases(purchasesList)
        }
    }

    override fun onProductDetailsResponse(billingResult: BillingResult,
                   productDetailResult: QueryProductDetailsResult) {
        // Wrapping the raw code gives the category checks used below; both non-OK branches log the
        // same line.
        val responseCode = BillingResponse(billingResult.responseCode)
        val debugMessage = billingResult.debugMessage
        when {
            responseCode.isOk -> {
                // Only the subscription ids are counted as expected, although this listener also
                // answers the in-app query.
                val expectedSize = SUBS_PRODUCT_IDS.size
                val productDetailsList = productDetailResult.productDetailsList
                if (productDetailsList.isEmpty()) {
                    LogUtils.d(tag, "onProductDetailsResponse: Expected $expectedSize" +
                            ", Found null ProductDetails. " +
                            "Check to see if the products you requested are correctly " +
                            "published in the Google Play Console."
                    )
                } else {
                    for (productDetails in productDetailsList) {
                        productDetailsMap[productDetails.productId] = productDetails
                    }

                    // Counts every entry in the shared map. After one subscription detail and two
                    // in-app details arrive, it reads 3 against an expected 1, so the mismatch
                    // message is logged; a repeated query that returns the same ids leaves the
                    // size unchanged.
                    val foundSize = productDetailsMap.size
                    LogUtils.d(tag, if (foundSize == expectedSize) {
                        "onProductDetailsResponse: Found $foundSize ProductDetails"
                    } else {
                        "onProductDetailsResponse: Expected $expectedSize" +
                                ", Found $foundSize ProductDetails. " +
                                "Check to see if the products you requested are correctly" +
                                " published in the Google Play Console."
                    })

                    LogUtils.d(tag, "productsWithProductDetails: $productDetailsMap")
                }
            }
            responseCode.isCanceledOrUnsupported -> {
                LogUtils.d(tag, "onProductDetailsResponse: ${responseCode.responseCode} $debugMessage")
            }
            else -> {
                LogUtils.d(tag, "onProductDetailsResponse: ${responseCode.responseCode} $debugMessage")
            }
        }
    }

    //处理新增订阅
    private fun processPurchases(purchases: List<Purchase>?) {
        LogUtils.d(tag, "processPurchases: ${purchases?.size} purchase(s)")
        // Any non-empty list returns after the loop, so VIP is revoked only for a null or empty
        // list; a list that holds only in-app purchases leaves VIP as it is.
        if (!purchases.isNullOrEmpty()) {
            for (purchase in purchases) {
                //区分对待订阅和单次内购
                if (purchase.products.contains("basic_subscription")) {
                    //  订阅
                    when (purchase.purchaseState) {
                        // Only PURCHASED subscriptions are handled; PENDING and unspecified states
                        // fall through with no change.
                        Purchase.PurchaseState.PURCHASED -> {
                            // An acknowledged purchase only records its order id under the backup
                            // key. An unacknowledged one records it under subsc_order_info, posts
                            // an OrderChangeEvent and starts acknowledgement in AppScope on the
                            // main dispatcher.
                            if (purchase.isAcknowledged) {
                                PrefsUtils.putString(appContext, "KEY_BACKUP_SUBS_INFO", purchase.orderId)
                            } else {
                                PrefsUtils.putString(appContext, "subsc_order_info", purchase.orderId)
                                EventBus.getDefault()
                                        .post(OrderChangeEvent())
                                AppScope.launch(Dispatchers.Main) {
                                    acknowledgePurchase(purchase.purchaseToken)
                                }
                            }

                            // Runs for every purchased subscription, whether or not it was already
                            // acknowledged.
                            VipUserTools.getInstance().applyPurchase(purchase)

                        }
                    }
                } else if (purchase.products.contains("gas") || purchase.products.contains("premium")) {
                    // 游戏内购买的道具
                    val previousOrder = PrefsUtils.getString(appContext, "inapp_order_info", "")
                    // The stored order id is overwritten for each matching purchase, so with
                    // several in the list the last one wins; the event fires whenever an order id
                    // differs from the value stored just before it.
                    PrefsUtils.putString(appContext, "inapp_order_info", purchase.orderId)
                    // The token is saved only for PURCHASED, so a pending purchase updates the
                    // order id but leaves any earlier token for consumeInAppPurchase.
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        PrefsUtils.putString(appContext, "inapp_purchase_token", purchase.purchaseToken)
                    }
                    if (previousOrder != purchase.orderId) {
                        EventBus.getDefault()
                                .post(PurchaseInfoChangedEvent())
                    }
                }
            }
            return
        }
        // 没有任何购买记录时撤销VIP
        VipUserTools.getInstance().revokeVip()
    }

    // Product Details
    private fun queryProductDetails() {
        // Each request carries a single product type, so subscriptions and in-app products are
        // asked for separately; both answers arrive at onProductDetailsResponse.
        val subsParams = QueryProductDetailsParams.newBuilder().setProductList(SUBS_PRODUCT_IDS.map { productId ->
            return@map QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("subs").build()
        }).build()
        LogUtils.d(tag, "queryProductDetailsAsync")
        billingClient.queryProductDetailsAsync(subsParams, this)

        val inAppParams = QueryProductDetailsParams.newBuilder().setProductList(INAPP_PRODUCT_IDS.map { productId ->
            return@map QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("inapp").build()
        }).build()
        LogUtils.d(tag, "queryProductDetailsAsync")
        billingClient.queryProductDetailsAsync(inAppParams, this)
    }

    override fun onBillingServiceDisconnected() {
        //重连就已经处理了所有情况了
        isReady = false
        scheduleReconnect()
    }

    private fun connect() {
        // If startConnection throws, the client is ended and no reconnect is scheduled from this
        // path.
        try {
            billingClient.startConnection(this)  //异步耗时操作
        } catch (e: Exception) {
            billingClient.endConnection()
        }
    }

    private fun queryPurchases() {
        //重连失败
        if (!billingClient.isReady) {
            LogUtils.d(tag, "queryPurchases: BillingClient is not ready")
            connect()
        }
        /* 查询此用户的所有购买过的订阅列表 */
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), this)
        /* 查询此用户的所有购买过的道具列表 */
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build()) { _, list -> saveOrderInfo(list) }
    }

    // 指数退避重连，间隔上限为MAX_RETRY_DELAY_MS
    private fun scheduleReconnect() {
        // Posts with the current delay, then doubles it: 1000, 2000 and 4000 ms and so on, up to
        // 512000 ms on the tenth try. After that, 1024000 is capped to 900000 for every later try
        // until a successful setup resets it.
        MAIN_HANDLER.postDelayed({ connect() }, retryDelayMs)
        retryDelayMs = min(retryDelayMs * 2, MAX_RETRY_DELAY_MS)
    }

    override fun onCreate(owner: LifecycleOwner) {
        LogUtils.d(tag, "ON_CREATE")
        // Pending purchases are enabled for one-time products, so in-app purchases can arrive as
        // PENDING; processPurchases and saveOrderInfo store a token only for PURCHASED.
        billingClient = BillingClient.newBuilder(appContext)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection().build()
        LogUtils.d(tag, "BillingClient: Start connection...")
        connect()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        LogUtils.d(tag, "onBillingSetupFinished: $responseCode $debugMessage")
        //The BillingClient is ready. You can query purchases here
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Resetting here means the next disconnect starts the backoff again at one second.
                retryDelayMs = INITIAL_RETRY_DELAY_MS
                isReady = true
                queryProductDetails()
                queryPurchases()
            }
            else -> {
                // Any non-OK setup code schedules another connect with the growing delay.
                scheduleReconnect()
            }
        }
    }

    //尝试发起Google Play购买流程。
    fun launchBillingFlow2(activity: Activity, params: BillingFlowParams): Int {
        // Readiness is only logged; the flow is launched regardless and its immediate response
        // code is returned, while the purchase outcome itself arrives later in onPurchasesUpdated.
        if (!billingClient.isReady) {
            LogUtils.d(tag, "launchBillingFlow: BillingClient is not ready")
        }
        val billingResult = billingClient.launchBillingFlow(activity, params)
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        LogUtils.d(tag, "launchBillingFlow: BillingResponse $responseCode $debugMessage")
        return responseCode
    }

    private fun acknowledgePurchase(purchaseToken: String) {
        val params = AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
        // Each pass starts one acknowledge request with the same params; the callback writes the
        // captured variables, sorts the result by category and only logs.
        for (ackCount in 1..MAX_ACK_RETRIES) {
            var responseCode = BillingResponse(500)
            var billingResult: BillingResult? = null
            billingClient.acknowledgePurchase(params) { result: BillingResult ->
                responseCode = BillingResponse(result.responseCode)
                billingResult = result
                // A code that falls in none of these categories ends the callback without a log.
                when {
                    responseCode.isOk -> {
                        LogUtils.d(tag, "Acknowledge success - token: $purchaseToken")
                    }
                    responseCode.isAlreadyOwned -> {
                        LogUtils.d(tag, "Token $purchaseToken is already owned.")
                    }
                    responseCode.isRetryable -> {
                        val delayMs = 2.0.pow(ackCount.toDouble()).toLong() * 1000
                        if (ackCount < MAX_ACK_RETRIES) {
                            LogUtils.d(tag, "Retrying($ackCount) to acknowledge " +
                                    "for token " +
                                    "$purchaseToken" +
                                    " - code: ${billingResult!!.responseCode}, " +
                                    "message: " +
                                    "${billingResult!!.debugMessage}")
                        }
                    }
                    responseCode.isCanceledOrUnsupported
                            || responseCode.isUnavailable -> {
                        LogUtils.d(tag, "Failed to acknowledge for token " +
                                "$purchaseToken" +
                                " - code: ${billingResult!!.responseCode}, message: ${billingResult!!.debugMessage}")
                    }
                }
            }
        }
    }

    private fun saveOrderInfo(purchases: List<Purchase>?) {
        // Called with the in-app query's list. A null or empty list clears both stored keys, so a
        // later consumeInAppPurchase returns early.
        if (!purchases.isNullOrEmpty()) {
            for (purchase in purchases) {
                if (purchase.products.contains("gas") || purchase.products.contains("premium")) {
                    val previousOrder = PrefsUtils.getString(appContext, "inapp_order_info", "")
                    PrefsUtils.putString(appContext, "inapp_order_info", purchase.orderId)
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        PrefsUtils.putString(appContext, "inapp_purchase_token", purchase.purchaseToken)
                    }
                    if (previousOrder != purchase.orderId) {
                        EventBus.getDefault()
                                .post(PurchaseInfoChangedEvent())
                    }
                }
            }
        } else {
            PrefsUtils.putString(appContext, "inapp_order_info", "")
            PrefsUtils.putString(appContext, "inapp_purchase_token", "")
        }
    }

    //消耗本地保存的内购token
    fun consumeInAppPurchase() {
        // The token comes only from a PURCHASED in-app purchase saved by processPurchases or
        // saveOrderInfo; if none is stored, nothing is sent.
        val consumeToken = PrefsUtils.getString(appContext, "inapp_purchase_token", "")
        if (consumeToken.isNullOrEmpty()) return
        val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(consumeToken)
                .build()
        billingClient.consumeAsync(consumeParams) { billingResult: BillingResult, _: String ->
            LogUtils.d(tag, "consume InApp purchase $billingResult ")
            // Only a successful consume clears the stored order and token; on failure they stay,
            // so a later call sends the same token again.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                PrefsUtils.putString(appContext, "inapp_order_info", "")
                PrefsUtils.putString(appContext, "inapp_purchase_token", "")
            }
        }
    }

    /**
     * Returns the backing map itself rather than a snapshot, so later query results show up in
     * what callers hold.
     */
    fun getProductDetails(): Map<String, ProductDetails> {
        return productDetailsMap
    }

    override fun onResume(owner: LifecycleOwner) {
        LogUtils.d(tag, "ON_RESUME")
        //重连
        if (!billingClient.isReady) {
            connect()
            return
        }
        queryPurchases()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        LogUtils.d(tag, "ON_DESTROY")
        // Only a ready client is ended; a client that is still connecting or already disconnected
        // is left alone.
        if (billingClient.isReady) {
            LogUtils.d(tag, "BillingClient can only be used once -- closing connection")
            billingClient.endConnection() // Can only be used once -- closing connection
        }
    }

    /**
     * Inline value class over the raw response code, so the category checks add no allocation;
     * each getter compares against library constants, and no code belongs to more than one
     * category.
     */
    @JvmInline
    private value class BillingResponse(val responseCode: Int) {
        val isOk: Boolean
            inline get() = responseCode == BillingClient.BillingResponseCode.OK

        val isAlreadyOwned: Boolean
            inline get() = responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED

        val isRetryable: Boolean
            inline get() = when (responseCode) {
                BillingClient.BillingResponseCode.ERROR,
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> true
                else -> false
            }

        val isUnavailable: Boolean
            inline get() = when (responseCode) {
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
                BillingClient.BillingResponseCode.DEVELOPER_ERROR -> true
                else -> false
            }

        val isCanceledOrUnsupported: Boolean
            inline get() = when (responseCode) {
                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
                BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
                BillingClient.BillingResponseCode.USER_CANCELED -> true
                else -> false
            }
    }

}
