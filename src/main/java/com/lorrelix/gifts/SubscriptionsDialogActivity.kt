/*
 * Shows a subscription screen for buying or managing a VIP plan. When
 * VipUserTools.getInstance().clearStoredVip() returns true, the plan cards and buy button are
 * hidden and an expiry date is shown; otherwise the user picks one of three plan cards. The buy
 * button turns the selected key into a base plan id, finds that plan's offer token on the
 * "basic_subscription" product details held by BillingClientHelper, and starts the billing flow.
 * The activity stays subscribed to EventBus from onCreate to onDestroy, so a BillingResultEvent
 * posted after the flow shows its message and closes the screen.
 */
package com.lorrelix.gifts

import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import app.databinding.SubscriptionsDialogBinding
import events.BillingResultEvent
import com.android.billingclient.api.BillingFlowParams
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.base.BaseActivity
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.billings.BillingClientHelper
import com.lorrelix.billings.VipUserTools
import com.lorrelix.ime.font.FontManager
import com.lorrelix.imagelibrary.ImageLoader
import com.lorrelix.softkeyboard.skin.Skin
import com.lorrelix.softkeyboard.sa.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SubscriptionsDialogActivity : BaseActivity() {

    private val skin: Skin? = null
    private lateinit var binding: SubscriptionsDialogBinding
    private lateinit var billingClientHelper: BillingClientHelper
    private val yearSku = "YEAR_SKU"
    private val monthSku = "MONTH_SKU"
    private val month1Sku = "MONTH_1_SKU"
    /**
     * Always holds one of the three key strings above. The buy handler maps it twice: to a base
     * plan id and to a stored label. It starts at month1Sku and is set again by performClick at
     * the end of onCreate.
     */
    private var selectedSku = month1Sku

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SubscriptionsDialogBinding.inflate(layoutInflater);
        setContentView(binding.root)
        // Registration happens before any listener can fire. It is paired with unregister in
        // onDestroy, so EventBus holds no reference to the activity after it is destroyed.
        EventBus.getDefault().register(this)
        if (VipUserTools.getInstance().clearStoredVip()) {
            binding.buyVip.visibility = View.GONE
            binding.yearSubscription.root.visibility = View.GONE
            binding.month3Subscription.root.visibility = View.GONE
            binding.month1Subscription.root.visibility = View.GONE
            binding.vipDisplayArea.visibility = View.VISIBLE
            binding.bottomTaskHint.visibility = View.GONE
            // A non-empty result is put into the expire_date format string. An empty string hides
            // both the crown and the date text.
            val vipInfo = TaskAccountUtil.getInstance().getVipExpiredDate()
            if (vipInfo.isEmpty()) {
                binding.vipDayCrown.visibility = View.GONE
                binding.vipDayDisplay.visibility = View.GONE
            } else {
                binding.vipDayDisplay.text = resources.getString(R.string.expire_date).format(vipInfo)
            }
        } else {
            GiftAnalytics.trackVipManagementEnter()
        }

        // The helper is built on the application context. Adding it as a lifecycle observer gives
        // it this activity's lifecycle callbacks.
        billingClientHelper = BillingClientHelper(applicationContext)
        lifecycle.addObserver(billingClientHelper)

        binding.textHint.typeface = FontManager.getInstance().typeface
        binding.buyVipText.typeface = FontManager.getInstance().textTypeface
        // The empty default means an unset pref leaves the layout's own text in place.
        val hintText = PrefsUtils.getString(BaseApp.context, "SUBS_DIALOG_TEXT", "")
        if (!TextUtils.isEmpty(hintText)) {
            binding.textHint.text = hintText
        }
        val imageUrl = PrefsUtils.getString(BaseApp.context, "SUBS_DIALOG_IMAGE", "")
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImage(this, imageUrl, R.drawable.subscriptions_banner, binding.placeHolderImage)
        }
        // Assigning flags replaces the whole flag set with UNDERLINE_TEXT_FLAG alone.
        binding.bottomTaskHint.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        binding.bottomTaskHint.typeface = FontManager.getInstance().typeface
        binding.bottomTaskHint.setOnClickListener {
            GiftAnalytics.trackTaskFrom("VIP_bottom")
            startActivity(Intent(this, VipDetailActivity::class.java))
            finish()
        }

        binding.yearSubscription.vipSubsPlanTitle.typeface = Typeface.DEFAULT
        binding.yearSubscription.vipSubsPlanDesc.typeface = Typeface.DEFAULT
        binding.yearSubscription.vipSubsPlanPrice.typeface = Typeface.DEFAULT_BOLD
        binding.yearSubscription.vipSubsPlanUnit.typeface = Typeface.DEFAULT

        binding.month3Subscription.vipSubsPlanTitle.typeface = Typeface.DEFAULT
        binding.month3Subscription.vipSubsPlanDesc.typeface = Typeface.DEFAULT
        binding.month3Subscription.vipSubsPlanPrice.typeface = Typeface.DEFAULT_BOLD
        binding.month3Subscription.vipSubsPlanUnit.typeface = Typeface.DEFAULT

        binding.month1Subscription.vipSubsPlanTitle.typeface = Typeface.DEFAULT
        binding.month1Subscription.vipSubsPlanDesc.typeface = Typeface.DEFAULT
        binding.month1Subscription.vipSubsPlanPrice.typeface = Typeface.DEFAULT_BOLD
        binding.month1Subscription.vipSubsPlanUnit.typeface = Typeface.DEFAULT

        // These defaults apply only when the pref is unset. The prices are shown as text and are
        // not passed to the billing flow.
        val monthPrice = PrefsUtils.getString(BaseApp.context, "BUY_SUBS_MONTH_PRICE2", "2.99")
        val month3Price = PrefsUtils.getString(BaseApp.context, "BUY_SUBS_3_MONTH_PRICE2", "1.19")
        val yearPrice = PrefsUtils.getString(BaseApp.context, "BUY_SUBS_YEAR_PRICE2", "9.99")
        val unit = PrefsUtils.getString(BaseApp.context, "BUY_SUBS_UNIT", "$")

        binding.yearSubscription.vipSubsPlanUnit.text = unit
        binding.month3Subscription.vipSubsPlanUnit.text = unit
        binding.month1Subscription.vipSubsPlanUnit.text = unit

        binding.month1Subscription.vipSubsPlanPrice.text = month3Price
        binding.month3Subscription.vipSubsPlanPrice.text = monthPrice
        binding.yearSubscription.vipSubsPlanPrice.text = yearPrice

        // Each card listener sets selectedSku and marks only its own card selected, so one card at
        // a time shows the selected state.
        binding.yearSubscription.root.setOnClickListener {
            selectedSku = yearSku
            binding.month1Subscription.root.isSelected = false
            binding.month3Subscription.root.isSelected = false
            binding.yearSubscription.root.isSelected = true
        }

        binding.month3Subscription.root.setOnClickListener {
            selectedSku = monthSku
            binding.month3Subscription.root.isSelected = true
            binding.month1Subscription.root.isSelected = false
            binding.yearSubscription.root.isSelected = false
        }

        binding.month1Subscription.root.setOnClickListener {
            selectedSku = month1Sku
            binding.month1Subscription.root.isSelected = true
            binding.month3Subscription.root.isSelected = false
            binding.yearSubscription.root.isSelected = false
        }

        binding.buyVip.setOnClickListener {
            // The value is null when the helper's map has no entry for "basic_subscription". That
            // case gives a toast and closes the screen.
            val productDetail = billingClientHelper.getProductDetails()["basic_subscription"]
            if (productDetail != null) {
                // Starting empty lets a missing match fall into the failure branch below.
                var offerToken: String? = ""
                // For example, the year card gives "basicyearly" and the 3-month card (monthSku)
                // gives "basicmonthly". Every other value, including month1Sku, gives
                // "basic1month".
                val param = when (selectedSku) {
                    yearSku -> "basicyearly"
                    monthSku -> "basicmonthly"
                    else -> "basic1month"
                }
                // Take the first offer whose base plan matches the selected plan
                productDetail.subscriptionOfferDetails
                    ?.firstOrNull { it.basePlanId == param }
                    ?.let { offerToken = it.offerToken }
                // Catches both a null offer list and a list with no offer for the chosen base
                // plan.
                if (offerToken.isNullOrEmpty()) {
                    ToastUtils.showShort(BaseApp.context, R.string.get_product_info_fail)
                    finish()
                } else {
                    // One ProductDetailsParams carries the product and the chosen offer token, and
                    // it is wrapped in BillingFlowParams.
                    val productDetailsParamsList = listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetail)
                            .setOfferToken(offerToken.toString()).build()
                    )
                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                            productDetailsParamsList
                        ).build()
                    billingClientHelper.launchBillingFlow2(this, billingFlowParams)
                    // This runs right after the flow is launched, before any result arrives. So
                    // LAST_BUY_SUBS records the plan last started, not one confirmed. For example,
                    // monthSku gives "3month".
                    val buySubs = when(selectedSku) {
                        monthSku -> "3month"
                        yearSku -> "12month"
                        else -> "1month"
                    }
                    PrefsUtils.putString(BaseApp.context, "LAST_BUY_SUBS", buySubs)
                    GiftAnalytics.trackVipPurchaseNext(buySubs)
                }
            } else {
                ToastUtils.showShort(BaseApp.context, R.string.get_product_info_fail)
                finish()
            }
        }

        binding.close.setOnClickListener {
            // The same check as in onCreate picks which close event is tracked.
            if (VipUserTools.getInstance().clearStoredVip()) {
                GiftAnalytics.trackVipManagementClose()
            } else {
                GiftAnalytics.trackVipPurchaseClose()
            }
            finish()
        }

        binding.gotoGoogle.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            // Opens the Google Play subscription page for basic_subscription with an ACTION_VIEW
            // intent.
            intent.data = Uri.parse("https://play.google.com/store/account/subscriptions?sku=basic_subscription&package=com.lorrelix.softkeyboard.sa")
            startActivity(intent)
            GiftAnalytics.trackSubscribeManage()
            finish()
        }
        // Runs the 1-month card listener, so the starting selected state matches the default
        // selectedSku.
        binding.month1Subscription.root.performClick()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * MAIN mode delivers the event on the UI thread, whatever thread posted it, so the toast and
     * finish run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchaseUpdate(event: BillingResultEvent) {
        ToastUtils.show(BaseApp.context, event.message)
        finish()
    }
}
