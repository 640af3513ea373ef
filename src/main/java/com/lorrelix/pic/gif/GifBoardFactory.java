package com.lorrelix.pic.gif;

import android.content.Context;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/** A GIF board of the given height, laid at the bottom of the keyboard container. */
public class GifBoardFactory {
    public static GifBoardView create(Context context, ViewGroup container, int height) {
        GifBoardView view = new GifBoardView(context);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        view.setLayoutParams(lp);
        return view;
    }
}
