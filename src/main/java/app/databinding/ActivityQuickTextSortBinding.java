/*
 * Inflates the quicktext_sort layout and keeps typed references to its list, its included toolbar,
 * and the delete group with its button. All lookups happen in the single inflate method before the
 * private constructor runs. There is no bind or attaching variant, so the returned root is never
 * attached to a parent here.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lorrelix.softkeyboard.sa.R;

import databinding.ToolbarLayoutBinding;

/** Typed handles for quicktext_sort: the quick-text list with its toolbar and the add bar. */
public final class ActivityQuickTextSortBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ToolbarLayoutBinding toolbarLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout deleteGroup;

  @NonNull
  public final TextView deleteButton;

  private ActivityQuickTextSortBinding(@NonNull LinearLayout rootView,
      @NonNull ToolbarLayoutBinding toolbarLayout, @NonNull RecyclerView recyclerView,
      @NonNull FrameLayout deleteGroup, @NonNull TextView deleteButton) {
    this.rootView = rootView;
    this.toolbarLayout = toolbarLayout;
    this.recyclerView = recyclerView;
    this.deleteGroup = deleteGroup;
    this.deleteButton = deleteButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQuickTextSortBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no parent layout params and is not attached anywhere.
    View root = inflater.inflate(R.layout.quicktext_sort, null, false);
    // The root must be a LinearLayout or this cast throws ClassCastException. The view found under
    // R.id.toolbar_layout is wrapped by ToolbarLayoutBinding.bind before the constructor is
    // called.
    return new ActivityQuickTextSortBinding((LinearLayout) root,
        ToolbarLayoutBinding.bind(root.findViewById(R.id.toolbar_layout)),
        root.findViewById(R.id.recycler_view), root.findViewById(R.id.delete_group),
        root.findViewById(R.id.delete_button));
  }
}
