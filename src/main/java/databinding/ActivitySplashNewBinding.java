/*
 * Gives typed access to the splash layout's container, picture and skip text. inflate builds the
 * tree without a parent and casts its root to FrameLayout, and the constructor looks up the three
 * children once so callers reuse the fields instead of searching the tree again.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lorrelix.softkeyboard.sa.R;

/**
 * Typed handles for activity_splash_new: the ad's picture and the skip button over it.
 */
public final class ActivitySplashNewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final FrameLayout mainContainer;
    @NonNull
    public final ImageView splashImg;
    @NonNull
    public final TextView skipBtn;

    /**
     * findViewById searches the root and its descendants; each field is set once here and never
     * reassigned.
     */
    private ActivitySplashNewBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        mainContainer = rootView.findViewById(R.id.main_container);
        splashImg = rootView.findViewById(R.id.splash_img);
        skipBtn = rootView.findViewById(R.id.skip_btn);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySplashNewBinding inflate(@NonNull LayoutInflater inflater) {
        // The layout's top element must be a FrameLayout, or this cast throws ClassCastException.
        return new ActivitySplashNewBinding((FrameLayout) inflater.inflate(R.layout.activity_splash_new, null, false));
    }
}
