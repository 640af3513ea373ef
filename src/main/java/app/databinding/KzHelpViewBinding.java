/*
 * Binds the help view layout, whose root is the custom KzHelpView. bind finds a divider view,
 * three image views, a text view and two radio buttons beneath the root, and keeps the root itself
 * under two fields. inflate creates the tree from the layout resource and passes it to bind,
 * optionally adding it to a parent first. If any child id is absent, no binding is made and an
 * exception names that id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrelix.softkeyboard.view.KzHelpView;

public final class KzHelpViewBinding implements ViewBinding {
  @NonNull
  private final KzHelpView rootView;

  @NonNull
  public final View baseline;

  @NonNull
  public final ImageView kzHelpOff;

  @NonNull
  public final ImageView kzHelpOn;

  @NonNull
  public final ImageView kzHelpReturn;

  /**
   * Same object as rootView and as the value getRoot returns; it is not found by id.
   */
  @NonNull
  public final KzHelpView kzHelpRoot;

  @NonNull
  public final TextView kzHelpText;

  @NonNull
  public final AppCompatRadioButton kzOffRadio;

  @NonNull
  public final AppCompatRadioButton kzOnRadio;

  private KzHelpViewBinding(@NonNull KzHelpView rootView, @NonNull View baseline,
      @NonNull ImageView kzHelpOff, @NonNull ImageView kzHelpOn, @NonNull ImageView kzHelpReturn,
      @NonNull KzHelpView kzHelpRoot, @NonNull TextView kzHelpText,
      @NonNull AppCompatRadioButton kzOffRadio, @NonNull AppCompatRadioButton kzOnRadio) {
    this.rootView = rootView;
    this.baseline = baseline;
    this.kzHelpOff = kzHelpOff;
    this.kzHelpOn = kzHelpOn;
    this.kzHelpReturn = kzHelpReturn;
    this.kzHelpRoot = kzHelpRoot;
    this.kzHelpText = kzHelpText;
    this.kzOffRadio = kzOffRadio;
    this.kzOnRadio = kzOnRadio;
  }

  @Override
  @NonNull
  public KzHelpView getRoot() {
    return rootView;
  }

  @NonNull
  public static KzHelpViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KzHelpViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. A true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(com.lorrelix.softkeyboard.sa.R.layout.kz_help_root_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KzHelpViewBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    missingId: {
      // Every id here, the layout's divider included, comes from the app's R.
      id = com.lorrelix.softkeyboard.sa.R.id.baseline;
      View baseline = ViewBindings.findChildViewById(rootView, id);
      if (baseline == null) {
        break missingId;
      }

      id = com.lorrelix.softkeyboard.sa.R.id.kz_help_off;
      ImageView kzHelpOff = ViewBindings.findChildViewById(rootView, id);
      if (kzHelpOff == null) {
        break missingId;
      }

      id = com.lorrelix.softkeyboard.sa.R.id.kz_help_on;
      ImageView kzHelpOn = ViewBindings.findChildViewById(rootView, id);
      if (kzHelpOn == null) {
        break missingId;
      }

      id = com.lorrelix.softkeyboard.sa.R.id.kz_help_return;
      ImageView kzHelpReturn = ViewBindings.findChildViewById(rootView, id);
      if (kzHelpReturn == null) {
        break missingId;
      }

      // The root serves as kzHelpRoot rather than being searched for. This cast runs after the
      // first four lookups, so a root of another type passes those checks and then throws
      // ClassCastException here, before the text and radio lookups.
      KzHelpView kzHelpRoot = (KzHelpView) rootView;

      id = com.lorrelix.softkeyboard.sa.R.id.kz_help_text;
      TextView kzHelpText = ViewBindings.findChildViewById(rootView, id);
      if (kzHelpText == null) {
        break missingId;
      }

      id = com.lorrelix.softkeyboard.sa.R.id.kz_off_radio;
      AppCompatRadioButton kzOffRadio = ViewBindings.findChildViewById(rootView, id);
      if (kzOffRadio == null) {
        break missingId;
      }

      id = com.lorrelix.softkeyboard.sa.R.id.kz_on_radio;
      AppCompatRadioButton kzOnRadio = ViewBindings.findChildViewById(rootView, id);
      if (kzOnRadio == null) {
        break missingId;
      }

      // rootView and kzHelpRoot receive the same cast root, which is why the constructor takes it
      // twice.
      return new KzHelpViewBinding((KzHelpView) rootView, baseline, kzHelpOff, kzHelpOn,
          kzHelpReturn, kzHelpRoot, kzHelpText, kzOffRadio, kzOnRadio);
    }
    // Resources.getResourceName gives the full name, such as package:id/kz_on_radio when the last
    // lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
