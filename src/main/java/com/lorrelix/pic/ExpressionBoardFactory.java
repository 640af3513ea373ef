package com.lorrelix.pic;

import android.content.Context;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrelix.pic.expression.ExpressionBoards;
import com.lorrelix.softkeyboard.sa.R;

/**
 * The expression board, at most of the given height, laid at the bottom of the keyboard container,
 * under the strip over the candidate bar while that strip shows (the emoji combine bar).
 */
public class ExpressionBoardFactory {
    public static ExpressionBoards create(Context context, ViewGroup container, int height) {
        ExpressionBoards board = new ExpressionBoards(context);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        lp.matchConstraintMaxHeight = height;
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.topToBottom = R.id.top_candidate;
        board.setLayoutParams(lp);
        return board;
    }
}
