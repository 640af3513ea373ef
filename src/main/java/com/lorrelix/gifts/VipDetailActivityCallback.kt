/*
 * When a task request succeeds, consumes the activity's in-app purchase; failures are ignored.
 */
package com.lorrelix.gifts

class VipDetailActivityCallback(private val activity:VipDetailActivity): TaskAccountUtil.TaskCallBack {
    override fun onRequestOk(o: Any?) {
        activity.billingClientHelper.consumeInAppPurchase()
    }

    override fun onRequestFail(msg: String?) {}
}
