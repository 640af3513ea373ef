/*
 * Wraps an already inflated toolbar layout, such as one included in another screen's layout, and
 * exposes its toolbar view. There is no inflate method, so bind is the only way in: it takes the
 * included root and searches only beneath it.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.softkeyboard.sa.R;

/**
 * Typed handles for toolbar_layout, the title bar screens include.
 */
public final class ToolbarLayoutBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final LorrelixToolbar toolbar;

    private ToolbarLayoutBinding(@NonNull FrameLayout rootView, @NonNull LorrelixToolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarLayoutBinding bind(@NonNull View rootView) {
        // rootView must be a FrameLayout, and the toolbar lookup is limited to its subtree.
        return new ToolbarLayoutBinding((FrameLayout) rootView, rootView.findViewById(R.id.toolbar));
    }
}
