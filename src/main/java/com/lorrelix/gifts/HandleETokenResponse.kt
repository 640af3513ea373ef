package com.lorrelix.gifts

import com.lorrelix.api.model.ETokenBean

fun handleETokenResponse(util: TaskAccountUtil,
                         bean: ETokenBean,
                         next: Int,
                         taskCallBack: TaskAccountUtil.TaskCallBack?,
                         taskName: String?,
                         inviteBy: String?) {
    // Token, time offset and account are saved before the switch, so any request started below
    // runs after them.
    util.saveTimeDiffer(bean.data.t)
    util.saveETokenValue(bean.data.etoken)
    util.saveAccountInfo(bean.data.account)

    // Runs the request that was waiting for a fresh token
    when (next) {
        1 -> {
            util.getAccountInfoRequest(taskCallBack)
        }

        2 -> {
            util.reportTaskFinish(taskName.orEmpty(), taskCallBack)
        }

        3 -> {
            util.getTaskListRequest(taskCallBack)
        }

        4 -> {
            util.reportActiveRequest(inviteBy, taskCallBack)
        }

        5 -> {
            util.reportReceiveCoin(taskName.orEmpty(), taskCallBack)
        }

        // No request waits: the token itself is the answer (a waiting request tells its own).
        else -> taskCallBack?.onRequestOk()
    }
}
