/*
 * Holds typed references into the custom skin layout: a preview section, an AI section with its
 * tip row, and the picture, camera and record buttons. inflate builds the tree without a parent
 * and casts its root to RelativeLayout, and the constructor looks each child up once with
 * findViewById.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lorrelix.baselibrary.widgets.RtlLinearLayout;
import com.lorrelix.softkeyboard.sa.R;

/**
 * Typed handles for activity_custom_skin, the custom skin editor: the preview part and the AI part
 * (tip, picture, camera and history buttons).
 */
public final class BitmapCanvas implements ViewBinding {
    /**
     * The root is a public field, so callers can reach it directly as well as through getRoot.
     */
    @NonNull
    public final RelativeLayout root;
    /**
     * Typed only as View, so callers can change visibility or listeners but must cast to use
     * anything specific to its layout class.
     */
    @NonNull
    public final View customLayout;
    @NonNull
    public final View aiLayout;
    @NonNull
    public final RtlLinearLayout aiTipLayout;
    @NonNull
    public final RtlLinearLayout pictureButton;
    @NonNull
    public final TextView cameraButton;
    @NonNull
    public final TextView recordButton;

    private BitmapCanvas(@NonNull RelativeLayout root) {
        this.root = root;
        customLayout = root.findViewById(R.id.custom_layout);
        aiLayout = root.findViewById(R.id.ai_layout);
        aiTipLayout = root.findViewById(R.id.ai_tip_layout);
        pictureButton = root.findViewById(R.id.picture_button);
        cameraButton = root.findViewById(R.id.camera_button);
        recordButton = root.findViewById(R.id.record_button);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static BitmapCanvas inflate(@NonNull LayoutInflater inflater) {
        return new BitmapCanvas((RelativeLayout) inflater.inflate(R.layout.activity_custom_skin, null, false));
    }
}
