/*
 * Looks up each named child of the activity_ai_emoji_edit layout once, at construction, and keeps
 * them as final fields for the screen's code. The inflate methods inflate the layout and wrap its
 * root; each field is filled by findViewById on that root, so it holds whatever view the layout
 * places under that id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.lorrelix.softkeyboard.sa.R;
import com.opensource.svgaplayer.SVGAImageView;

/** Typed handles for activity_ai_emoji_edit, the AI sticker making and saving screen. */
public final class ActivityAiEmojiEditBinding implements ViewBinding {
    /**
     * Kept private and reached through getRoot, which returns it typed as FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView makingProgress;

    @NonNull
    public final ImageView makingImage;

    @NonNull
    public final ImageView blurBackground;

    /**
     * SVGAImageView comes from the SVGA player library, which plays its animation files in this
     * view.
     */
    @NonNull
    public final SVGAImageView makingAnim;

    @NonNull
    public final ImageView aiFaceImage;

    @NonNull
    public final View aiFaceBg;

    @NonNull
    public final FrameLayout editMakingGroup;

    @NonNull
    public final FrameLayout aiFaceGroup;

    @NonNull
    public final TextView editExitRedo;

    @NonNull
    public final LinearLayout editSuccessGroup;

    @NonNull
    public final TextView editCancel;

    @NonNull
    public final TextView vipSave;

    @NonNull
    public final LinearLayout coinSave;

    @NonNull
    public final TextView subscribeVip;

    @NonNull
    public final TextView vipDetailEntry;

    @NonNull
    public final RecyclerView editList;

    @NonNull
    public final ImageView editBack;

    @NonNull
    public final TextView coinPrice;

    private ActivityAiEmojiEditBinding(@NonNull View root) {
        // The root is cast to FrameLayout, so the layout's top element has to be a FrameLayout or
        // a ClassCastException follows.
        this.rootView = (FrameLayout) root;
        // Each lookup runs once here, so later access to a field costs no search of the view tree.
        this.makingProgress = root.findViewById(R.id.making_progress);
        this.makingImage = root.findViewById(R.id.making_image);
        this.blurBackground = root.findViewById(R.id.blur_background);
        this.makingAnim = root.findViewById(R.id.making_anim);
        this.aiFaceImage = root.findViewById(R.id.ai_face_image);
        this.aiFaceBg = root.findViewById(R.id.ai_face_bg);
        this.editMakingGroup = root.findViewById(R.id.edit_making_group);
        this.aiFaceGroup = root.findViewById(R.id.ai_face_group);
        this.editExitRedo = root.findViewById(R.id.edit_exit_redo);
        this.editSuccessGroup = root.findViewById(R.id.edit_success_group);
        this.editCancel = root.findViewById(R.id.edit_cancel);
        this.vipSave = root.findViewById(R.id.vip_save);
        this.coinSave = root.findViewById(R.id.coin_save);
        this.subscribeVip = root.findViewById(R.id.subscribe_vip);
        this.vipDetailEntry = root.findViewById(R.id.vip_detail_entry);
        this.editList = root.findViewById(R.id.edit_list);
        this.editBack = root.findViewById(R.id.edit_back);
        this.coinPrice = root.findViewById(R.id.coin_price);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAiEmojiEditBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so layout params on the root are not resolved against any
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAiEmojiEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with false lets it supply layout params for the root without
        // attaching it; attaching is then done separately below.
        View root = inflater.inflate(R.layout.activity_ai_emoji_edit, parent, false);
        // When attachToParent is true, the parent has to be non-null.
        if (attachToParent) {
            parent.addView(root);
        }
        return new ActivityAiEmojiEditBinding(root);
    }
}
