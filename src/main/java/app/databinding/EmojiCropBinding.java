/*
 * Gives typed access to the views of the emoji crop layout. inflate builds the layout's view tree
 * and hands its root to bind, which looks up the cancel and confirm frames and the crop view by id
 * and keeps them in final fields. A caller either inflates through this class or binds a view tree
 * it already has; either way, every lookup must succeed or no binding is returned.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.steelkiwi.cropiwa.CropIwaView;
import com.lorrelix.softkeyboard.sa.R;

public final class EmojiCropBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout cancel;

  @NonNull
  public final FrameLayout confirm;

  @NonNull
  public final CropIwaView cropImage;

  private EmojiCropBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout cancel,
      @NonNull FrameLayout confirm, @NonNull CropIwaView cropImage) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.confirm = confirm;
    this.cropImage = cropImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmojiCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmojiCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can give the root layout params that fit that
    // parent. Attaching is left to the next step, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_emoji_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmojiCropBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    missingId: {
      id = R.id.cancel;
      FrameLayout cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.confirm;
      FrameLayout confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.crop_image;
      CropIwaView cropImage = ViewBindings.findChildViewById(rootView, id);
      if (cropImage == null) {
        break missingId;
      }

      return new EmojiCropBinding((LinearLayout) rootView, cancel, confirm, cropImage);
    }
    // If the confirm view is missing, id still holds R.id.confirm, so the message ends with its
    // full resource name, as package:id/confirm.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
