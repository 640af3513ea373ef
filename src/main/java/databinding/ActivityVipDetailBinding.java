/*
 * Binds the VIP detail layout to typed fields: balance and VIP texts, a title and back icon, five
 * task rows, two coin pack items, and the award overlay with its coin text and animation view.
 * Both inflate overloads end in bind, which looks up every ID in a fixed order and stops at the
 * first missing one with its resource name. The constructor then casts the array entries by
 * position, so the ID array in bind and the indices here must change together.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrelix.gifts.VipBuyCoinItem;
import com.lorrelix.gifts.VipDetailListItem;
import com.lorrelix.softkeyboard.sa.R;
import com.opensource.svgaplayer.SVGAImageView;

/**
 * Typed handles for activity_vip_detail: the balance and VIP texts, the five task rows, the two
 * coin packs and the coin award layer.
 */
public final class ActivityVipDetailBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final TextView tvVipCoin1;
    @NonNull
    public final TextView tvVipCoin2;
    @NonNull
    public final TextView tvVip1;
    @NonNull
    public final TextView tvVip2;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final TextView tvBuyVip;
    @NonNull
    public final VipDetailListItem taskDailySign;
    @NonNull
    public final VipDetailListItem taskInvite;
    @NonNull
    public final VipDetailListItem taskShare;
    @NonNull
    public final VipDetailListItem taskWatchVideo;
    @NonNull
    public final VipDetailListItem taskWatchVideo2;
    @NonNull
    public final VipBuyCoinItem viewBuy100;
    @NonNull
    public final VipBuyCoinItem viewBuy300;
    @NonNull
    public final FrameLayout layoutCoinAward;
    @NonNull
    public final LinearLayout layoutVipInfo;
    @NonNull
    public final TextView tvCoin;
    @NonNull
    public final SVGAImageView animationView;

    /**
     * views holds the found children in the order of bind's ID array: index 0 is tv_vip_coin1 and
     * index 17 is animation_view, so an ID inserted in the middle shifts every later cast onto the
     * wrong view.
     */
    private ActivityVipDetailBinding(@NonNull FrameLayout rootView, @NonNull View[] views) {
        this.rootView = rootView;
        this.tvVipCoin1 = (TextView) views[0];
        this.tvVipCoin2 = (TextView) views[1];
        this.tvVip1 = (TextView) views[2];
        this.tvVip2 = (TextView) views[3];
        this.tvTitle = (TextView) views[4];
        this.ivBack = (ImageView) views[5];
        this.tvBuyVip = (TextView) views[6];
        this.taskDailySign = (VipDetailListItem) views[7];
        this.taskInvite = (VipDetailListItem) views[8];
        this.taskShare = (VipDetailListItem) views[9];
        this.taskWatchVideo = (VipDetailListItem) views[10];
        this.taskWatchVideo2 = (VipDetailListItem) views[11];
        this.viewBuy100 = (VipBuyCoinItem) views[12];
        this.viewBuy300 = (VipBuyCoinItem) views[13];
        this.layoutCoinAward = (FrameLayout) views[14];
        this.layoutVipInfo = (LinearLayout) views[15];
        this.tvCoin = (TextView) views[16];
        this.animationView = (SVGAImageView) views[17];
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityVipDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for a tree with no parent that is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVipDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent lets the root take its layout params from the XML, while false keeps
        // inflate from attaching it; the addView below does the attaching, so parent must be
        // non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.activity_vip_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityVipDetailBinding bind(@NonNull View rootView) {
        // Eighteen IDs, one per public field, in the same order the constructor reads them.
        int[] ids = {R.id.tv_vip_coin1, R.id.tv_vip_coin2, R.id.tv_vip1, R.id.tv_vip2, R.id.tv_title,
                R.id.iv_back, R.id.tv_buy_vip, R.id.task_daily_sign, R.id.task_invite, R.id.task_share,
                R.id.task_watch_video, R.id.task_watch_video2, R.id.view_buy100, R.id.view_buy300,
                R.id.layout_coin_award, R.id.layout_vip_info, R.id.tv_coin, R.id.animation_view};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Returns null when no view under rootView carries the ID.
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                // The first missing ID ends the loop, and the message carries its full resource
                // name in the form package:id/tv_vip_coin1, so a layout edit that drops a view
                // fails here at bind time rather than later when the field is used.
                throw new NullPointerException("Missing required view with ID: "
                        .concat(rootView.getResources().getResourceName(ids[i])));
            }
        }
        // The root cast needs the layout's top element to be a FrameLayout.
        return new ActivityVipDetailBinding((FrameLayout) rootView, views);
    }
}
