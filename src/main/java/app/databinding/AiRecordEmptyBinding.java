/*
 * Inflates ai_record_empty and exposes just its root LinearLayout. Only the three-argument inflate
 * exists, so every caller states whether to attach.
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

/** Typed handles for ai_record_empty, the AI history's empty view. */
public final class AiRecordEmptyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private AiRecordEmptyBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AiRecordEmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.ai_record_empty, parent, false);
        // With attachToParent true, parent is required because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // This cast throws ClassCastException unless the root is a LinearLayout.
        return new AiRecordEmptyBinding((LinearLayout) root);
    }
}
