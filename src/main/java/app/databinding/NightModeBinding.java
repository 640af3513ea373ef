/*
 * Wraps the night-mode layout, whose root is itself the only view the binding exposes. bind
 * therefore does no child lookups and stores the same view as both root and nightFrame.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorrelix.softkeyboard.sa.R;

public final class NightModeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View nightFrame;

  private NightModeBinding(@NonNull View rootView, @NonNull View nightFrame) {
    this.rootView = rootView;
    this.nightFrame = nightFrame;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NightModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NightModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_night_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NightModeBinding bind(@NonNull View rootView) {
    // With no child lookup to trip over a null root, this test makes it fail at once with a
    // message naming the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both fields get the same view, so getRoot and nightFrame always refer to one object.
    return new NightModeBinding(rootView, rootView);
  }
}
