// Stand-in for PagerSlidingTabStrip (com.astuetz; the registry serves only a pre-AndroidX 1.0.1 that
// cannot take an androidx ViewPager): a scrolling row of tabs bound to a ViewPager, one tab per page,
// text from the adapter's page titles or a view from its CustomTabProvider; a tab click selects the page.
package com.astuetz;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** An adapter that draws its own tab views. */
    public interface CustomTabProvider {
        View getCustomTabView(ViewGroup parent, int position);

        void tabSelected(View tab);

        void tabUnselected(View tab);
    }

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private Typeface typeface;
    private int typefaceStyle = Typeface.BOLD;
    private int dividerPadding;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        tabsContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof CustomTabProvider) {
                tab = ((CustomTabProvider) adapter).getCustomTabView(tabsContainer, i);
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                text.setTypeface(typeface, typefaceStyle);
                tab = text;
            }
            final int page = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            // Unlike the library, where divider padding only insets the drawn divider lines and
            // tabs take their own tab padding, this stub pads each tab by it and draws no
            // dividers, indicator or underline.
            tab.setPadding(dividerPadding, 0, dividerPadding, 0);
            // Every tab here takes an equal share of the width, as the library does only with
            // shouldExpand set; by default it wraps each tab.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            boolean now = i == position;
            tab.setSelected(now);
            if (pager.getAdapter() instanceof CustomTabProvider) {
                CustomTabProvider provider = (CustomTabProvider) pager.getAdapter();
                if (now) {
                    provider.tabSelected(tab);
                } else {
                    provider.tabUnselected(tab);
                }
            }
        }
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            if (tabsContainer.getChildAt(i) instanceof TextView) {
                ((TextView) tabsContainer.getChildAt(i)).setTypeface(typeface, style);
            }
        }
    }

    public void setDividerPadding(int padding) {
        this.dividerPadding = padding;
    }
}
