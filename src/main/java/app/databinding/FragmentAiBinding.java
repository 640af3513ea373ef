/*
 * Inflates fragment_ai with a SwipeRefreshLayout root and resolves the refresh container, the
 * empty view and the list in the constructor. The three-argument inflate is the only entry point.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.lorrelix.softkeyboard.sa.R;

/** Typed handles for fragment_ai, the AI styles page of the custom skin editor. */
public final class FragmentAiBinding implements ViewBinding {
    @NonNull
    private final SwipeRefreshLayout rootView;
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;
    @NonNull
    public final View emptyView;
    @NonNull
    public final RecyclerView recyclerView;

    private FragmentAiBinding(@NonNull SwipeRefreshLayout rootView) {
        this.rootView = rootView;
        // If the root itself has R.id.swipe_refresh, findViewById returns the root, making
        // swipeRefresh and rootView the same view.
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        // This field reads R.id.ai_empty_view. Because it is typed View, any view class under that
        // id is accepted.
        emptyView = rootView.findViewById(R.id.ai_empty_view);
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    @NonNull
    public SwipeRefreshLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_ai, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentAiBinding((SwipeRefreshLayout) root);
    }
}
