/*
 * Refreshes the list of game package names at most once per seven days per process. It fetches up
 * to 200 items of one topic on the IO dispatcher and hands their pkg values to
 * FloatingKeyboardHelper.
 */
package com.lorrelix.util

import com.lorrelix.api.ApiClient
import com.lorrelix.keyboard.floating.FloatingKeyboardHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.await

object GameModelUtil {
    private var lastRefreshTime = 0L

    fun setGamePkg(){
        // 7*24*60*60*1000 = 604,800,000 ms. lastRefreshTime starts at 0, so the first call always
        // fetches. It is set before the request, so a failed fetch is not repeated until the
        // interval passes again.
        if (System.currentTimeMillis() - lastRefreshTime > 7 * 24 * 60 * 60 * 1000) {
            lastRefreshTime = System.currentTimeMillis()
            val topic = "gamepkg_arabic"
            val path = "https://commonlist.vendor.example/api/list/get/?topic=$topic&limit=200&offset=0"
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val rsp = ApiClient.getApiService().getCommonList(path).await()
                    FloatingKeyboardHelper.setGamePackages(rsp.data.items.map { it.pkg })
                }catch (e:Exception){}
            }
        }
    }
}
