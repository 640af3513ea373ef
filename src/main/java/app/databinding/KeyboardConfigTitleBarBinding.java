/*
 * Binds keyboard_config_title_bar, a FrameLayout root holding one LorrelixToolbar. inflate
 * delegates to bind, which wraps the root through the private constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.softkeyboard.sa.R;

/**
 * Typed handles for keyboard_config_title_bar: the keyboard settings screen's toolbar.
 */
public final class KeyboardConfigTitleBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LorrelixToolbar toolbar;

  private KeyboardConfigTitleBarBinding(@NonNull View root) {
    this.rootView = (FrameLayout) root;
    // The found view is cast to LorrelixToolbar on assignment, so a different view class under
    // R.id.toolbar throws ClassCastException.
    this.toolbar = root.findViewById(R.id.toolbar);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyboardConfigTitleBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyboardConfigTitleBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. It is attached below when asked, and then it must be
    // non-null.
    View root = inflater.inflate(R.layout.keyboard_config_title_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view, but the constructor's cast throws ClassCastException unless it is a
   * FrameLayout.
   */
  @NonNull
  public static KeyboardConfigTitleBarBinding bind(@NonNull View rootView) {
    return new KeyboardConfigTitleBarBinding(rootView);
  }
}
