/*
 * Binds the activity_manage_space layout: inflate builds the view tree with no parent, the
 * constructor finds the toolbar include and six SettingItem rows by id, and getRoot hands back the
 * LinearLayout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lorrelix.fragment.settings.SettingItem;
import com.lorrelix.softkeyboard.sa.R;

/**
 * Typed handles for activity_manage_space: the title bar and the clean-up rows.
 */
public final class ActivityManageSpaceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ToolbarLayoutBinding toolbarLayout;
    @NonNull
    public final SettingItem clearTempFile;
    @NonNull
    public final SettingItem clearSkin;
    @NonNull
    public final SettingItem clearExpression;
    @NonNull
    public final SettingItem clearGlobalLanguage;
    @NonNull
    public final SettingItem clearPaste;
    @NonNull
    public final SettingItem clearAll;

    private ActivityManageSpaceBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // The included toolbar gets its own binding built from the include's root view, so its
        // children are reached through toolbarLayout rather than through this class.
        toolbarLayout = ToolbarLayoutBinding.bind(rootView.findViewById(R.id.toolbar_layout));
        clearTempFile = rootView.findViewById(R.id.clear_temp_file);
        clearSkin = rootView.findViewById(R.id.clear_skin);
        clearExpression = rootView.findViewById(R.id.clear_expression);
        clearGlobalLanguage = rootView.findViewById(R.id.clear_global_language);
        clearPaste = rootView.findViewById(R.id.clear_paste);
        clearAll = rootView.findViewById(R.id.clear_all);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityManageSpaceBinding inflate(@NonNull LayoutInflater inflater) {
        // The inflated root is cast to LinearLayout, so the layout needs a LinearLayout at its
        // top; with no parent, no parent-based layout params are applied to it.
        return new ActivityManageSpaceBinding((LinearLayout) inflater.inflate(R.layout.activity_manage_space, null, false));
    }
}
