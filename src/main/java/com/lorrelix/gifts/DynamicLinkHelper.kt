/*
 * Builds Firebase Dynamic Links invite links that carry the current user's id as the invitedby
 * query parameter. The long form is returned at once, and the short form is delivered later to a
 * listener. On the receiving side, registerLink reads an incoming dynamic link, stores the
 * inviter's id in preferences and reports it to a callback. The class also reads the Google
 * advertising ID and caches the raw value in googleAdId. Callers share one instance through
 * obtain().
 */
package com.lorrelix.gifts

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.lorrelix.baselibrary.AppScope
import com.lorrelix.baselibrary.utils.PrefsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DynamicLinkHelper private constructor() {
    private fun getDomain(): String {
        return "https://invite.example"
    }

    /**
     * 构建邀请链接
     * invitedby 是发送方的邀请码
     */
    fun createInviteLink(context: Context): String {
        // The long link is assembled locally and returned synchronously, unlike
        // createShortDynamicLink, which needs a server round trip.
        return FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://play.google.com/store/apps/details?id=com.example.softkeyboard.saudi" + "&invitedby=${TaskAccountUtil.getInstance().getUserId()}"))
                .setDomainUriPrefix(getDomain())
                .setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())
                .buildDynamicLink()
                .uri.toString()
    }

    interface OnShortLinkListener {
        fun onLinkCreated(url: String?)
    }

    /**
     * 获取短链接
     */
    fun createShortDynamicLink(listener: OnShortLinkListener) {
        // The Firebase call is itself asynchronous, so the listener runs from the task's
        // completion callback, not inside this coroutine.
        AppScope.scope.launch(Dispatchers.IO) {
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse("https://play.google.com/store/apps/details?id=com.example.softkeyboard.sa" + "&invitedby=${TaskAccountUtil.getInstance().getUserId()}"))
                    .setDomainUriPrefix(getDomain())
                    .setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())
                    .buildShortDynamicLink()
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            val result = task.result
                            listener.onLinkCreated(result?.shortLink?.toString())
                        } else {
                            // Failure is reported as an empty string, while success can still pass
                            // null when the result has no short link, so callers must handle both.
                            listener.onLinkCreated("")
                        }
                    }
        }
    }

    /**
     * 获取谷歌广告ID，获取失败或无效时返回空字符串
     */
    fun getAdvertisingId(context: Context): String {
        var adId: String? = ""
        try {
            // getAdvertisingIdInfo blocks and must not be called on the main thread. Any exception
            // leaves adId as the empty string.
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // googleAdId keeps the raw id, including the literal texts that the return filters
            // out.
            googleAdId = adInfo.id
            adId = adInfo.id
        } catch (e: Exception) {
        }
        // An id of null, "", "null" or "Null" yields ""; any other id is returned unchanged.
        return if (!adId.isNullOrEmpty() && adId != "null" && adId != "NULL" && adId != "Null") adId else ""
    }

    interface OnActiveInvite {
        fun onInviteReceived(accountId: String?)
    }

    /**
     * 绑定邀请码，获取邀请人的accountId
     */
    fun registerLink(intent: Intent?, context: Context?, invite: OnActiveInvite?) {
        intent ?: return
        context ?: return
        // Once "isUpload_invite" is true, incoming links are skipped entirely; this method only
        // reads the flag and never sets it.
        val already = PrefsUtils.getBoolean(context, "isUpload_invite", false)
        if (already) {
            return
        }
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener { pendingDynamicLinkData ->
                    if (pendingDynamicLinkData != null) {
                        // A result without a link ends the callback without saving anything or
                        // notifying the callback.
                        val deepLink: Uri = pendingDynamicLinkData.link ?: return@addOnSuccessListener
                        // Extract the query parameter from the Deep Link
                        val accountId: String? = deepLink.getQueryParameter("invitedby")
                        // Save this id to be used later
                        putInviterAccountId(context, accountId)
                        // accountId is null when the link has no invitedby parameter, and it is
                        // still saved and passed on.
                        invite?.onInviteReceived(accountId)
                    }
                }
                .addOnFailureListener { e -> e.printStackTrace() }
    }

    private fun putInviterAccountId(context: Context, accountId: String?) {
        PrefsUtils.putString(context, "inviter_accountId", accountId)
    }

    companion object {
        /**
         * Created lazily on the first obtain() call and reused afterwards.
         */
        private var instance: DynamicLinkHelper? = null

        @JvmStatic
        var googleAdId: String? = ""

        @JvmStatic
        fun obtain(): DynamicLinkHelper {
            if (instance == null) {
                instance = DynamicLinkHelper()
            }
            return instance!!
        }
    }

}
