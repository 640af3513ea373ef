/*
 * Binds the skin test dialog layout to its single button. inflate builds the tree without a
 * parent, looks up open_button with findViewById, and passes the root and the button to the
 * constructor, which only stores them.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lorrelix.softkeyboard.sa.R;

/**
 * Typed handles for skin_dialog_test: the button that picks a skin zip.
 */
public final class SkinDialogTestBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final Button openButton;

    private SkinDialogTestBinding(@NonNull FrameLayout rootView, @NonNull Button openButton) {
        this.rootView = rootView;
        this.openButton = openButton;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SkinDialogTestBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.skin_dialog_test, null, false);
        // The root must be a FrameLayout, or the cast throws ClassCastException.
        return new SkinDialogTestBinding((FrameLayout) root, root.findViewById(R.id.open_button));
    }
}
