/*
 * A horizontal RecyclerView that shows a ViewPager's pages as tabs. setUpWithViewPager records the
 * current page, listens for page changes and installs the tab adapter, which takes its count and
 * tab views from the pager's adapter. That adapter must implement TabViewProvider, since each
 * bound tab casts to it. A tap on a tab sets the pager's page, which then comes back through the
 * listener to select and scroll.
 */
package com.lorrelix.expressmaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrolling row of tabs for a ViewPager whose adapter gives each tab's view (TabViewProvider);
 * tabOnScreenLimit tabs share the row's width, the current page's tab is the selected one.
 */
public class RecyclerImageTabLayout extends RecyclerView {

    public interface TabViewProvider {
        View getTabView(int position);
    }

    /**
     * A new limit only affects tabs created afterwards, because the width is set in
     * onCreateViewHolder.
     */
    private int tabOnScreenLimit = 4;
    private int selected;
    private ViewPager viewPager;

    public RecyclerImageTabLayout(Context context) {
        this(context, null);
    }

    public RecyclerImageTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
    }

    public void setTabOnScreenLimit(int limit) {
        tabOnScreenLimit = limit;
    }

    public void setRtl(boolean rtl) {
        setLayoutDirection(rtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
    }

    public void setUpWithViewPager(ViewPager pager) {
        viewPager = pager;
        selected = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        setAdapter(new TabAdapter());
    }

    /**
     * Only the old and new tabs are rebound, so only they redraw their selected state and alpha.
     */
    private void select(int position) {
        int old = selected;
        selected = position;
        getAdapter().notifyItemChanged(old);
        getAdapter().notifyItemChanged(position);
        smoothScrollToPosition(position);
    }

    private class TabAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Before layout the parent's width is 0, so the screen width is used. For example,
            // 1080 pixels over the default limit of 4 gives 270-pixel tabs.
            int width = parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
            FrameLayout tab = new FrameLayout(parent.getContext());
            tab.setLayoutParams(new LayoutParams(width / tabOnScreenLimit, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ViewHolder(tab) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            FrameLayout tab = (FrameLayout) holder.itemView;
            // Holders are reused, so the previous tab view is removed before the provider's new
            // view is added.
            tab.removeAllViews();
            View view = ((TabViewProvider) viewPager.getAdapter()).getTabView(position);
            if (view != null) {
                tab.addView(view);
            }
            tab.setSelected(position == selected);
            tab.setAlpha(position == selected ? 1f : 0.5f);
            // The position is read at tap time, so a rebound holder moves the pager to the page it
            // now shows.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        }
    }
}
