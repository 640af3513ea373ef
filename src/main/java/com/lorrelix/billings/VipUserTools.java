package com.lorrelix.billings;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.lorrelix.baselibrary.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

import vip.VipStatusUpdateEvent;

/**
 * The user's VIP state: a VIP subscription bought on Google Play (its order, while Play reports
 * it held), and the end of the VIP time stored for the account ("task_vip_expired", in
 * milliseconds, as the task account keeps it). Nothing is VIP until one of them is stored.
 */
public class VipUserTools {
    private static final String KEY_VIP_EXPIRED = "task_vip_expired";
    private static final String KEY_VIP_SUBS_ORDER = "vip_subs_order";
    private static final VipUserTools INSTANCE = new VipUserTools();

    public static VipUserTools getInstance() {
        return INSTANCE;
    }

    /**
     * The coin/VIP program (coins, tasks, VIP skins and plans) runs for the user, VIP or not. No
     * switch in this build turns it off, so it is on.
     */
    public boolean isVipUser() {
        return true;
    }

    /** A VIP time is stored, ended or not. */
    public boolean isVipStateStored() {
        return PrefsUtils.getLong(KEY_VIP_EXPIRED, 0L) > 0;
    }

    /**
     * Clears a stored VIP time that has ended; true while the user is VIP (a subscription held or
     * a stored VIP time not ended).
     */
    public boolean clearStoredVip() {
        long expired = PrefsUtils.getLong(KEY_VIP_EXPIRED, 0L);
        if (expired > 0 && expired < System.currentTimeMillis()) {
            PrefsUtils.putLong(KEY_VIP_EXPIRED, 0L);
        }
        return isSubscribed() || expired > System.currentTimeMillis();
    }

    /** Play reports this subscription bought: the user is VIP while it is held. */
    public void applyPurchase(Purchase purchase) {
        boolean changed = !isSubscribed();
        PrefsUtils.putString(KEY_VIP_SUBS_ORDER, purchase.getOrderId());
        if (changed) {
            EventBus.getDefault().post(new VipStatusUpdateEvent());
        }
    }

    /** Play holds no subscription for the user (any more). */
    public void revokeVip() {
        if (isSubscribed()) {
            PrefsUtils.putString(KEY_VIP_SUBS_ORDER, "");
            EventBus.getDefault().post(new VipStatusUpdateEvent());
        }
    }

    private boolean isSubscribed() {
        return !TextUtils.isEmpty(PrefsUtils.getString(KEY_VIP_SUBS_ORDER, ""));
    }
}
