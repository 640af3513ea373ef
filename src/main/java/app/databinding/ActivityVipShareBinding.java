/*
 * Inflates or binds activity_vip_share, resolving one ImageView and twelve TextViews into named
 * fields. A missing id fails at once with a NullPointerException naming its resource. Both inflate
 * overloads end in bind, so all lookups and checks live in one place. The constructor then unpacks
 * the TextView array by position.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrelix.softkeyboard.sa.R;

/**
 * Typed handles for activity_vip_share: close, title texts, the coins, the link and its copy
 * button, and the six share channel slots.
 */
public final class ActivityVipShareBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView vipShareClose;
    @NonNull
    public final TextView vipShareTitle;
    @NonNull
    public final TextView vipShareSubtitle;
    @NonNull
    public final TextView vipShareCoinCount;
    @NonNull
    public final TextView vipShareLinkText;
    @NonNull
    public final TextView vipShareLinkButton;
    @NonNull
    public final TextView vipShareTip;
    @NonNull
    public final TextView shareItem1;
    @NonNull
    public final TextView shareItem2;
    @NonNull
    public final TextView shareItem3;
    @NonNull
    public final TextView shareItem4;
    @NonNull
    public final TextView shareItem5;
    @NonNull
    public final TextView shareItem6;

    /**
     * Receives the texts in exactly the order of the ids array in bind, so inserting an id there
     * shifts every field after it. Index 0 is the title and index 11 is the sixth share slot.
     */
    private ActivityVipShareBinding(@NonNull LinearLayout rootView, @NonNull ImageView vipShareClose,
            @NonNull TextView[] texts) {
        this.rootView = rootView;
        this.vipShareClose = vipShareClose;
        this.vipShareTitle = texts[0];
        this.vipShareSubtitle = texts[1];
        this.vipShareCoinCount = texts[2];
        this.vipShareLinkText = texts[3];
        this.vipShareLinkButton = texts[4];
        this.vipShareTip = texts[5];
        // Indices 6 to 11 hold the share slots, so shareItemN reads texts[N + 5]. For example,
        // shareItem3 reads texts[8], which bind filled from R.id.share_item3.
        this.shareItem1 = texts[6];
        this.shareItem2 = texts[7];
        this.shareItem3 = texts[8];
        this.shareItem4 = texts[9];
        this.shareItem5 = texts[10];
        this.shareItem6 = texts[11];
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityVipShareBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVipShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so the inflater can build matching layout params. Attaching is
        // done separately below, which keeps the inflater's own attach flag false.
        View root = inflater.inflate(R.layout.activity_vip_share, parent, false);
        // When attachToParent is true the parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityVipShareBinding bind(@NonNull View rootView) {
        int[] ids = {R.id.vip_share_title, R.id.vip_share_subtitle, R.id.vip_share_coin_count,
                R.id.vip_share_link_text, R.id.vip_share_link_button, R.id.vip_share_tip,
                R.id.share_item1, R.id.share_item2, R.id.share_item3, R.id.share_item4,
                R.id.share_item5, R.id.share_item6};
        TextView[] texts = new TextView[ids.length];
        // Each id is searched among rootView's descendants. The first missing one throws and ends
        // the loop, so later ids are not checked in that call.
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (texts[i] == null) {
                throw new NullPointerException("Missing required view with ID: "
                        + rootView.getResources().getResourceName(ids[i]));
            }
        }
        // The close button is checked only after all twelve texts, so a layout missing both a text
        // and the close button reports the text first.
        ImageView close = ViewBindings.findChildViewById(rootView, R.id.vip_share_close);
        if (close == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(R.id.vip_share_close));
        }
        // The root must be a LinearLayout. Any other type throws ClassCastException here, after
        // every lookup has already passed.
        return new ActivityVipShareBinding((LinearLayout) rootView, close, texts);
    }
}
