/*
 * Inflates ai_emoji_head and holds only its root, exposing no child views. Both inflate overloads
 * funnel into the private constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.lorrelix.softkeyboard.sa.R;

/** Typed handles for ai_emoji_head, the AI sticker page's emoji maker entry. */
public final class AiEmojiHeadBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The root is cast to LinearLayout, so a layout with another top element throws
     * ClassCastException here.
     */
    private AiEmojiHeadBinding(@NonNull View root) {
        this.rootView = (LinearLayout) root;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AiEmojiHeadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AiEmojiHeadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.ai_emoji_head, parent, false);
        // Attaching happens after inflation and only when asked; in that case parent must be
        // non-null.
        if (attachToParent) {
            parent.addView(root);
        }
        return new AiEmojiHeadBinding(root);
    }
}
