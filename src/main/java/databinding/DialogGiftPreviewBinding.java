/*
 * Binds the gift preview dialog layout to typed fields: title, coin and subtitle texts, a cover
 * image, a pager and a placeholder image, and the close, cancel, use, VIP, coins, link and bottom
 * buttons. Both inflate overloads lead into bind, which resolves fourteen IDs in a fixed order and
 * throws on the first missing one. The constructor then casts each slot by index, so the ID array
 * and the indices must change together.
 */
package databinding;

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
import androidx.viewpager.widget.ViewPager;

import com.lorrelix.softkeyboard.sa.R;

/**
 * Typed handles for dialog_gift_preview: the preview pager or placeholder, the title, coins and
 * subtitle texts, and the close, use, VIP, coins and bottom buttons.
 */
public final class DialogGiftPreviewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView coinsText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView bottomLink;
    @NonNull
    public final ImageView topCloseButton;
    @NonNull
    public final TextView cancelButton;
    @NonNull
    public final TextView closeButton;
    @NonNull
    public final TextView useButton;
    @NonNull
    public final TextView vipButton;
    @NonNull
    public final TextView coinsButton;
    @NonNull
    public final TextView bottomTrackedButton;
    @NonNull
    public final ImageView coverImage;
    @NonNull
    public final ViewPager viewPager;
    @NonNull
    public final ImageView placeholderImage;

    /**
     * Index 0 is title_text and 13 is placeholder_image; an ID inserted in the middle of bind's
     * array shifts every later cast onto the wrong view.
     */
    private DialogGiftPreviewBinding(@NonNull LinearLayout rootView, @NonNull View[] views) {
        this.rootView = rootView;
        this.titleText = (TextView) views[0];
        this.coinsText = (TextView) views[1];
        this.subtitleText = (TextView) views[2];
        this.bottomLink = (TextView) views[3];
        this.topCloseButton = (ImageView) views[4];
        this.cancelButton = (TextView) views[5];
        this.closeButton = (TextView) views[6];
        this.useButton = (TextView) views[7];
        this.vipButton = (TextView) views[8];
        this.coinsButton = (TextView) views[9];
        this.bottomTrackedButton = (TextView) views[10];
        this.coverImage = (ImageView) views[11];
        this.viewPager = (ViewPager) views[12];
        this.placeholderImage = (ImageView) views[13];
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogGiftPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach: the caller gets a detached tree.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogGiftPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent supplies the root's layout params while false keeps inflate from attaching; the
        // addView below attaches instead, so parent must be non-null whenever attachToParent is
        // true.
        View root = inflater.inflate(R.layout.dialog_gift_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogGiftPreviewBinding bind(@NonNull View rootView) {
        int[] ids = {R.id.title_text, R.id.coins_text, R.id.subtitle_text, R.id.bottom_link,
                R.id.top_close_button, R.id.cancel_button, R.id.close_button, R.id.use_button,
                R.id.vip_button, R.id.coins_button, R.id.bottom_tracked_button, R.id.cover_image,
                R.id.view_pager, R.id.placeholder_image};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Returns null when no view under rootView has the ID.
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                // The first missing ID aborts the bind, and its full resource name goes into the
                // message.
                throw new NullPointerException("Missing required view with ID: "
                        .concat(rootView.getResources().getResourceName(ids[i])));
            }
        }
        // The layout's top element must be a LinearLayout for this cast to succeed.
        return new DialogGiftPreviewBinding((LinearLayout) rootView, views);
    }
}
