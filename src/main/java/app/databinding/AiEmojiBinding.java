/*
 * Inflates ai_emoji and resolves six child views into fields: the refresh container, the empty
 * view, the list, and the tip group with its image and dismiss button. Both inflate overloads go
 * through the private constructor, which does every lookup.
 */
package app.databinding;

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.lorrelix.softkeyboard.sa.R;

/** Typed handles for ai_emoji, the AI sticker page: its styles, empty view and the tip of a finished task. */
public final class AiEmojiBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final TextView emptyView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final LinearLayout aiEmojiTipGroup;

    @NonNull
    public final ImageView aiEmojiTipImage;

    @NonNull
    public final ImageView tipDismiss;

    /**
     * Takes the root as a plain View and casts it itself, so a root that is not a FrameLayout
     * throws ClassCastException before any lookup.
     */
    private AiEmojiBinding(@NonNull View root) {
        this.rootView = (FrameLayout) root;
        // findViewById is generic, so each assignment casts to the field's type. A view of the
        // wrong class under that id fails with ClassCastException.
        this.swipeRefresh = root.findViewById(R.id.swipe_refresh);
        this.emptyView = root.findViewById(R.id.empty_view);
        this.recyclerView = root.findViewById(R.id.recycler_view);
        this.aiEmojiTipGroup = root.findViewById(R.id.ai_emoji_tip_group);
        this.aiEmojiTipImage = root.findViewById(R.id.ai_emoji_tip_image);
        this.tipDismiss = root.findViewById(R.id.tip_dismiss);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AiEmojiBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AiEmojiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that the flag below decides attachment. With
        // attachToParent true, parent has to be non-null.
        View root = inflater.inflate(R.layout.ai_emoji, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new AiEmojiBinding(root);
    }
}
