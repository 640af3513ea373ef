/*
 * Draws a fading copy of one bitmap at each touched point on a full-size overlay view.
 * setEffectPath loads the bitmap, and onKeyTouch records a touch with its time. The inner canvas's
 * onDraw fades each touch out over DURATION, drops expired ones and asks for another frame while
 * any remain. The touch list is shared by both classes: onPause empties it, isPlaying reads it,
 * and isEnabled turns new touches away while paused or without an image.
 */
package effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorrelix.baseapp.EffectConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The key-touch effect of a skin: the image "effect.png" of the skin's effect folder pops up at
 * each touched key and fades out. It lies over the window content and follows the keyboard.
 */
public class EffectView {
    /**
     * Lifetime of one touch in milliseconds of uptime; onDraw divides the elapsed time by it to
     * get the fade fraction.
     */
    private static final long DURATION = 400L;
    private final EffectCanvas canvas;
    private Bitmap image;
    private String effectPath = "";
    private boolean paused;

    public EffectView(Context context) {
        canvas = new EffectCanvas(context);
        // Match-parent size lets a touch at any window coordinate land inside the view.
        canvas.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setEffectPath(EffectConfig.getEffectDir());
    }

    public void setEffectPath(String path) {
        // A null path is kept as the empty string so needsSkinUpdate can call equals on it.
        effectPath = path == null ? "" : path;
        File file = new File(effectPath, "effect.png");
        // The image stays null when the path is empty, the file is missing, or BitmapFactory
        // cannot decode it, and hasEffect then reports false.
        image = !TextUtils.isEmpty(effectPath) && file.isFile()
                ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public boolean hasEffect() {
        return image != null;
    }

    public View getView() {
        return canvas;
    }

    public boolean isEnabled() {
        return hasEffect() && !paused;
    }

    /** Where in a key the effect starts, in percent of the key's size: its centre. */
    public Point getTouchPercent() {
        return new Point(50, 50);
    }

    public void onKeyTouch(int x, int y, int type) {
        if (!isEnabled()) {
            return;
        }
        // The type argument plays no part; only the point is recorded.
        canvas.add(x, y);
    }

    /** The effect folder changed since this view loaded it. */
    public boolean needsSkinUpdate() {
        // Compares the loaded path with the configured one; true means setEffectPath should be
        // called again.
        return !effectPath.equals(EffectConfig.getEffectDir());
    }

    public boolean isPlaying() {
        // Touches leave the list only in onDraw, so this stays true until a draw after they
        // expire.
        return !canvas.touches.isEmpty();
    }

    public void onPause() {
        paused = true;
        // Clearing and redrawing wipes any half-faded touches at once.
        canvas.touches.clear();
        canvas.invalidate();
    }

    public void onResume() {
        paused = false;
    }

    public void onDestroy() {
        // Pausing first clears the touches; nulling the image afterward makes onDraw drop any
        // touch that is added later.
        onPause();
        if (canvas.getParent() instanceof ViewGroup) {
            ((ViewGroup) canvas.getParent()).removeView(canvas);
        }
        image = null;
    }

    public boolean shouldAttach() {
        return true;
    }

    public boolean isActive() {
        return hasEffect();
    }

    public boolean followsKeyboard() {
        return hasEffect();
    }

    /** Moves the effect layer so its origin sits at x, y (mode 2: translation only). */
    public void moveTo(int x, int y, int mode) {
        canvas.setTranslationX(x);
        canvas.setTranslationY(y);
    }

    private final class EffectCanvas extends View {
        final List<long[]> touches = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        EffectCanvas(Context context) {
            super(context);
        }

        void add(int x, int y) {
            // Each entry is {x, y, uptime at touch}, read back in onDraw as t[0], t[1] and t[2].
            touches.add(new long[]{x, y, SystemClock.uptimeMillis()});
            invalidate();
        }

        @Override
        protected void onDraw(Canvas c) {
            long now = SystemClock.uptimeMillis();
            Iterator<long[]> it = touches.iterator();
            while (it.hasNext()) {
                long[] t = it.next();
                // Fraction of the lifetime used: a touch 100 ms old gives 100 / 400 = 0.25.
                float f = (now - t[2]) / (float) DURATION;
                if (f >= 1f || image == null) {
                    it.remove();
                    continue;
                }
                // Opacity falls linearly: at 0.25 the alpha is (int)(255 * 0.75) = 191, and at 0
                // it is 255.
                paint.setAlpha((int) (255 * (1f - f)));
                // Centres the bitmap on the touch: an 80 by 80 image at (200, 300) is drawn from
                // (160, 260).
                c.drawBitmap(image, t[0] - image.getWidth() / 2f, t[1] - image.getHeight() / 2f, paint);
            }
            if (!touches.isEmpty()) {
                // The next frame is requested only while a touch is still fading, so drawing stops
                // once the list is empty.
                postInvalidateOnAnimation();
            }
        }
    }
}
