package com.lorrelix.pic.tenor;

import android.content.Context;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrelix.pic.ExpressionEventListener;

/** A GIF search view at the top of the keyboard container, in the strip that showGifSearch reserves. */
public class GifSearchViews {
    public static GifSearchView create(Context context, ExpressionEventListener listener) {
        GifSearchView view = new GifSearchView(context, listener);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        view.setLayoutParams(lp);
        return view;
    }
}
