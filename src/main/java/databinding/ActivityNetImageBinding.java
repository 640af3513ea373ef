/*
 * Binds activity_net_image to a nested toolbar binding and one RecyclerView, both found once by id
 * in the constructor from the LinearLayout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lorrelix.softkeyboard.sa.R;


/** Typed handles for activity_net_image, the online backgrounds screen. */
public final class ActivityNetImageBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ToolbarLayoutBinding toolbarLayout;
    @NonNull
    public final RecyclerView recyclerView;

    private ActivityNetImageBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // The toolbar include is wrapped in ToolbarLayoutBinding, so its views are reached through
        // that nested binding.
        toolbarLayout = ToolbarLayoutBinding.bind(rootView.findViewById(R.id.toolbar_layout));
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNetImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityNetImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // A given parent only supplies layout params to the inflated root; the root is added to it
        // only when attachToParent is true, and the cast below needs a LinearLayout root.
        View root = inflater.inflate(R.layout.activity_net_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ActivityNetImageBinding((LinearLayout) root);
    }
}
