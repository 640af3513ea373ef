/*
 * Inflates activity_ai_record and keeps typed handles to its root LinearLayout, toolbar and
 * recycler view. The handles are looked up by id once, in the constructor, so callers read fields
 * instead of searching the tree again.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.softkeyboard.sa.R;

/** Typed handles for activity_ai_record, the AI backgrounds history. */
public final class ActivityAiRecordBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LorrelixToolbar toolbar;
    @NonNull
    public final RecyclerView recyclerView;

    private ActivityAiRecordBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // The layout must contain both ids; the lookups happen only here.
        toolbar = rootView.findViewById(R.id.toolbar);
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAiRecordBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are not resolved against a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAiRecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the layout's own root, which the cast below needs;
        // when attachToParent is true it is added by hand, and parent must then not be null.
        View root = inflater.inflate(R.layout.activity_ai_record, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast requires the layout's root element to be a LinearLayout.
        return new ActivityAiRecordBinding((LinearLayout) root);
    }
}
