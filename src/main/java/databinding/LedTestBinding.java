/*
 * Binds the light effect editor layout to typed fields: a nested title bar binding, a shape radio
 * group with five choices, fourteen pairs of a title text and a number field, a tile mode group
 * with three choices, a colour list and an add colour button. inflate builds the tree without a
 * parent and with a LinearLayout root, and the constructor resolves each ID once with
 * findViewById. The title bar is handed to ToolbarLayoutBinding.bind, so the included bar's own
 * views are reached through titleBar rather than through fields here.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lorrelix.softkeyboard.sa.R;

/**
 * Typed handles for led_test, the light effect editor: the title bar, the shape and tile mode
 * choices, one number field with its title per effect value, and the colour stops.
 */
public final class LedTestBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    /**
     * A nested binding, not a view: the included bar's root is found by led_title_bar, and its
     * toolbar child is found inside that root.
     */
    @NonNull
    public final ToolbarLayoutBinding titleBar;
    /**
     * Group holding the five shape buttons that follow; the choice is read from here or from the
     * individual buttons.
     */
    @NonNull
    public final RadioGroup ledShape;
    @NonNull
    public final RadioButton ledLinear;
    @NonNull
    public final RadioButton ledSweep;
    @NonNull
    public final RadioButton ledRadial;
    @NonNull
    public final RadioButton ledRipple;
    @NonNull
    public final RadioButton ledPoint;
    /**
     * Each effect value has a title TextView and an EditText in adjacent fields, so a caller can
     * hide or relabel a title together with its field.
     */
    @NonNull
    public final TextView ledWidthTitle;
    /**
     * The field holds text only; turning it into a number, and handling an empty field, is left to
     * the code that reads it.
     */
    @NonNull
    public final EditText ledWidth;
    @NonNull
    public final TextView ledHeightTitle;
    @NonNull
    public final EditText ledHeight;
    @NonNull
    public final TextView ledSpeedXTitle;
    @NonNull
    public final EditText ledSpeedX;
    @NonNull
    public final TextView ledSpeedYTitle;
    @NonNull
    public final EditText ledSpeedY;
    @NonNull
    public final TextView ledSpeedExpandTitle;
    @NonNull
    public final EditText ledSpeedExpand;
    @NonNull
    public final TextView ledSpeedRotateTitle;
    @NonNull
    public final EditText ledSpeedRotate;
    @NonNull
    public final TextView ledRadiusTitle;
    @NonNull
    public final EditText ledRadius;
    @NonNull
    public final TextView ledCenterXTitle;
    @NonNull
    public final EditText ledCenterX;
    @NonNull
    public final TextView ledCenterYTitle;
    @NonNull
    public final EditText ledCenterY;
    @NonNull
    public final TextView ledMaxLifeTitle;
    @NonNull
    public final EditText ledMaxLife;
    @NonNull
    public final TextView ledMaxCountTitle;
    @NonNull
    public final EditText ledMaxCount;
    @NonNull
    public final TextView ledEmmitSpeedTitle;
    @NonNull
    public final EditText ledEmmitSpeed;
    @NonNull
    public final TextView ledRippleWidthTitle;
    @NonNull
    public final EditText ledRippleWidth;
    @NonNull
    public final TextView ledInitPosTitle;
    @NonNull
    public final EditText ledInitPos;
    /**
     * Group for the three tile mode buttons that follow, kept apart from the shape group so the
     * two choices are independent.
     */
    @NonNull
    public final RadioGroup ledTileMode;
    @NonNull
    public final RadioButton ledClamp;
    @NonNull
    public final RadioButton ledRepeat;
    @NonNull
    public final RadioButton ledMirror;
    /**
     * The binding sets no adapter or layout manager, so the caller must supply both before the
     * colour stops can appear.
     */
    @NonNull
    public final RecyclerView ledColors;
    @NonNull
    public final Button ledAddColor;

    private LedTestBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // bind receives the included root, so its toolbar lookup searches only the bar's subtree
        // and cannot return another view with the same toolbar ID elsewhere in this layout; that
        // root must also be a FrameLayout, since bind casts it.
        titleBar = ToolbarLayoutBinding.bind(rootView.findViewById(R.id.led_title_bar));
        ledShape = rootView.findViewById(R.id.led_shape);
        ledLinear = rootView.findViewById(R.id.led_linear);
        ledSweep = rootView.findViewById(R.id.led_sweep);
        ledRadial = rootView.findViewById(R.id.led_radial);
        ledRipple = rootView.findViewById(R.id.led_ripple);
        ledPoint = rootView.findViewById(R.id.led_point);
        ledWidthTitle = rootView.findViewById(R.id.led_width_title);
        ledWidth = rootView.findViewById(R.id.led_width);
        ledHeightTitle = rootView.findViewById(R.id.led_height_title);
        ledHeight = rootView.findViewById(R.id.led_height);
        ledSpeedXTitle = rootView.findViewById(R.id.led_speed_x_title);
        ledSpeedX = rootView.findViewById(R.id.led_speed_x);
        ledSpeedYTitle = rootView.findViewById(R.id.led_speed_y_title);
        ledSpeedY = rootView.findViewById(R.id.led_speed_y);
        ledSpeedExpandTitle = rootView.findViewById(R.id.led_speed_expand_title);
        ledSpeedExpand = rootView.findViewById(R.id.led_speed_expand);
        ledSpeedRotateTitle = rootView.findViewById(R.id.led_speed_rotate_title);
        ledSpeedRotate = rootView.findViewById(R.id.led_speed_rotate);
        ledRadiusTitle = rootView.findViewById(R.id.led_radius_title);
        ledRadius = rootView.findViewById(R.id.led_radius);
        ledCenterXTitle = rootView.findViewById(R.id.led_center_x_title);
        ledCenterX = rootView.findViewById(R.id.led_center_x);
        ledCenterYTitle = rootView.findViewById(R.id.led_center_y_title);
        ledCenterY = rootView.findViewById(R.id.led_center_y);
        ledMaxLifeTitle = rootView.findViewById(R.id.led_max_life_title);
        ledMaxLife = rootView.findViewById(R.id.led_max_life);
        ledMaxCountTitle = rootView.findViewById(R.id.led_max_count_title);
        ledMaxCount = rootView.findViewById(R.id.led_max_count);
        ledEmmitSpeedTitle = rootView.findViewById(R.id.led_emmit_speed_title);
        ledEmmitSpeed = rootView.findViewById(R.id.led_emmit_speed);
        ledRippleWidthTitle = rootView.findViewById(R.id.led_ripple_width_title);
        ledRippleWidth = rootView.findViewById(R.id.led_ripple_width);
        ledInitPosTitle = rootView.findViewById(R.id.led_init_pos_title);
        ledInitPos = rootView.findViewById(R.id.led_init_pos);
        ledTileMode = rootView.findViewById(R.id.led_tile_mode);
        ledClamp = rootView.findViewById(R.id.led_clamp);
        ledRepeat = rootView.findViewById(R.id.led_repeat);
        ledMirror = rootView.findViewById(R.id.led_mirror);
        ledColors = rootView.findViewById(R.id.led_colors);
        ledAddColor = rootView.findViewById(R.id.led_add_color);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LedTestBinding inflate(@NonNull LayoutInflater inflater) {
        // The layout's top element must be a LinearLayout, or this cast throws ClassCastException.
        return new LedTestBinding((LinearLayout) inflater.inflate(R.layout.led_test, null, false));
    }
}
