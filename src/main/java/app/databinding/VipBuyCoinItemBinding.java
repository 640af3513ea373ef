/*
 * Binds the coin-pack row layout to typed fields. inflate builds the row and hands it to bind.
 * bind looks up the three required children by id and fails fast if any is missing. The private
 * constructor then assigns them by array position.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrelix.softkeyboard.sa.R;

/**
 * Typed handles for vip_buy_coin_item: a coin pack's description, coins and price button.
 */
public final class VipBuyCoinItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final TextView descText;
    @NonNull
    public final TextView coinText;
    @NonNull
    public final TextView priceButton;

    /**
     * views must be in the order of bind's ids array: description, coins, price.
     */
    private VipBuyCoinItemBinding(@NonNull RelativeLayout rootView, @NonNull View[] views) {
        this.rootView = rootView;
        this.descText = (TextView) views[0];
        this.coinText = (TextView) views[1];
        this.priceButton = (TextView) views[2];
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VipBuyCoinItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The row is inflated without attaching so its layout params still come from parent; when
        // attachToParent is true, parent must not be null.
        View root = inflater.inflate(R.layout.vip_buy_coin_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VipBuyCoinItemBinding bind(@NonNull View rootView) {
        // Reordering these ids changes which field the constructor fills with each view.
        int[] ids = {R.id.desc_text, R.id.coin_text, R.id.price_button};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: "
                        .concat(rootView.getResources().getResourceName(ids[i])));
            }
        }
        // The layout's root must be a RelativeLayout, or this cast throws.
        return new VipBuyCoinItemBinding((RelativeLayout) rootView, views);
    }
}
