/*
 * Binds the photo source dialog layout to its gallery, camera and cancel text rows. inflate
 * creates the tree and may add it to a parent. bind then looks the three IDs up in order, throws
 * with the resource name if any is absent, and passes the found views to the constructor as
 * positional arguments.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrelix.softkeyboard.sa.R;

/**
 * Typed handles for dialog_photo_source: the gallery, camera and cancel rows.
 */
public final class DialogPhotoSourceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView gallery;
    @NonNull
    public final TextView camera;
    @NonNull
    public final TextView cancel;

    private DialogPhotoSourceBinding(@NonNull LinearLayout rootView, @NonNull TextView gallery,
            @NonNull TextView camera, @NonNull TextView cancel) {
        this.rootView = rootView;
        this.gallery = gallery;
        this.camera = camera;
        this.cancel = cancel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPhotoSourceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is used only for layout params; attaching happens below, so parent must be
        // non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_photo_source, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogPhotoSourceBinding bind(@NonNull View rootView) {
        int[] ids = {R.id.gallery, R.id.camera, R.id.cancel};
        // Typed as TextView[] so the generic lookup infers TextView; a view under one of these IDs
        // that is not a TextView fails with ClassCastException when it is stored.
        TextView[] views = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                // Stops at the first absent ID and names it, for example package:id/camera.
                throw new NullPointerException("Missing required view with ID: "
                        .concat(rootView.getResources().getResourceName(ids[i])));
            }
        }
        // Argument order follows the ID array: gallery, camera, cancel.
        return new DialogPhotoSourceBinding((LinearLayout) rootView, views[0], views[1], views[2]);
    }
}
