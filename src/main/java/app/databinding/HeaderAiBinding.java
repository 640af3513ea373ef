/*
 * Inflates header_ai and exposes only its root LinearLayout, through a single three-argument
 * inflate.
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

/** Typed handles for header_ai, the AI styles page's header. */
public final class HeaderAiBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private HeaderAiBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HeaderAiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.header_ai, parent, false);
        // When attachToParent is true, parent must be non-null because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        // A root that is not a LinearLayout makes this cast throw ClassCastException.
        return new HeaderAiBinding((LinearLayout) root);
    }
}
