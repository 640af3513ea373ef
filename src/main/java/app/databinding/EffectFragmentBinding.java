/*
 * Inflates effect_fragment, whose root is a SwipeRefreshLayout. The constructor then looks up a
 * refresh layout and a RecyclerView from that root.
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

/** Typed handles for effect_fragment, the custom skin editor's effect page. */
public final class EffectFragmentBinding implements ViewBinding {
    @NonNull
    private final SwipeRefreshLayout rootView;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    @NonNull
    public final RecyclerView recyclerView;

    private EffectFragmentBinding(@NonNull SwipeRefreshLayout rootView) {
        this.rootView = rootView;
        // findViewById checks the root itself before its children. If the root carries
        // R.id.refresh_layout, this field is the same object as rootView.
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    @NonNull
    public SwipeRefreshLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EffectFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.effect_fragment, parent, false);
        // Attachment is left to this flag rather than the inflater; when it is true, parent must
        // be non-null.
        if (attachToParent) {
            parent.addView(root);
        }
        return new EffectFragmentBinding((SwipeRefreshLayout) root);
    }
}
