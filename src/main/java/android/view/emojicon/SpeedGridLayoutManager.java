/*
 * Grid layout manager whose smooth scrolls run at a speed scaled by speedFactor, and which can
 * fire a one-shot callback once such a scroll comes to rest.
 */
package android.view.emojicon;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.baselibrary.RtlGridLayoutManager;

public class SpeedGridLayoutManager extends RtlGridLayoutManager {
    private Handler.Callback scrollCallback;
    /**
     * Multiplies the milliseconds per pixel, so 2 halves the scroll speed and 0.5 doubles it.
     */
    private float speedFactor = 1f;

    class SpeedScroller extends LinearSmoothScroller {

        public SpeedScroller(Context context) {
            super(context);
        }

        @Nullable
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates to the layout manager so the scroller heads toward the target in the
            // grid's orientation.
            return SpeedGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            float speed = super.calculateSpeedPerPixel(displayMetrics);
            return speed * speedFactor;
        }
    }

    public SpeedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public SpeedGridLayoutManager(Context context, int spanCount, int orientation, boolean
            reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public SpeedGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * The callback is used once: it is cleared after the first smooth scroll that settles while it
     * is set.
     */
    public void setScrollCallback(Handler.Callback callback) {
        scrollCallback = callback;
    }

    public void setSpeedFactor(float speedFactor) {
        this.speedFactor = speedFactor;
    }

    /**
     * Starts the scaled scroller and adds a listener for the idle state. At idle it calls the
     * callback with an empty message, then clears it and removes itself; with no callback set, the
     * listener stays registered.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        RecyclerView.SmoothScroller smoothScroller = new SpeedScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (scrollCallback != null) {
                        scrollCallback.handleMessage(Message.obtain());
                        scrollCallback = null;
                        recyclerView.removeOnScrollListener(this);
                    }

                }
            }
        });
    }
}
