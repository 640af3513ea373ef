package com.lorrelix.pic;

import android.content.Context;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrelix.pic.expression.ExpressionBoards;

/** The expression board of the given height, laid at the bottom of the keyboard container. */
public class ExpressionBoardFactory {
    public static ExpressionBoards create(Context context, ViewGroup container, int height) {
        ExpressionBoards board = new ExpressionBoards(context);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        board.setLayoutParams(lp);
        return board;
    }
}
