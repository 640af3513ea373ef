/*
 * Inflates quicktext_edit and resolves the toolbar, the content and shortcut edit fields, their
 * status texts, and the save button in the private constructor. Its one inflate passes a null
 * parent, so the returned root is not attached to anything.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.softkeyboard.sa.R;

/** Typed handles for quicktext_edit: one quick text, its shortcut and the save button. */
public final class QuickTextEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LorrelixToolbar toolbar;

  @NonNull
  public final EditText contentEdit;

  @NonNull
  public final TextView countText;

  @NonNull
  public final EditText quickEditShortEdit;

  @NonNull
  public final TextView shortCutVerifyText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final Button saveButton;

  private QuickTextEditBinding(@NonNull View root) {
    // The root is cast to LinearLayout first, so a layout with another top element throws
    // ClassCastException before any lookup.
    this.rootView = (LinearLayout) root;
    // Each generic findViewById result is cast to its field's type on assignment, so a view of
    // another class under the id throws ClassCastException.
    this.toolbar = root.findViewById(R.id.toolbar);
    this.contentEdit = root.findViewById(R.id.content_edit);
    this.countText = root.findViewById(R.id.count_text);
    this.quickEditShortEdit = root.findViewById(R.id.quick_edit_short_edit);
    this.shortCutVerifyText = root.findViewById(R.id.short_cut_verify_text);
    this.statusText = root.findViewById(R.id.status_text);
    this.saveButton = root.findViewById(R.id.save_button);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickTextEditBinding inflate(@NonNull LayoutInflater inflater) {
    return new QuickTextEditBinding(inflater.inflate(R.layout.quicktext_edit, null, false));
  }
}
