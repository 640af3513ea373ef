/*
 * Holds typed references to the paste edit layout's toolbar, text field and save button, so a
 * screen can show and change one clipboard entry's text without its own lookups. inflate builds
 * the view tree without a parent, and the constructor resolves each child by ID once; getRoot
 * returns the tree for the caller to display.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.softkeyboard.sa.R;

/** Typed handles for activity_paste_edit: the clipboard entry's text and the save button. */
public final class ActivityPasteEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LorrelixToolbar toolbar;

  @NonNull
  public final EditText pasteEdit;

  @NonNull
  public final Button save;

  private ActivityPasteEditBinding(@NonNull View root) {
    // The cast throws ClassCastException unless the layout's top element is a LinearLayout.
    this.rootView = (LinearLayout) root;
    this.toolbar = root.findViewById(R.id.toolbar);
    this.pasteEdit = root.findViewById(R.id.paste_edit);
    this.save = root.findViewById(R.id.save);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPasteEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the tree is detached, and the root's own layout params
    // from the XML are not applied.
    return new ActivityPasteEditBinding(inflater.inflate(R.layout.activity_paste_edit, null, false));
  }
}
