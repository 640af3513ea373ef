/*
 * Binds the quick tool guide layout. bind finds two guide images and a button image under a
 * RelativeLayout root, and keeps the root both as rootView and as guideRoot. inflate builds the
 * tree from the layout resource, optionally attaches it, and defers to bind, which throws naming
 * the first missing id instead of returning a partial binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrelix.softkeyboard.sa.R;

public final class QuickToolGuideBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView guide1;

  @NonNull
  public final ImageView guide2;

  @NonNull
  public final ImageView guideButton;

  @NonNull
  public final RelativeLayout guideRoot;

  private QuickToolGuideBinding(@NonNull RelativeLayout rootView, @NonNull ImageView guide1,
      @NonNull ImageView guide2, @NonNull ImageView guideButton,
      @NonNull RelativeLayout guideRoot) {
    this.rootView = rootView;
    this.guide1 = guide1;
    this.guide2 = guide2;
    this.guideButton = guideButton;
    this.guideRoot = guideRoot;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickToolGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickToolGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout params from that parent without adding it;
    // adding happens below only when attachToParent is true.
    View root = inflater.inflate(R.layout.quick_tool_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickToolGuideBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    // id is declared outside the labeled block so that its last value survives a break and names
    // which of the three images was missing.
    missingId: {
      id = R.id.guide_1;
      ImageView guide1 = ViewBindings.findChildViewById(rootView, id);
      if (guide1 == null) {
        break missingId;
      }

      id = R.id.guide_2;
      ImageView guide2 = ViewBindings.findChildViewById(rootView, id);
      if (guide2 == null) {
        break missingId;
      }

      id = R.id.guide_button;
      ImageView guideButton = ViewBindings.findChildViewById(rootView, id);
      if (guideButton == null) {
        break missingId;
      }

      // guideRoot is the root view itself, taken by cast after the three images are found. A root
      // that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout guideRoot = (RelativeLayout) rootView;

      return new QuickToolGuideBinding((RelativeLayout) rootView, guide1, guide2, guideButton,
          guideRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
