/*
 * Inflates the ai_edit layout and looks up twelve child views into named fields inside the
 * constructor. The no-argument inflate delegates to the three-argument form with a null parent.
 * There is no separate bind method, so a binding can only be made from a freshly inflated view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lorrelix.softkeyboard.sa.R;

/** Typed handles for ai_edit, the AI background screen (making, results, redo/quit/cancel/edit). */
public final class AiEditBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final View editMakingGroup;
    @NonNull
    public final View editBtn;
    @NonNull
    public final View editFailGroup;
    @NonNull
    public final View aiProgress;
    @NonNull
    public final ImageView resultImage;
    @NonNull
    public final ImageView loadingImage;
    @NonNull
    public final ImageView blurBg;
    @NonNull
    public final View redoBtn;
    @NonNull
    public final View quitBtn;
    @NonNull
    public final View cancelBtn;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final ImageView backBtn;

    /**
     * Each field is resolved with rootView.findViewById, which searches the root and its
     * descendants and returns the first view carrying the id.
     */
    private AiEditBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // Fields typed as plain View accept any view class. The image fields need an ImageView and
        // recyclerView needs a RecyclerView, or the implicit cast on assignment throws
        // ClassCastException.
        editMakingGroup = rootView.findViewById(R.id.edit_making_group);
        editBtn = rootView.findViewById(R.id.edit_btn);
        editFailGroup = rootView.findViewById(R.id.edit_fail_group);
        aiProgress = rootView.findViewById(R.id.ai_progress);
        resultImage = rootView.findViewById(R.id.result_image);
        loadingImage = rootView.findViewById(R.id.loading_image);
        blurBg = rootView.findViewById(R.id.blur_bg);
        redoBtn = rootView.findViewById(R.id.redo_btn);
        quitBtn = rootView.findViewById(R.id.quit_btn);
        cancelBtn = rootView.findViewById(R.id.cancel_btn);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        backBtn = rootView.findViewById(R.id.back_btn);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AiEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AiEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching follows the flag below rather than the inflater, so parent only supplies
        // layout params. When attachToParent is true, parent must not be null.
        View root = inflater.inflate(R.layout.ai_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The root must be a FrameLayout or this cast throws ClassCastException.
        return new AiEditBinding((FrameLayout) root);
    }
}
