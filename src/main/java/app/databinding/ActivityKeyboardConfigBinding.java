/*
 * Binds the activity_keyboard_config view tree to typed final fields, one for each view id it
 * uses, plus three nested bindings for the title bar, language and layout type sections. inflate
 * builds the tree and passes it to bind, which runs every findViewById lookup once in the
 * constructor. Callers then read the public fields and getRoot. Because the fields are final, one
 * binding always refers to one view tree; a new inflation needs a new binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import com.lorrelix.softkeyboard.sa.R;

/**
 * Typed handles for activity_keyboard_config, the keyboard settings screen.
 */
public final class ActivityKeyboardConfigBinding implements ViewBinding {
  /**
   * Set by casting the given root, so bind only accepts a view that is a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ImageView inputTest;

  @NonNull
  public final LinearLayout toolBarEntry;

  @NonNull
  public final ImageView toolBarArrow;

  @NonNull
  public final SwitchCompat keyboardEnabledSwitch;

  @NonNull
  public final TextView layoutTypeTitle;

  @NonNull
  public final LinearLayout layoutSection;

  /**
   * The label fields and radio-button fields here come in pairs named X and XRb, each found under
   * its own id.
   */
  @NonNull
  public final TextView normal;

  @NonNull
  public final RadioButton normalRb;

  @NonNull
  public final TextView tenKey;

  @NonNull
  public final RadioButton tenKeyRb;

  /**
   * Plain View dividers between groups of options.
   */
  @NonNull
  public final View horDivide;

  @NonNull
  public final TextView google;

  @NonNull
  public final RadioButton googleRb;

  @NonNull
  public final TextView samsung;

  @NonNull
  public final RadioButton samsungRb;

  @NonNull
  public final View horDivide2;

  @NonNull
  public final TextView arabicNoDot;

  @NonNull
  public final RadioButton arabicNoDotRb;

  /**
   * These pairs use LinearLayout labels rather than TextView, so the layout's elements for en and
   * fr must be LinearLayouts.
   */
  @NonNull
  public final LinearLayout enFrSection;

  @NonNull
  public final LinearLayout en;

  @NonNull
  public final RadioButton enRb;

  @NonNull
  public final LinearLayout fr;

  @NonNull
  public final RadioButton frRb;

  @NonNull
  public final SwitchCompat numberRowSwitch;

  @NonNull
  public final SwitchCompat numberRowSavedSwitch;

  @NonNull
  public final TextView numRowTitle;

  @NonNull
  public final LinearLayout numRowSection;

  @NonNull
  public final ImageView numRowPreview;

  /**
   * A RadioGroup handle; the radio buttons after it are separate fields found by their own ids.
   */
  @NonNull
  public final RadioGroup numRowGroup;

  @NonNull
  public final RadioButton numRowArabic;

  @NonNull
  public final RadioButton numRow123;

  @NonNull
  public final RadioButton kzRow4Rb;

  @NonNull
  public final RadioButton kzRow3Rb;

  /**
   * Nested bindings for included layouts, each wrapping the view found under its include id.
   */
  @NonNull
  public final KeyboardConfigTitleBarBinding titleBar;

  @NonNull
  public final KeyboardConfigLanguageBinding languageSection;

  @NonNull
  public final KeyboardConfigLayoutTypeBinding layoutTypeSection;

  /**
   * Takes any View so that bind can wrap a tree inflated elsewhere; a root that is not a
   * LinearLayout fails at this cast with a ClassCastException.
   */
  private ActivityKeyboardConfigBinding(@NonNull View root) {
    this.rootView = (LinearLayout) root;
    // Each lookup searches the whole tree under root; the layout must contain every id, and the
    // nested binding classes must find their own ids inside the included views.
    this.scrollView = root.findViewById(R.id.scroll_view);
    this.inputTest = root.findViewById(R.id.input_test);
    this.toolBarEntry = root.findViewById(R.id.tool_bar_entry);
    this.toolBarArrow = root.findViewById(R.id.tool_bar_arrow);
    this.keyboardEnabledSwitch = root.findViewById(R.id.keyboard_enabled_switch);
    this.layoutTypeTitle = root.findViewById(R.id.layout_type_title);
    this.layoutSection = root.findViewById(R.id.layout_section);
    this.normal = root.findViewById(R.id.normal);
    this.normalRb = root.findViewById(R.id.normal_rb);
    this.tenKey = root.findViewById(R.id.ten_key);
    this.tenKeyRb = root.findViewById(R.id.ten_key_rb);
    this.horDivide = root.findViewById(R.id.hor_divide);
    this.google = root.findViewById(R.id.google);
    this.googleRb = root.findViewById(R.id.google_rb);
    this.samsung = root.findViewById(R.id.samsung);
    this.samsungRb = root.findViewById(R.id.samsung_rb);
    this.horDivide2 = root.findViewById(R.id.hor_divide2);
    this.arabicNoDot = root.findViewById(R.id.arabic_no_dot);
    this.arabicNoDotRb = root.findViewById(R.id.arabic_no_dot_rb);
    this.enFrSection = root.findViewById(R.id.en_fr_section);
    this.en = root.findViewById(R.id.en);
    this.enRb = root.findViewById(R.id.en_rb);
    this.fr = root.findViewById(R.id.fr);
    this.frRb = root.findViewById(R.id.fr_rb);
    this.numberRowSwitch = root.findViewById(R.id.number_row_switch);
    this.numberRowSavedSwitch = root.findViewById(R.id.number_row_saved_switch);
    this.numRowTitle = root.findViewById(R.id.num_row_title);
    this.numRowSection = root.findViewById(R.id.num_row_section);
    this.numRowPreview = root.findViewById(R.id.num_row_preview);
    this.numRowGroup = root.findViewById(R.id.num_row_group);
    this.numRowArabic = root.findViewById(R.id.num_row_arabic);
    this.numRow123 = root.findViewById(R.id.num_row_123);
    this.kzRow4Rb = root.findViewById(R.id.kz_row_4_rb);
    this.kzRow3Rb = root.findViewById(R.id.kz_row_3_rb);
    // Each nested bind receives only the included subtree, so its lookups stay inside that
    // section.
    this.titleBar = KeyboardConfigTitleBarBinding.bind(root.findViewById(R.id.title_bar));
    this.languageSection = KeyboardConfigLanguageBinding.bind(root.findViewById(R.id.language_section));
    this.layoutTypeSection = KeyboardConfigLayoutTypeBinding.bind(root.findViewById(R.id.layout_type_section));
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKeyboardConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKeyboardConfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout's own root is returned for the cast in the constructor; it
    // is added by hand when attachToParent is true, and parent must then not be null.
    View root = inflater.inflate(R.layout.activity_keyboard_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Goes through bind, so freshly inflated and already inflated trees get the same lookups.
    return bind(root);
  }

  @NonNull
  public static ActivityKeyboardConfigBinding bind(@NonNull View rootView) {
    // Wraps a tree that is already inflated; a new binding is made on each call, with fresh
    // lookups.
    return new ActivityKeyboardConfigBinding(rootView);
  }
}
