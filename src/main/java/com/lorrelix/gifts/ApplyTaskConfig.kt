/*
 * Saves a fetched task configuration to shared preferences, so later screens can read the share
 * settings, the subscription dialog content and the store prices without asking again. Plain
 * fields are always written. Each price entry is copied only when it is present and non-empty, so
 * a partial or empty price map leaves the prices stored earlier in place.
 */
package com.lorrelix.gifts

import com.lorrelix.api.model.TaskConfig
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.PrefsUtils

fun applyTaskConfig(taskConfig: TaskConfig) {
    // Stores the time this config was applied, in epoch milliseconds.
    PrefsUtils.putLong(BaseApp.appContext, "task_config_last_request", System.currentTimeMillis())
    PrefsUtils.setInt(BaseApp.appContext, "task_config_interval", taskConfig.interval)
    PrefsUtils.putString(BaseApp.appContext, "task_config_share_link", taskConfig.sharelink)
    PrefsUtils.putString(BaseApp.appContext, "task_config_share_list", taskConfig.shareList)
    PrefsUtils.putObject("task_config_share_detail", taskConfig.shareDetail)
    PrefsUtils.setInt(BaseApp.appContext, "task_config_share_interval", taskConfig.shareInterval)
    PrefsUtils.putString(BaseApp.appContext, "SUBS_DIALOG_IMAGE", taskConfig.subsImg)
    PrefsUtils.putString(BaseApp.appContext, "SUBS_DIALOG_TEXT", taskConfig.subsText)
    PrefsUtils.putString(BaseApp.appContext, "SUBS_SHARE_CONTENT", taskConfig.shareContent)
    // A null or empty price map skips this block. Inside it, each key is written only when its
    // value is non-empty. For example, a map holding only gas updates BUY_100_COIN_PRICE and
    // leaves BUY_300_COIN_PRICE unchanged.
    if (taskConfig.inapp.price?.isNotEmpty() == true) {
        val coinPrice = taskConfig.inapp.price?.get("gas")
        if (coinPrice?.isNotEmpty() == true)
            PrefsUtils.putString(BaseApp.appContext, "BUY_100_COIN_PRICE", coinPrice)

        val diamondPrice = taskConfig.inapp.price?.get("premium")
        if (diamondPrice?.isNotEmpty() == true)
            PrefsUtils.putString(BaseApp.appContext, "BUY_300_COIN_PRICE", diamondPrice)
    }
    // The subscription prices follow the same rule, so a missing key such as unit keeps the
    // BUY_SUBS_UNIT value already stored.
    if (taskConfig.subscription.price2
            ?.isNotEmpty() == true
    ) {
        val monthPrice = taskConfig.subscription.price2?.get("basicmonthly")
        if (monthPrice?.isNotEmpty() == true)
            PrefsUtils.putString(BaseApp.appContext, "BUY_SUBS_MONTH_PRICE2", monthPrice)
        val month3Price = taskConfig.subscription.price2?.get("basic1month")
        if (month3Price?.isNotEmpty() == true)
            PrefsUtils.putString(BaseApp.appContext, "BUY_SUBS_3_MONTH_PRICE2", month3Price)
        val yearPrice = taskConfig.subscription.price2?.get("basicyearly")
        if (yearPrice?.isNotEmpty() == true)
            PrefsUtils.putString(BaseApp.appContext, "BUY_SUBS_YEAR_PRICE2", yearPrice)
        val unit = taskConfig.subscription.price2?.get("unit")
        if (unit?.isNotEmpty() == true)
            PrefsUtils.putString(BaseApp.appContext, "BUY_SUBS_UNIT", unit)
    }
}
