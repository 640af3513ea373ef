/*
 * Binds the developer layout to typed fields: three switches, an info text, thirteen buttons and
 * eight check boxes for flag settings. inflate builds the tree without a parent and with a
 * ScrollView root. The constructor resolves each field through find, which throws with the
 * resource name as soon as an ID is absent, so a broken layout fails while the screen is being
 * built.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrelix.softkeyboard.sa.R;

/**
 * Typed handles for activity_ziipin_help, the developer screen: its switches, info text, buttons
 * and flag boxes.
 */
public final class ActivityZiipinHelpBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;
    @NonNull
    public final Switch logSwitch;
    @NonNull
    public final Switch restartSwitch;
    @NonNull
    public final Switch flagSwitch;
    @NonNull
    public final TextView infoText;
    @NonNull
    public final Button deviceInfoButton;
    @NonNull
    public final Button pushTokenButton;
    @NonNull
    public final Button copyUserDictButton;
    @NonNull
    public final Button copyCustomFstButton;
    @NonNull
    public final Button deleteUserDictButton;
    @NonNull
    public final Button disableDictButton;
    @NonNull
    public final Button copySkinButton;
    @NonNull
    public final Button customSkinButton;
    @NonNull
    public final Button backupDbButton;
    @NonNull
    public final Button heapDumpButton;
    @NonNull
    public final Button clearFlagsButton;
    @NonNull
    public final Button applyFlagsButton;
    @NonNull
    public final Button adTrackButton;
    @NonNull
    public final CheckBox flagExtraCheck;
    @NonNull
    public final CheckBox flagBit1Check;
    @NonNull
    public final CheckBox flagBit2Check;
    @NonNull
    public final CheckBox flagBit4Check;
    @NonNull
    public final CheckBox flagBit8Check;
    @NonNull
    public final CheckBox flagBit16Check;
    @NonNull
    public final CheckBox flagBit32Check;
    @NonNull
    public final CheckBox flagBit64Check;

    /**
     * Each lookup is independent of the others, so reordering these lines only changes which
     * missing ID is reported first.
     */
    private ActivityZiipinHelpBinding(@NonNull ScrollView rootView) {
        this.rootView = rootView;
        logSwitch = find(rootView, R.id.log_switch);
        restartSwitch = find(rootView, R.id.restart_switch);
        flagSwitch = find(rootView, R.id.flag_switch);
        infoText = find(rootView, R.id.info_text);
        deviceInfoButton = find(rootView, R.id.device_info_button);
        pushTokenButton = find(rootView, R.id.push_token_button);
        copyUserDictButton = find(rootView, R.id.copy_user_dict_button);
        copyCustomFstButton = find(rootView, R.id.copy_custom_fst_button);
        deleteUserDictButton = find(rootView, R.id.delete_user_dict_button);
        disableDictButton = find(rootView, R.id.disable_dict_button);
        copySkinButton = find(rootView, R.id.copy_skin_button);
        customSkinButton = find(rootView, R.id.custom_skin_button);
        backupDbButton = find(rootView, R.id.backup_db_button);
        heapDumpButton = find(rootView, R.id.heap_dump_button);
        clearFlagsButton = find(rootView, R.id.clear_flags_button);
        applyFlagsButton = find(rootView, R.id.apply_flags_button);
        adTrackButton = find(rootView, R.id.ad_track_button);
        flagExtraCheck = find(rootView, R.id.flag_extra_check);
        flagBit1Check = find(rootView, R.id.flag_bit_1check);
        flagBit2Check = find(rootView, R.id.flag_bit_2check);
        flagBit4Check = find(rootView, R.id.flag_bit_4check);
        flagBit8Check = find(rootView, R.id.flag_bit_8check);
        flagBit16Check = find(rootView, R.id.flag_bit_16check);
        flagBit32Check = find(rootView, R.id.flag_bit_32check);
        flagBit64Check = find(rootView, R.id.flag_bit_64check);
    }

    /**
     * Generic so that each assignment in the constructor infers T from the field's type. Because
     * the cast is unchecked, an ID that names a view of another class fails with
     * ClassCastException at that assignment, not inside this method.
     */
    private static <T extends View> T find(View root, int id) {
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            // getResourceName yields a name such as package:id/log_switch, so the message points
            // to the exact layout entry that is missing.
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return view;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityZiipinHelpBinding inflate(@NonNull LayoutInflater inflater) {
        // The layout's top element must be a ScrollView, or this cast throws ClassCastException.
        return new ActivityZiipinHelpBinding((ScrollView) inflater.inflate(R.layout.activity_ziipin_help, null, false));
    }
}
