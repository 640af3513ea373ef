/*
 * Binds keyboard_config_language and resolves its content container, a scroll target, and its
 * labels and check boxes into fields. Both inflate overloads end in bind, which only calls the
 * private constructor. An already inflated view is therefore wrapped the same way as a new one.
 * All lookups happen once, in the constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.lorrelix.softkeyboard.sa.R;

/**
 * Typed handles for keyboard_config_language: the keyboard languages, each with its check box.
 */
public final class KeyboardConfigLanguageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout languageContent;

  @NonNull
  public final View scrollTarget;

  @NonNull
  public final TextView arabicLabel;

  @NonNull
  public final CheckBox arabicCheck;

  @NonNull
  public final TextView englishLabel;

  @NonNull
  public final CheckBox englishCheck;

  @NonNull
  public final CheckBox extraOption;

  @NonNull
  public final CheckBox otherOption;

  @NonNull
  public final TextView globalLabel;

  @NonNull
  public final CheckBox globalCheck;

  /**
   * The root is cast to FrameLayout before any lookup, so passing bind a view of another type
   * throws ClassCastException immediately.
   */
  private KeyboardConfigLanguageBinding(@NonNull View root) {
    this.rootView = (FrameLayout) root;
    // Each lookup runs findViewById on the root, and the generic result is cast to the field's
    // type on assignment. An id bound to a view of another class throws ClassCastException.
    this.languageContent = root.findViewById(R.id.language_content);
    this.scrollTarget = root.findViewById(R.id.scroll_target);
    this.arabicLabel = root.findViewById(R.id.arabic_label);
    this.arabicCheck = root.findViewById(R.id.arabic_check);
    this.englishLabel = root.findViewById(R.id.english_label);
    this.englishCheck = root.findViewById(R.id.english_check);
    this.extraOption = root.findViewById(R.id.extra_option);
    this.otherOption = root.findViewById(R.id.other_option);
    this.globalLabel = root.findViewById(R.id.global_label);
    this.globalCheck = root.findViewById(R.id.global_check);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyboardConfigLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyboardConfigLanguageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching follows the flag below, and in that
    // case parent must be non-null.
    View root = inflater.inflate(R.layout.keyboard_config_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeyboardConfigLanguageBinding bind(@NonNull View rootView) {
    return new KeyboardConfigLanguageBinding(rootView);
  }
}
