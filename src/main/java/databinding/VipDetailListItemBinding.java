/*
 * Binds one task row layout to typed fields: the title, description and bonus texts, an action
 * button and a finish button, and an icon and a time flag image. inflate creates the row and may
 * add it to a parent. bind then resolves the seven IDs in a fixed order and throws on the first
 * missing one, and the constructor casts the results by position.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrelix.softkeyboard.sa.R;

/**
 * Typed handles for vip_detail_list_item: a task row's icon, texts, bonus, time flag and buttons.
 */
public final class VipDetailListItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView descText;
    @NonNull
    public final TextView button;
    @NonNull
    public final TextView bonusText;
    @NonNull
    public final TextView finishButton;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final ImageView timeFlagImage;

    /**
     * Index order follows bind's ID array: 0 is title_text, 2 is button and 6 is time_flag_image.
     * Changing one side without the other casts the wrong view.
     */
    private VipDetailListItemBinding(@NonNull RelativeLayout rootView, @NonNull View[] views) {
        this.rootView = rootView;
        this.titleText = (TextView) views[0];
        this.descText = (TextView) views[1];
        this.button = (TextView) views[2];
        this.bonusText = (TextView) views[3];
        this.finishButton = (TextView) views[4];
        this.iconImage = (ImageView) views[5];
        this.timeFlagImage = (ImageView) views[6];
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VipDetailListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is used only for layout params; addView below attaches, so parent must be
        // non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.vip_detail_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VipDetailListItemBinding bind(@NonNull View rootView) {
        int[] ids = {R.id.title_text, R.id.desc_text, R.id.button, R.id.bonus_text, R.id.finish_button, R.id.icon_image, R.id.time_flag_image};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                // The message names the first missing ID, such as package:id/bonus_text, and stops
                // the bind there.
                throw new NullPointerException("Missing required view with ID: "
                        .concat(rootView.getResources().getResourceName(ids[i])));
            }
        }
        // The row's top element must be a RelativeLayout for this cast.
        return new VipDetailListItemBinding((RelativeLayout) rootView, views);
    }
}
