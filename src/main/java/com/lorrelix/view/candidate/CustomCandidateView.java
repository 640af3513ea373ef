package com.lorrelix.view.candidate;

import android.content.Context;
import android.graphics.Typeface;
import android.text.BidiFormatter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.CandidateLabel;
import com.lorrelix.ime.correct.AutoCorrectHelper;
import com.lorrelix.ime.font.FontManager;
import com.lorrelix.ime.view.ScrollInfo;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.view.common.LabelView;

import java.util.ArrayList;
import java.util.List;

/**
 * The candidate bar above the keys. With no candidates it shows the menu (collapse, languages,
 * emoji, gif, clipboard, translate, font helper, calculator, settings); with candidates it shows
 * them in a row that scrolls, with a button for the full list and one that closes them.
 */
public class CustomCandidateView extends LinearLayout {

    /** The menu icons of the bar. */
    public interface ItemClickListener {
        void onMenuItemSelected(LabelView labelView);

        void onCustomEvent(LabelView view);

        void onLabelClick(LabelView label);
    }

    /** The candidates of the bar: picked, paged, and dragged away to delete a learnt word. */
    public interface CandidateListener {
        void onCandidateClick(int index, String originText);

        void onCandidatePageDown();

        /** A candidate is held: the delete zone opens, the word follows the finger. */
        void onSuggestionScrollStart(ScrollInfo startScrollInfo);

        void positionSuggestionDelete(int x, int y, boolean isIcon);

        /** The finger is lifted; the word is deleted if it was dropped on the delete zone. */
        void onSuggestionTouch(float rawX, float rawY, boolean hasSuggestionDeleteViewShow);

        void dismissCandidateHolder();

        /** A calculator result was picked: its index, text and the expression it came from. */
        void onCalculatorResult(int index, String text, String express);
    }

    private static final int[] MENU_IDS = {R.id.collapse, R.id.language_2, R.id.language_1, R.id.language_global,
            R.id.emoji, R.id.gif, R.id.candidate_paste, R.id.transliterate, R.id.font_helper_icon, R.id.calculate,
            R.id.setting};
    private static final String[] MENU_ICONS = {"ic_collapse.png", "ic_arabic.png", "ic_english.png", "ic_global.png",
            "ic_emoji.png", "ic_gif.png", "ic_paste.png", "ic_transliterate.png", "ic_font_helper.png", "ic_cal.png",
            "ic_settings.png"};
    private static final int[] MENU_DEFAULTS = {R.drawable.ic_collapse_ios, R.drawable.ic_arabic,
            R.drawable.ic_english, R.drawable.ic_global_ios, R.drawable.ic_emoji_ios,
            R.drawable.ic_gif_ios, R.drawable.candidate_paste, R.drawable.ic_transliterate_ios,
            R.drawable.ic_font_helper_ios, R.drawable.ic_cal, R.drawable.ic_settings_ios};
    /** Text sizes in sp by the font size setting. */
    private static final int[] TEXT_SIZES = {15, 17, 19, 21};

    /** The row of candidates is showing (not the menu). */
    public boolean candidatesVisible;
    /** Candidates are shown even over a bar that is busy with others. */
    public boolean forceShow;

    private final LinearLayout menu;
    private final HorizontalScrollView scroll;
    private final LinearLayout row;
    private final LabelView expand;
    private final LabelView close;
    private final List<CandidateLabel> labels = new ArrayList<>();
    private int selected = -1;
    private boolean expanded;
    private long textSize;
    private ItemClickListener itemClickListener;
    private CandidateListener candidateListener;

