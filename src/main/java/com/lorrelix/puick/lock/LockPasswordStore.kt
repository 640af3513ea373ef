package com.lorrelix.puick.lock

import app.prefs.PrefKeys
import com.lorrelix.baselibrary.utils.PrefsUtils

/** The clipboard lock's password, as the lock's setup stores it. */
object LockPasswordStore {
    val password: String
        get() = PrefsUtils.getString(PrefKeys.pasteLockPwd, "")
}
