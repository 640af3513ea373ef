package com.lorrelix

/**
 * Store-wide switches of the skin store. isAllSkinsVip: every skin of the store opens its VIP
 * preview first; no campaign of this app turns it on.
 */
object TB {
    fun isAllSkinsVip(): Boolean = false
}
