// Stand-in for SVGAPlayer's SVGAImageView (com.opensource.svgaplayer, served by no registry here):
// an ImageView that runs its drawable's animation, with the members the project calls.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows an animation; start and stop act on an animatable drawable. */
public class SVGAImageView extends ImageView {
    private boolean animating;
    private SVGAVideoEntity videoItem;
    private SVGACallback callback;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
        animating = true;
        if (videoItem != null && callback != null) {
            post(callback::onFinished);
        }
    }

    public void stopAnimation() {
        stopAnimation(false);
    }

    /** Stops the animation; with clear the drawable is removed too. */
    public void stopAnimation(boolean clear) {
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
        animating = false;
        if (clear) {
            setImageDrawable(null);
        }
    }

    /** The animation to play; the stand-in entity has no frames, so playing it ends at once. */
    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }
}
