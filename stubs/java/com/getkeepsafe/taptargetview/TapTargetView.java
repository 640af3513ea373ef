/*
 * Stand-in for TapTargetView (com.getkeepsafe.taptargetview, a library no registry here serves): a
 * layer over the activity that dims it in the outer colour, rings the target view in the target
 * colour with the title beside it, and goes away on a tap, telling the listener.
 */
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

public class TapTargetView extends View {
    private final TapTarget target;
    private final Listener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static class Listener {
        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        }
    }

    TapTargetView(Context context, TapTarget target, Listener listener) {
        super(context);
        this.target = target;
        this.listener = listener;
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        TapTargetView view = new TapTargetView(activity, target, listener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void dismiss(boolean userInitiated) {
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) {
            listener.onTargetDismissed(this, userInitiated);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] where = new int[2];
        int[] self = new int[2];
        target.view.getLocationInWindow(where);
        getLocationInWindow(self);
        float cx = where[0] - self[0] + target.view.getWidth() / 2f;
        float cy = where[1] - self[1] + target.view.getHeight() / 2f;
        float radius = Math.max(target.view.getWidth(), target.view.getHeight()) * 0.75f;
        // Fills the whole layer with the outer colour at alpha 0xB0, where the library draws an
        // outer circle.
        canvas.drawColor((ContextCompat.getColor(getContext(), target.outerCircleColorRes) & 0x00FFFFFF) | 0xB0000000);
        paint.setStyle(target.transparentTarget ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(radius / 6);
        paint.setColor(ContextCompat.getColor(getContext(), target.targetCircleColorRes));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), target.textColorRes));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, target.titleTextSize,
                getResources().getDisplayMetrics()));
        if (target.drawShadow) {
            paint.setShadowLayer(4, 0, 2, 0x80000000);
        }
        // Only the title is drawn; the description is never shown, unlike in the library.
        canvas.drawText(String.valueOf(target.title), Math.max(16, Math.min(cx, getWidth() - paint.measureText(
                String.valueOf(target.title)) - 16)), cy + radius + paint.getTextSize() * 1.5f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any finger lift dismisses with true; the library's cancelable outside tap dismisses with
        // false.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss(true);
        }
        return true;
    }
}
