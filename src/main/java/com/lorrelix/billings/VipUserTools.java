package com.lorrelix.billings;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/**
 * The user's VIP state: the end of the VIP time stored for the account ("task_vip_expired", in
 * milliseconds, as the task account keeps it). Nothing is VIP until a paid state is stored.
 */
public class VipUserTools {
    private static final String KEY_VIP_EXPIRED = "task_vip_expired";
    private static final VipUserTools INSTANCE = new VipUserTools();

    public static VipUserTools getInstance() {
        return INSTANCE;
    }

    /** VIP while the stored VIP time has not ended. */
    public boolean isVipUser() {
        return PrefsUtils.getLong(KEY_VIP_EXPIRED, 0L) > System.currentTimeMillis();
    }

    /** A VIP time is stored, ended or not. */
    public boolean isVipStateStored() {
        return PrefsUtils.getLong(KEY_VIP_EXPIRED, 0L) > 0;
    }

    /** Clears a stored VIP time; true when there was one to clear. */
    public boolean clearStoredVip() {
        if (!isVipStateStored()) {
            return false;
        }
        PrefsUtils.putLong(KEY_VIP_EXPIRED, 0L);
        return true;
    }
}
