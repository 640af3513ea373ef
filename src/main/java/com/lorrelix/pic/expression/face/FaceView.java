/*
 * Builds a panel of text faces: one grid page per face group, under a bar of group tabs, and hands
 * a tapped face to the listener. The groups come from the text_face_groups array, whose entries
 * are ids of string arrays, and their labels come from text_face_group_names by the same index. A
 * tab tap moves the pager, and each page change, by tap or by swipe, runs selectTab so the
 * highlighted tab follows the page. Until setMInterface is called, taps on faces do nothing.
 */
package com.lorrelix.pic.expression.face;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrelix.pic.ExpressionEventListener;
import com.lorrelix.softkeyboard.sa.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The text-face panel of the expression board: one page of faces per group (res array
 * text_face_groups, each naming a string array), the group names in a bar below; a tapped face is
 * typed by the keyboard.
 */
public class FaceView extends LinearLayout {
    private final ViewPager pager;
    private final LinearLayout tabBar;
    private ExpressionEventListener listener;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pager = new ViewPager(context);
        tabBar = new LinearLayout(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // The pager takes the height left over; the tab bar is a fixed d_40 tall.
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.d_40)));
        List<View> pages = new ArrayList<>();
        String[] names = getResources().getStringArray(R.array.text_face_group_names);
        TypedArray groups = getResources().obtainTypedArray(R.array.text_face_groups);
        for (int i = 0; i < groups.length(); i++) {
            // Group i's faces come from the string array whose id is entry i. The names array
            // needs at least as many entries as there are groups, or names[i] fails.
            pages.add(createPage(context, Arrays.asList(getResources().getStringArray(groups.getResourceId(i, 0)))));
            TextView tab = new TextView(context);
            tab.setText(names[i]);
            tab.setGravity(Gravity.CENTER);
            final int page = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            tabBar.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // The typed array is released once every group has been read.
        groups.recycle();
        pager.setAdapter(new FacePagerAdapter(pages));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // onPageSelected does not fire for the first page, so tab 0 is highlighted here.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            // Exactly one tab is selected and tinted; the others get colour 0, a transparent
            // background.
            tabBar.getChildAt(i).setSelected(i == position);
            tabBar.getChildAt(i).setBackgroundColor(i == position ? getResources().getColor(R.color.express_bkg_sel) : 0);
        }
    }

    private View createPage(Context context, List<String> faces) {
        RecyclerView grid = new RecyclerView(context);
        // Four columns, with each face's span given by FaceSpanSizeLookup over the same list.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        layoutManager.setSpanSizeLookup(new FaceSpanSizeLookup(faces));
        grid.setLayoutManager(layoutManager);
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView text = new TextView(parent.getContext());
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                // The dimension is already in pixels, so the size is set in px and not scaled
                // again.
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.item_face_text));
                text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.d_48)));
                return new RecyclerView.ViewHolder(text) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                String face = faces.get(position);
                ((TextView) holder.itemView).setText(face);
                // The listener is read at tap time, so one set after the page was built still
                // receives taps.
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onExpressionSelected(face);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return faces.size();
            }
        });
        return grid;
    }

    public void setMInterface(ExpressionEventListener listener) {
        this.listener = listener;
    }

    public void updateRtl(boolean rtl) {
        setLayoutDirection(rtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
    }
}
