package com.lorrelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the banners: between start() and stop() it turns to the next page every few
 * seconds, from the last page back to the first when it loops; right-to-left it begins at the last
 * page and turns towards the first. While a finger drags it, the pull-to-refresh layout it is
 * related to stays still.
 */
public class AutoViewPager extends ViewPager {

    private static final long INTERVAL_MS = 4000;

    private boolean loop = true;
    private boolean rtl;
    private boolean running;
    private SwipeRefreshLayout relateSwipe;
    private boolean swipeWasEnabled;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (!running || adapter == null || adapter.getCount() < 2) {
                return;
            }
            int next = getCurrentItem() + (rtl ? -1 : 1);
            if (next < 0 || next >= adapter.getCount()) {
                if (!loop) {
                    return;
                }
                next = rtl ? adapter.getCount() - 1 : 0;
            }
            setCurrentItem(next, true);
            postDelayed(this, INTERVAL_MS);
        }
    };

    public AutoViewPager(Context context) {
        super(context);
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }

    public void setRelateSwipe(SwipeRefreshLayout swipe) {
        this.relateSwipe = swipe;
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        setAdapter(adapter);
        if (rtl && adapter.getCount() > 0) {
            setCurrentItem(adapter.getCount() - 1, false);
        }
    }

    public void start() {
        stop();
        running = true;
        postDelayed(turn, INTERVAL_MS);
    }

    public void stop() {
        running = false;
        removeCallbacks(turn);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (relateSwipe != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                swipeWasEnabled = relateSwipe.isEnabled();
                relateSwipe.setEnabled(false);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                    || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                relateSwipe.setEnabled(swipeWasEnabled);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
