package com.lorrelix.ime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorrelix.softkeyboard.sa.R;

/**
 * Overlay over the keyboard while a suggestion is dragged off the candidate bar. The dragged word
 * follows the finger; dropped in the delete zone at the top, the suggestion is to be deleted
 * (getmType() gives its type), anywhere else getmType() is -1.
 */
public class SuggestionDeleteLayout extends FrameLayout {
    private int deleteZoneHeight;
    private ScrollInfo info;
    private boolean inZone;

    public SuggestionDeleteLayout(Context context) {
        super(context);
    }

    public SuggestionDeleteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param zoneHeight height of the delete zone above the keyboard container */
    public void setup(int zoneHeight, int orientation) {
        deleteZoneHeight = zoneHeight;
        View zone = findViewById(R.id.suggest_delete_zone);
        if (zone != null) {
            zone.getLayoutParams().height = Math.max(zoneHeight, 1);
        }
    }

    public void startScroll(ScrollInfo scrollInfo) {
        info = scrollInfo;
        inZone = false;
        TextView word = findViewById(R.id.suggest_word);
        if (word != null) {
            word.setText(scrollInfo.word);
        }
        showAt(scrollInfo.x, scrollInfo.y);
    }

    /** Moves the dragged word to x, y (y from the top of this layout). */
    public void showAt(int x, int y) {
        View word = findViewById(R.id.suggest_word);
        if (word != null) {
            word.setTranslationX(x - word.getWidth() / 2f);
            word.setTranslationY(y - word.getHeight());
        }
        inZone = y < deleteZoneHeight;
        View zone = findViewById(R.id.suggest_delete_zone);
        if (zone != null) {
            zone.setActivated(inZone);
        }
    }

    public int getmType() {
        return info != null && inZone ? info.type : -1;
    }

    public int getmPosition() {
        return info == null ? -1 : info.position;
    }

    public String getmWord() {
        return info == null ? null : info.word;
    }
}