    public CustomCandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        menu = new LinearLayout(context);
        menu.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < MENU_IDS.length; i++) {
            menu.addView(newIcon(MENU_IDS[i]), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        addView(menu, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        scroll.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scroll, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        expand = newIcon(R.id.pinyin_expand);
        close = newIcon(R.id.close_button);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        addView(expand, new LayoutParams(size, LayoutParams.MATCH_PARENT));
        addView(close, new LayoutParams(size, LayoutParams.MATCH_PARENT));
        refresh();
        showRow(false);
    }

    private LabelView newIcon(int id) {
        LabelView icon = new LabelView(getContext());
        icon.setId(id);
        icon.setScaleType(LabelView.ScaleType.CENTER_INSIDE);
        icon.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onMenuItemSelected((LabelView) v);
            }
        });
        return icon;
    }

    public void setItemOnClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnCandidateListener(CandidateListener listener) {
        candidateListener = listener;
    }

    /**
     * Shows the candidates, the one at selected marked (-1 none). An empty list brings the menu
     * back. expanded tells the row stands for a longer list the popup shows whole.
     */
    public void setCandidates(List<? extends CandidateLabel> list, int selected, boolean expanded, boolean force) {
        labels.clear();
        labels.addAll(list);
        this.selected = selected;
        this.expanded = expanded;
        forceShow = force;
        fillRow();
        scroll.scrollTo(0, 0);
        showRow(!labels.isEmpty());
    }

    public void setCandidates(List<? extends CandidateLabel> list, boolean force) {
        setCandidates(list, -1, false, force);
    }

    /** Suggestions come with the first one marked: it is what a space commits. */
    public void setSuggestions(List<? extends CandidateLabel> list, boolean force) {
        setCandidates(list, 0, false, force);
    }

    /** Marks the candidate at index and scrolls it into sight. */
    public void setSelection(int index) {
        selected = index;
        fillRow();
        if (index >= 0 && index < row.getChildCount()) {
            scroll.post(() -> {
                View child = row.getChildAt(index);
                if (child != null) {
                    scroll.smoothScrollTo(child.getLeft(), 0);
                }
            });
        }
    }

    /** Scrolls the row on by its own width. */
    public void pageDown() {
        scroll.smoothScrollBy(scroll.getWidth(), 0);
    }

    public boolean isIdle() {
        return !candidatesVisible;
    }

    public boolean isExpanded() {
        return candidatesVisible && expanded;
    }

    public void hideCandidates() {
        setCandidates(new ArrayList<CandidateLabel>(), false);
        if (candidateListener != null) {
            candidateListener.dismissCandidateHolder();
        }
    }

    /** The bar as a new input finds it: no candidates, no panel icon marked. */
    public void reset() {
        hideCandidates();
        for (int id : new int[]{R.id.transliterate, R.id.font_helper_icon, R.id.setting}) {
            ((LabelView) findViewById(id)).setChecked(false);
        }
    }

    /** The setting that the toolbar screen stores for the icon MENU_IDS[i]: the bar shows it (true unless set). */
    public static String toolKey(int i) {
        return "TOOLBAR_SHOW_" + MENU_ICONS[i];
    }

    /** Takes the skin's icons, colors, the font setting and the toolbar screen's choice of icons again. */
    public void refresh() {
        for (int i = 0; i < MENU_IDS.length; i++) {
            ((LabelView) findViewById(MENU_IDS[i])).setImageDrawable(
                    SkinManager.getDrawable(getContext(), MENU_ICONS[i], MENU_DEFAULTS[i]));
            findViewById(MENU_IDS[i]).setVisibility(PrefsUtils.getBoolean(getContext(), toolKey(i), true) ? VISIBLE : GONE);
        }
        expand.setImageDrawable(SkinManager.getDrawable(getContext(), "ic_expand.png", R.drawable.candidates_ic_expand));
        close.setImageDrawable(SkinManager.getDrawable(getContext(), "ic_close.png", R.drawable.ic_close));
        fillRow();
    }

    /** Marks the language icon of an ime code: 2 and 15 English/French, 13 Arabic, a global type the global one. */
    public void setItemStateByImeCode(int code) {
        ((LabelView) findViewById(R.id.language_1)).setChecked(code == 2 || code == 15);
        ((LabelView) findViewById(R.id.language_2)).setChecked(code == 13);
        ((LabelView) findViewById(R.id.language_global)).setChecked(code >= 30);
    }

    /** Marks a menu icon as the one whose panel is open. */
    public void selectMenuItem(int id) {
        ((LabelView) findViewById(id)).setChecked(true);
    }

    public LabelView getTransliterateIcon() {
        return findViewById(R.id.transliterate);
    }

    public void clearTransliterate() {
        getTransliterateIcon().setChecked(false);
    }

    public LabelView getFontHelperView() {
        return findViewById(R.id.font_helper_icon);
    }

    public LabelView getSettingView() {
        return findViewById(R.id.setting);
    }

    public void getLanguage1AndClick() {
        findViewById(R.id.language_1).performClick();
    }

    public void getLanguage2AndClick() {
        findViewById(R.id.language_2).performClick();
    }

    public void getLanguageGlobalAndClick() {
        findViewById(R.id.language_global).performClick();
    }

    private void showRow(boolean show) {
        candidatesVisible = show;
        menu.setVisibility(show ? GONE : VISIBLE);
        scroll.setVisibility(show ? VISIBLE : GONE);
        expand.setVisibility(show ? VISIBLE : GONE);
        close.setVisibility(show ? VISIBLE : GONE);
    }

    /** A size picked in the text settings, in sp, shown until it is saved; 0 for the saved size. */
    public void setTextSize(long size) {
        textSize = size;
        fillRow();
    }

    private void fillRow() {
        row.removeAllViews();
        int color = SkinManager.getColor("color_candidates_text", 0xff54606f);
        Typeface typeface = FontManager.getInstance().getTypeface();
        int size = textSize > 0 ? (int) textSize : TEXT_SIZES[Math.max(0, Math.min(TEXT_SIZES.length - 1, FontManager.getInstance().getSizeIndex()))];
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < labels.size(); i++) {
            CandidateLabel label = labels.get(i);
            TextView text = new TextView(getContext());
            // the engine's correction marks are those of its top candidate, the word after the typed one
            text.setText(i == 1 && label.isMarked() ? AutoCorrectHelper.buildCorrectSpannable(label.getText(),
                    BidiFormatter.getInstance().isRtl(label.getText())) : label.getText());
            text.setGravity(Gravity.CENTER);
            text.setPadding(pad, 0, pad, 0);
            text.setTextColor(color);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            text.setTypeface(typeface, i == selected || label.isMarked() ? Typeface.BOLD : Typeface.NORMAL);
            if (i == selected) {
                text.setBackgroundResource(R.drawable.bkg_candidates_pressed);
            }
            final int index = i;
            text.setOnClickListener(v -> onPick(index));
            text.setOnLongClickListener(v -> onHold(v, index));
            text.setOnTouchListener(this::onDrag);
            row.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void onPick(int index) {
        if (candidateListener == null) {
            return;
        }
        CandidateLabel label = labels.get(index);
        if (label.getExtra() != null) {
            candidateListener.onCalculatorResult(index, label.getText(), label.getExtra());
        } else {
            candidateListener.onCandidateClick(index, label.getText());
        }
    }

    private boolean dragging;

    /** Holding a candidate starts dragging it towards the delete zone (type 0: a word the user taught). */
    private boolean onHold(View v, int index) {
        if (candidateListener == null || labels.get(index).getExtra() != null) {
            return false;
        }
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        dragging = true;
        candidateListener.onSuggestionScrollStart(new ScrollInfo(labels.get(index).getText(), index, 0, loc[0], loc[1]));
        return true;
    }

    private boolean onDrag(View v, MotionEvent event) {
        if (!dragging || candidateListener == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            candidateListener.positionSuggestionDelete((int) event.getRawX(), (int) event.getRawY(), false);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            candidateListener.onSuggestionTouch(event.getRawX(), event.getRawY(), true);
        }
        return true;
    }
}
