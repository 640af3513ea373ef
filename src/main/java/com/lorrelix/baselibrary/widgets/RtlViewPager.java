/*
 * Wraps the caller's adapter in MirrorAdapter, which serves pager position p from inner position
 * count - 1 - p. Each position passing through the pager's API is turned back through mirror(),
 * which is its own inverse. setRtl must come before setAdapter for mirroring to apply. getAdapter
 * hands back the caller's adapter, not the wrapper, and page-change listeners are wrapped so they
 * hear the caller's positions.
 */
package com.lorrelix.baselibrary.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that can lay its pages out right to left: with setRtl(true) and an adapter set
 * through setAdapter(adapter, true), the first page sits at the right and swiping left goes back.
 * Positions given to and reported by the pager stay the adapter's own.
 */
public class RtlViewPager extends ViewPager {
    private boolean rtl;
    private PagerAdapter userAdapter;
    private boolean mirrored;

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }

    /** mirror: lay this adapter's pages out right to left when the pager is RTL. */
    public void setAdapter(PagerAdapter adapter, boolean mirror) {
        // Mirroring needs all three conditions; otherwise the adapter goes through unchanged and
        // mirror() returns positions as given.
        mirrored = mirror && rtl && adapter != null;
        userAdapter = adapter;
        super.setAdapter(mirrored ? new MirrorAdapter(adapter) : adapter);
        if (mirrored) {
            // Opens on the caller's first page, which the mirrored pager holds at its last
            // position, e.g. position 4 of 5.
            super.setCurrentItem(mirror(0), false);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        setAdapter(adapter, false);
    }

    @Override
    public PagerAdapter getAdapter() {
        return userAdapter;
    }

    private int mirror(int position) {
        // With 5 pages, 0 and 4 swap, 1 and 3 swap, and 2 stays.
        return mirrored ? userAdapter.getCount() - 1 - position : position;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(mirror(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(mirror(item), smoothScroll);
    }

    @Override
    public int getCurrentItem() {
        return mirror(super.getCurrentItem());
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The pager reports the left page of a pair, internal p and p + 1, which are
                // caller pages mirror(p) and mirror(p) - 1, so the report is turned to start from
                // the lower one. E.g. with 5 pages, p = 1 at offset 0.25 becomes page 2 at offset
                // 0.75, and the pixels become page width plus margin minus the offset pixels.
                if (mirrored && positionOffset > 0) {
                    int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() + getPageMargin();
                    listener.onPageScrolled(mirror(position) - 1, 1 - positionOffset,
                            width - positionOffsetPixels);
                } else {
                    listener.onPageScrolled(mirror(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(mirror(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    /** Shows the pages of an adapter in reverse order. */
    private class MirrorAdapter extends PagerAdapter {
        private final PagerAdapter inner;

        MirrorAdapter(PagerAdapter inner) {
            this.inner = inner;
            // Passes the inner adapter's changes on so the pager refreshes its mirrored pages.
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return inner.instantiateItem(container, getCount() - 1 - position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            inner.destroyItem(container, getCount() - 1 - position, object);
        }

        @Override
        public boolean isViewFromObject(android.view.View view, Object object) {
            return inner.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = inner.getItemPosition(object);
            // Negative results are the pager's POSITION_UNCHANGED and POSITION_NONE flags and pass
            // through as they are; real positions are reversed.
            return position >= 0 ? getCount() - 1 - position : position;
        }
    }
}
