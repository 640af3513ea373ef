/*
 * Shows a bubble of white 14sp text in a PopupWindow at an anchor point in window coordinates.
 * Text and arrow side are set by chained calls. Then showAtKey or showAtView reduces its anchor to
 * a centre x, a top and a height, and show places the popup and its arrow from those.
 */
package com.lorrelix.view.bubbledialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrelix.keyboard.KeyboardProvider;

/** A guide bubble with a text, shown over a key of the keyboard or over a view. */
public class BubbleDialog {
    private final PopupWindow popup;
    private final BubbleLayout bubble;
    private final TextView text;

    public BubbleDialog(Context context) {
        bubble = new BubbleLayout(context);
        text = new TextView(context);
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(14);
        bubble.addView(text);
        popup = new PopupWindow(bubble, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background, since the bubble draws its own shape.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setClippingEnabled(false);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
    }

    public BubbleDialog setText(String value) {
        text.setText(value);
        return this;
    }

    /** TOP: the bubble hangs below its anchor, arrow up; BOTTOM: it stands above, arrow down. */
    public BubbleDialog setLook(BubbleLayout.Look look) {
        bubble.setLook(look);
        return this;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        bubble.setOnClickListener(listener);
    }

    /** Points at the key of the keyboard view. */
    public void showAtKey(KeyboardProvider.Key key, View keyboardView) {
        int[] location = new int[2];
        keyboardView.getLocationInWindow(location);
        // The key's x and y are relative to the keyboard view, so the view's window position is
        // added; the anchor is the key's horizontal centre at its top edge.
        show(keyboardView, location[0] + key.x + key.width / 2, location[1] + key.y, key.height);
    }

    /** Points at the target, a view inside the parent. */
    public void showAtView(View parent, View target) {
        int[] location = new int[2];
        target.getLocationInWindow(location);
        show(parent, location[0] + target.getWidth() / 2, location[1], target.getHeight());
    }

    private void show(View parent, int centerX, int top, int height) {
        // The bubble is not laid out before showing, so it is measured here to learn the size
        // needed for centring.
        bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = bubble.getMeasuredWidth();
        int h = bubble.getMeasuredHeight();
        // The bubble is centred on the anchor but never starts left of x 0, and arrowX is the
        // anchor's offset inside it: centre 40 with width 200 gives x 0 and arrowX 40.
        int x = Math.max(0, centerX - w / 2);
        bubble.setArrowX(centerX - x);
        // The side comes from the padding setLook gave: extra top padding means the arrow is on
        // top, so the bubble goes below the anchor.
        boolean below = bubble.getPaddingTop() > bubble.getPaddingBottom();
        int y = below ? top + height : top - h;
        popup.showAtLocation(parent, Gravity.TOP | Gravity.START, x, y);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }
}
