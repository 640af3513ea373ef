/*
 * Binds keyboard_config_layout_type and resolves the content container plus five pairs of rows and
 * radio buttons into fields. The inflate overloads delegate to bind. bind only calls the private
 * constructor, which performs every lookup on the given root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.lorrelix.softkeyboard.sa.R;

/**
 * Typed handles for keyboard_config_layout_type: the layout types, each row with its radio button.
 */
public final class KeyboardConfigLayoutTypeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout layoutTypeContent;

  @NonNull
  public final LinearLayout qLayout;

  @NonNull
  public final RadioButton qLayoutRb;

  @NonNull
  public final LinearLayout fLayout;

  @NonNull
  public final RadioButton fLayoutRb;

  @NonNull
  public final LinearLayout t9Layout;

  @NonNull
  public final RadioButton t9LayoutRb;

  @NonNull
  public final LinearLayout qwertyLayout;

  @NonNull
  public final RadioButton qwertyLayoutRb;

  @NonNull
  public final LinearLayout dualLayout;

  @NonNull
  public final RadioButton dualLayoutRb;

  /**
   * The root is cast to FrameLayout first; any other type throws ClassCastException before the
   * lookups start.
   */
  private KeyboardConfigLayoutTypeBinding(@NonNull View root) {
    this.rootView = (FrameLayout) root;
    this.layoutTypeContent = root.findViewById(R.id.layout_type_content);
    // Each row and its radio button come from separate ids, for example q_layout and q_layout_rb.
    // The two fields of a pair are therefore looked up independently of each other.
    this.qLayout = root.findViewById(R.id.q_layout);
    this.qLayoutRb = root.findViewById(R.id.q_layout_rb);
    this.fLayout = root.findViewById(R.id.f_layout);
    this.fLayoutRb = root.findViewById(R.id.f_layout_rb);
    this.t9Layout = root.findViewById(R.id.t9_layout);
    this.t9LayoutRb = root.findViewById(R.id.t9_layout_rb);
    this.qwertyLayout = root.findViewById(R.id.qwerty_layout);
    this.qwertyLayoutRb = root.findViewById(R.id.qwerty_layout_rb);
    this.dualLayout = root.findViewById(R.id.dual_layout);
    this.dualLayoutRb = root.findViewById(R.id.dual_layout_rb);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyboardConfigLayoutTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyboardConfigLayoutTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.keyboard_config_layout_type, parent, false);
    // Attachment is done here rather than by the inflater; with attachToParent true, parent must
    // be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a view inflated elsewhere too, as long as its root is a FrameLayout holding these
   * ids.
   */
  @NonNull
  public static KeyboardConfigLayoutTypeBinding bind(@NonNull View rootView) {
    return new KeyboardConfigLayoutTypeBinding(rootView);
  }
}
