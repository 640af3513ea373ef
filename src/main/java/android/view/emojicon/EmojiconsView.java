/*
 * Hosts the emoji keyboard panel. createView inflates the layout and builds a page list with a
 * recents page at index 0 and a combo page at index 1. It passes that list to TabsFactory, which
 * returns the tab views, then wires those tabs and a pager so that selecting a page highlights its
 * tab and scrolls the tab strip. onPageSelected is the hub: it swaps the delete, cancel and more
 * buttons, reloads combos when they are missing, stale or marked dirty, and stores the page in the
 * recents manager. createView must run before the listener setters, refreshEmojis and applySkin,
 * because they use the views and adapters it assigns; it also registers with EventBus, which
 * onDetachedFromWindow undoes.
 */
package android.view.emojicon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.emojicon.bean.ComboInfo;
import android.view.emojicon.bean.EmojiSearchEvent;
import android.view.emojicon.bean.NotifyEmojiEvent;
import android.view.emojicon.emoji.Emojicon;
import android.view.emojicon.util.TabsFactory;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrelix.baselibrary.R;
import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.widgets.RtlLinearLayout;
import com.lorrelix.baselibrary.widgets.RtlViewPager;
import com.lorrelix.softkeyboard.skin.ExpressSkin;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.sound.SoundManager;
import build.BuildVariant;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmojiconsView extends LinearLayout implements ViewPager.OnPageChangeListener, EmojiconsCallback,
        ComboSource.ComboListener {

    /**
     * One day in milliseconds (86,400,000, which fits in an int). refreshCombo treats cached
     * combos older than this as stale.
     */
    public static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    Context context;
    /**
     * Mirrors the "IS_CLICK" preference. When it is true, createView opens on page 0 whatever page
     * was stored.
     */
    private boolean emojiClickedBefore;
    private ImageView moreButton;
    private ImageView combineButton;
    private ImageView delButton;
    private ImageView cancelButton;
    private View leftShadow;
    private ImageView backspaceButton;
    private HorizontalScrollView scrollView;

    /**
     * Indexed by pager position, so onPageSelected needs every selectable position below
     * tabs.length.
     */
    private View[] tabs;
    /**
     * Kept as one instance so setCombineSelected can restore it and applySkin can tint it in
     * place, and the unselected icon keeps the skin tint.
     */
    private Drawable combineDrawable;


    /**
     * Serves page objects built up front. Each page's rootView is created once and is only
     * attached to or detached from the container, never rebuilt.
     */
    private static class EmojiPagerAdapter extends PagerAdapter {
        public List<EmojiconPage> pages;

        public EmojiPagerAdapter(List<EmojiconPage> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position).rootView;
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so an identity check is enough.
            return object == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Linear scan that returns the first RecentsPage, or null if there is none. createView
         * puts one at index 0, so it is found on the first step.
         */
        public RecentsPage findRecentsPage() {
            for (EmojiconPage page : pages) {
                if (page instanceof RecentsPage) {
                    return (RecentsPage) page;
                }
            }
            return null;
        }

    }


    /**
     * Starts from the resource color and is replaced by the skin's bottomSel in applySkin. It is
     * applied only when a tab becomes selected.
     */
    private int selectedColor = DimenUtils.getColor(R.color.express_bkg_sel);

    /**
     * -1 means no page has been selected yet. onPageSelected uses that to detect its first run, to
     * force a combo load, and to skip clearing a previous tab.
     */
    private int currentPage = -1;

    /**
     * Converts dp to pixels with the display density and truncates. For example, 10dp at density
     * 2.0 gives 20px.
     */
    private int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    /**
     * Clears the dirty flag first, then either pushes the cached combos into comboAdapter or asks
     * the loader, which answers through onComboLoaded. For example, a COMBO_TIME of 0 (never
     * loaded, or reset by onComboChanged) always exceeds one day, so the loader runs.
     */
    private void refreshCombo() {
        needsComboRefresh = false;
        if (ComboHelper.getCachedCombos() != null) {
            long now = System.currentTimeMillis();
            long old = PrefsUtils.getLong("emoji", "COMBO_TIME", 0);
            if (now - old > ONE_DAY_MILLIS) {
                ComboHelper.getComboLoader().load(this);
            } else {
                comboAdapter.setCombos(ComboHelper.getCachedCombos());
            }
        } else {
            ComboHelper.getComboLoader().load(this);
        }
    }


    EmojiconBackspaceClickedListener backspaceListener;
    EmojiconCancelClickedListener cancelListener;
    EmojiconPage.EmojiconClickedListener emojiconClickedListener;
    SoftKeyboardOpenCloseListener softKeyboardListener;
    RecentsPage recentsPage;


    /**
     * Posts the opposite of the stored "IS_EMOJI_SEARCH_OPEN" value. This method does not write
     * the preference, so the toggle only flips once a subscriber updates it.
     */
    private void onSearchClick(View v) {
        boolean searchOpened = PrefsUtils.getBoolean(context,"IS_EMOJI_SEARCH_OPEN",false);
        if (searchOpened) {
            EventBus.getDefault().post(new EmojiSearchEvent(false));
        } else {
            EventBus.getDefault().post(new EmojiSearchEvent(true));
        }
    }

    /**
     * Sets comboShown, pushes it to recentsPage, and swaps the del button for cancel.
     * onCancelClick reverses both steps.
     */
    private void onDelClick(View v) {
        comboShown = true;
        recentsPage.setComboShown(comboShown);
        delButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    private void onCancelClick(View v) {
        comboShown = false;
        recentsPage.setComboShown(comboShown);
        delButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Made visible in createView until ComboHelper records it as seen. It is hidden the first time
     * page 1 is selected.
     */
    private View comboRedPoint;

    /**
     * Scrolls the tab strip so the tab at position stays visible with one tab to its left and two
     * tab widths to its right. The visible window runs from one tab width past moreButton's right
     * edge to leftShadow's left edge. For example, with tabWidth 100, visibleWidth 500 and scrollX
     * 0, position 6 gives 800 > 500, so it scrolls to 300. Position 3 at scrollX 300 gives -100 <
     * 0, so it scrolls to 200.
     */
    private void scrollToPage(int position) {
        int tabWidth = (int) getResources().getDimension(com.lorrelix.emojicon.R.dimen.emoji_width);
        int v_left = moreButton.getRight() + tabWidth;
        int v_right = leftShadow.getLeft();
        int visibleWidth = (v_right - v_left);
        int ox = scrollView.getScrollX();
        if ((position - 1) * tabWidth - ox < 0) {
            scrollView.smoothScrollTo(tabWidth * (position - 1), 0);
        } else if ((position + 2) * tabWidth - ox > visibleWidth) {
            scrollView.smoothScrollTo(tabWidth * (position + 2) - visibleWidth, 0);
        }

    }

    /**
     * Only forwards; any delay comes from the caller posting it, as onPageSelected does on the
     * first selection.
     */
    private void scrollToPageDelayed(final int index) {
        scrollToPage(index);
    }

    /**
     * When set, onPageSelected mirrors the page index before scrolling the tab strip.
     */
    private boolean rtl;

    private ArrayList<EmojiconPage> pages;
    private EmojiconRecentsManager recentsManager;
    private ComboAdapter comboAdapter;
    private RtlViewPager pager;
    private EmojiPagerAdapter pagerAdapter;

    /**
     * Set when a combo at a position other than 0 is clicked. It is consumed by refreshCombo on
     * the next page selection, or when the view turns INVISIBLE on page 1.
     */
    private boolean needsComboRefresh;

    /**
     * Mirrors the flag last pushed to recentsPage. It is reset when leaving page 0 or when the
     * view stops being visible.
     */
    private boolean comboShown;

    /**
     * Only loads the combine drawable; no child views exist until createView is called.
     */
    public EmojiconsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        combineDrawable = getResources().getDrawable(com.lorrelix.emojicon.R.drawable.ic_combine);
    }

    /**
     * Toggles the selection and persists the new value before calling the caller's listener, so
     * that listener already sees the updated isSelected state.
     */
    private void onCombineClick(final OnClickListener combineClickListener, View v) {
        setCombineSelected(!combineButton.isSelected());
        PrefsUtils.putBoolean("IS_EMOJI_COMBINE_OPEN", combineButton.isSelected());
        combineClickListener.onClick(v);

    }


    /**
     * Needs createView first, because pagerAdapter is null until then. It also re-reads "IS_CLICK"
     * so later logic sees the current value.
     */
    public void refreshEmojis() {
        for (EmojiconPage page : pagerAdapter.pages) {
            page.refresh();
        }
        emojiClickedBefore = PrefsUtils.getBoolean("emoji", "IS_CLICK", false);
    }


    /**
     * One-shot: "IS_AUTO_SCROLL" defaults to true and is cleared before the post, so the page at
     * index 2 gets onAutoScroll only once until that preference is reset. Any exception, such as a
     * null moreButton before createView, is caught and printed.
     */
    public void autoScrollOnce() {
        try {
            boolean isAutoScroll = PrefsUtils.getBoolean("emoji", "IS_AUTO_SCROLL", true);
            if (isAutoScroll) {
                PrefsUtils.putBoolean("emoji", "IS_AUTO_SCROLL", false);
                moreButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pages != null && pages.size() > 2 && pages.get(2) != null) {
                            pages.get(2).onAutoScroll();
                        }

                    }
                }, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing before createView. The selected state uses a fixed resource, while the
     * unselected state restores combineDrawable with its skin tint.
     */
    public void setCombineSelected(boolean selected) {
        if (combineButton == null) {
            return;
        }
        combineButton.setSelected(selected);
        if (selected) {
            combineButton.setImageResource(com.lorrelix.emojicon.R.drawable.ic_combine_selected);
        } else {
            combineButton.setImageDrawable(combineDrawable);
        }
    }

    /**
     * Zeroes COMBO_TIME so the next refreshCombo reloads from the loader. Meanwhile it shows the
     * cached combos or, failing that, ComboHelper's list.
     */
    @Override
    public void onComboChanged(String appName) {
        PrefsUtils.putLong("emoji", "COMBO_TIME", 0);
        if (comboAdapter == null) {
            return;
        }
        if (ComboHelper.getCachedCombos() != null) {
            comboAdapter.setCombos(ComboHelper.getCachedCombos());
        } else {
            comboAdapter.setCombos(ComboHelper.getComboList());
        }
    }

    /**
     * Routes the pick to the recents page found in the pager's adapter.
     */
    @Override
    public void onEmojiconPicked(Context context, Emojicon emojicon) {
        ((EmojiPagerAdapter) pager.getAdapter()).findRecentsPage().onEmojiconPicked(context,
                emojicon);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Appends the loaded combos to ComboHelper's list before showing them. Stamping the time lets
     * refreshCombo reuse the cache for one day.
     */
    @Override
    public void onComboLoaded(List<ComboInfo> list) {
        List<ComboInfo> combos = ComboHelper.getComboList();
        combos.addAll(list);
        comboAdapter.setCombos(combos);
        PrefsUtils.putLong("emoji", "COMBO_TIME", System.currentTimeMillis());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Ignores a repeat of the current page. Page 0 shows del and hides more; any other page shows
     * more, hides del and cancel, and turns combo mode off on the recents page.
     */
    @Override
    @SuppressLint("NewApi")
    public void onPageSelected(int position) {
        if (currentPage == position) {
            return;
        }
        if (position == 0) {
            delButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
        } else {
            delButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            comboShown = false;
            recentsPage.setComboShown(comboShown);
        }
        // True only on the first selection, before any layout-driven scroll has happened.
        boolean initial = false;
        if (currentPage == -1) {
            initial = true;
        }


        // Only positions 0 to 10 update tabs, combos and currentPage. Any other position gets just
        // the button changes above.
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                if (position == 1 && !ComboHelper.isComboRedPointSeen()) {
                    comboRedPoint.setVisibility(View.GONE);
                    ComboHelper.setComboRedPointSeen(true);
                }
                if (position == 1) {
                    // On page 1, combos load on the first selection or when the adapter has none.
                    // Because refreshCombo clears needsComboRefresh, the check below then skips a
                    // second load.
                    if (currentPage == -1 || comboAdapter.getCombos() == null) {
                        refreshCombo();
                    }
                }
                if (needsComboRefresh) {
                    refreshCombo();
                }
                // Guards the -1 start value before clearing the previous tab's highlight.
                if (currentPage >= 0 && currentPage < tabs.length) {
                    tabs[currentPage].setSelected(false);
                    tabs[currentPage].setBackgroundColor(Color.TRANSPARENT);
                }
                tabs[position].setSelected(true);
                tabs[position].setBackgroundColor(selectedColor);
                currentPage = position;
                // Persists the page so the next createView can reopen it.
                recentsManager.setRecentPage(position);
                // Rebuilds the recents list from a fresh copy of the recents manager's items each
                // time page 0 is shown, so picks made elsewhere appear.
                if (position == 0 && recentsPage != null && recentsPage.adapter != null) {
                    List<Emojicon> emojis = new ArrayList<Emojicon>();
                    emojis.addAll(EmojiconRecentsManager.getInstance(getContext()));
                    recentsPage.adapter.setEmojis(emojis);
                    recentsPage.adapter.notifyDataSetChanged();
                }
                // Mirrors the index for right-to-left layouts. For example, with 11 tabs, position
                // 2 becomes 8.
                if (rtl) {
                    position = tabs.length - position - 1;
                }
                // On the first selection the views may not be laid out yet, so their edges read as
                // 0. Posting to scrollView delays the scroll until after the queued layout pass.
                if (initial) {
                    final int pagePosition = position;
                    scrollView.post(() -> scrollToPageDelayed(pagePosition));
                } else {
                    scrollToPage(position);
                }
                break;
            default:
                break;
        }

    }

    /**
     * With no skin, it only resets the combine drawable and leaves the other views as they are.
     * Any exception is swallowed, so a failure partway leaves the earlier colors applied.
     * createView calls this before the first page selection, so the first highlighted tab already
     * uses the skin color.
     */
    public void applySkin() {
        try {
            ExpressSkin skin = SkinManager.getSkin();
            if (skin == null) {
                SkinManager.resetDrawable(combineDrawable);
                return;
            }
            //keyboard background
            setBackgroundColor(Color.TRANSPARENT);
            //emoji panel background
            pager.setBackgroundColor(skin.parse(skin.midBkg));
            //emoji function tab background
            View emojisTab = findViewById(com.lorrelix.emojicon.R.id.emojis_tab);
            emojisTab.setBackgroundColor(skin.parse(skin.bottomBkg));
            //function icon tint
            int iconColor = skin.parse(skin.bottomColor);
            SkinManager.tintImageView(moreButton, iconColor);
            SkinManager.tintDrawable(combineDrawable, iconColor);
            SkinManager.tintImageView(delButton, iconColor);
            SkinManager.tintImageView(cancelButton, iconColor);
            SkinManager
                    .tintImageView(backspaceButton, iconColor);
            SkinManager.tintImageView((ImageView) findViewById(com.lorrelix.emojicon.R.id.emoji_search_tab),
                    iconColor);
            SkinManager.tintImageView((ImageView) findViewById(com.lorrelix.emojicon.R.id.emojis_tab_back), iconColor);
            SkinManager.tintImageView((ImageView) findViewById(com.lorrelix.emojicon.R.id.emojis_tab_0_recents),
                    iconColor);
            //sub tab icon tint
            SkinManager.tintImageView((ImageView) findViewById(com.lorrelix.emojicon.R.id.emojis_tab_0_combo), iconColor);
            SkinManager.tintImageView((ImageView) findViewById(com.lorrelix.emojicon.R.id.emojis_tab_1_people), iconColor);
            SkinManager.tintImageView((ImageView) findViewById(com.lorrelix.emojicon.R.id.emojis_tab_2_animal), iconColor);
            SkinManager.tintImageView((ImageView) findViewById(com.lorrelix.emojicon.R.id.emojis_tab_3_food), iconColor);
            SkinManager.tintImageView((ImageView) findViewById(com.lorrelix.emojicon.R.id.emojis_tab_4_activity), iconColor);
            SkinManager.tintImageView((ImageView) findViewById(com.lorrelix.emojicon.R.id.emojis_tab_5_travel), iconColor);
            SkinManager.tintImageView((ImageView) findViewById(com.lorrelix.emojicon.R.id.emojis_tab_6_object), iconColor);
            SkinManager.tintImageView((ImageView) findViewById(com.lorrelix.emojicon.R.id.emojis_tab_7_symbol), iconColor);
            SkinManager.tintImageView((ImageView) findViewById(com.lorrelix.emojicon.R.id.emojis_tab_8_flag), iconColor);
            SkinManager.tintImageView((ImageView) findViewById(com.lorrelix.emojicon.R.id.emojis_tab_9_heart), iconColor);
            SkinManager.tintImageView((ImageView) findViewById(com.lorrelix.emojicon.R.id.emoji_right_shadow),
                    skin.parse(skin.bottomShadow));
            SkinManager.tintImageView((ImageView) findViewById(com.lorrelix.emojicon.R.id.emoji_left_shadow),
                    skin.parse(skin.bottomShadow));
            //current sub tab rectangle
            selectedColor = skin.parse(skin.bottomSel);

        } catch (Exception ignored) {
        }
    }


    /**
     * Releases the typefaces, pauses every page and unregisters from EventBus, matching the
     * registration in createView.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TypefaceProvider.release();
        pauseAll();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. A recents notification refreshes every page except index 0, the
     * recents page; any other notification refreshes all pages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmojiNotify(NotifyEmojiEvent event) {
        boolean isRecent = event.isRecent();
        for (int i = 0; i < pagerAdapter.pages.size(); i++) {

            EmojiconPage page = pagerAdapter.pages.get(i);
            if (isRecent) {
                if (i != 0) {
                    page.refresh();
                }
            } else {
                page.refresh();
            }
        }
    }

    /**
     * Turning INVISIBLE, as saveAndHide does, applies a deferred combo reload while on page 1. Any
     * non-visible state leaves combo mode on page 0 and restores the del button.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.INVISIBLE) {
            if (needsComboRefresh && currentPage == 1) {
                refreshCombo();
            }
        }
        if (visibility != View.VISIBLE) {
            if (comboShown && pager.getCurrentItem() == 0) {
                comboShown = false;
                delButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                recentsPage.setComboShown(comboShown);
            }
        }
    }

    /**
     * Checks for a null adapter and page list, so it can run before createView.
     */
    public void pauseAll() {
        if (pagerAdapter != null && pagerAdapter.pages != null) {
            for (int i = 0; i < pagerAdapter.pages.size(); i++) {
                pagerAdapter.pages.get(i).pause();
            }
        }
    }

    /**
     * Builds the whole panel and must run once before the setters. The order matters: pages and
     * tabs first, then views, skin, the page-change listener and the initial page.
     */
    public View createView(boolean rtl) {
        this.rtl = rtl;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // Inflates into this view with attachToRoot set to true, so v is this view and later
        // lookups on either one find the same children.
        final View v = inflater.inflate(com.lorrelix.emojicon.R.layout.emojicons, this, true);
        RtlLinearLayout scrollWrapper = v.findViewById(com.lorrelix.emojicon.R.id.emoji_scroll_ll);
        scrollWrapper.setRtl(rtl);
        // The cast requires the wrapper's parent to be a FrameLayout. In right-to-left mode the
        // tab strip is pinned to the right.
        if (rtl) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scrollWrapper
                    .getLayoutParams();
            lp.gravity = Gravity.RIGHT;
            scrollWrapper.setLayoutParams(lp);
        }

        emojiClickedBefore = PrefsUtils.getBoolean("emoji", "IS_CLICK", false);
        comboRedPoint = v.findViewById(com.lorrelix.emojicon.R.id.combo_red_point);
        if (!ComboHelper.isComboRedPointSeen()) {
            comboRedPoint.setVisibility(View.VISIBLE);
        }
        SoundManager.getInstance().setupSound(v);
        pager = (RtlViewPager) v.findViewById(com.lorrelix.emojicon.R.id.emojis_pager);
        pager.setRtl(rtl);
        // The recents page and the combo page take indexes 0 and 1, which onPageSelected and
        // onEmojiNotify special-case.
        recentsPage = new RecentsPage(context, null, null, this, rtl);
        pages = new ArrayList<EmojiconPage>();
        pages.add(recentsPage);
        comboAdapter = new ComboAdapter(context, rtl);
        pages.add(comboAdapter);
        tabs = TabsFactory.createTabs(context, this, this, pages, v, rtl);
        v.findViewById(com.lorrelix.emojicon.R.id.emoji_search_tab).setOnClickListener(this::onSearchClick);
        pagerAdapter = new EmojiPagerAdapter(pages);
        pager.setAdapter(pagerAdapter);
        // Each tab selects the pager item with its own index, and logs its tag when the tag is not
        // empty.
        for (int i = 0; i < tabs.length; i++) {
            final int w = i;
            tabs[i].setBackgroundColor(Color.TRANSPARENT);
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundManager.getInstance().playClick(view);
                    pager.setCurrentItem(w);
                    Object tag = view.getTag();
                    if (tag != null && !TextUtils.isEmpty(tag.toString())) {
                        ComboHelper.logEvent("Emoji", "page_click", tag.toString());
                    }
                }
            });
        }

        backspaceButton = (ImageView) v.findViewById(com.lorrelix.emojicon.R.id.emojis_backspace);
        // Backspace deletes once on press, again after 300 ms, then every 50 ms while held.
        backspaceButton.setOnTouchListener(new RepeatTouchListener(300, 50, new OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().playClick(view);
                if (backspaceListener != null) {
                    backspaceListener.onBackspaceClick(view);
                }
            }
        }));


        View backButton = v.findViewById(com.lorrelix.emojicon.R.id.emojis_tab_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    SoundManager.getInstance().playClick(view);
                    cancelListener.onCancelClick(view);
                }
            }
        });
        scrollView = (HorizontalScrollView) v.findViewById(com.lorrelix.emojicon.R.id.emoji_scroll);
        moreButton = (ImageView) v.findViewById(com.lorrelix.emojicon.R.id.emojis_tab_more);
        combineButton = (ImageView) v.findViewById(com.lorrelix.emojicon.R.id.emojis_tab_combine);
        delButton = (ImageView) v.findViewById(com.lorrelix.emojicon.R.id.emojis_tab_del);
        cancelButton = (ImageView) v.findViewById(com.lorrelix.emojicon.R.id.emojis_tab_cancel);
        leftShadow = v.findViewById(com.lorrelix.emojicon.R.id.emoji_left_shadow);

        recentsManager = EmojiconRecentsManager.getInstance(v.getContext());
        // Picks the start page. A past emoji click forces 0. Otherwise a stored 0 becomes 2 unless
        // the user chose the recents tab, so a stored 0 without that choice opens page 2.
        int page = recentsManager.getRecentPage();

        if (emojiClickedBefore) {
            page = 0;
        } else {
            if (page == 0 && !recentsManager.isUserTabRecent()) {
                page = 2;
            }
        }
        // Runs before the first selection so selectedColor already holds the skin color when that
        // tab is highlighted.
        applySkin();
        // Set before setCurrentItem so the initial move reaches onPageSelected.
        pager.setOnPageChangeListener(this);
        // The pager starts at item 0, so page 0 is selected by calling onPageSelected directly.
        if (page == 0) {
            onPageSelected(page);
        } else if (page == 1) {
            pager.setCurrentItem(page, false);
        } else {
            pager.setCurrentItem(page, false);
        }

        EventBus.getDefault().register(this);
        delButton.setOnClickListener(this::onDelClick);
        cancelButton.setOnClickListener(this::onCancelClick);
        // Flavor 6 hides the combine and search buttons and moves the right shadow's margins.
        int flavor = BuildVariant.getFlavor();
        if (flavor == 6) {

            combineButton.setVisibility(View.GONE);

            View searchView = v.findViewById(com.lorrelix.emojicon.R.id.emoji_search_tab);
            if (searchView != null) {
                searchView.setVisibility(View.GONE);
            }

            View rightShadow = findViewById(com.lorrelix.emojicon.R.id.emoji_right_shadow);
            if (rightShadow != null) {
                ViewGroup.LayoutParams params = rightShadow.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    int left = (int) DimenUtils.getDimension(R.dimen.d_40);
                    int bottom = (int) DimenUtils.getDimension(R.dimen.d_4);
                    ((ViewGroup
                            .MarginLayoutParams) params).setMargins(left, 0, 0, bottom);
                }
            }
        }
        return v;
    }

    /**
     * Saves recents before hiding. Going INVISIBLE then triggers the combo cleanup in
     * onVisibilityChanged.
     */
    public void saveAndHide() {
        EmojiconRecentsManager.getInstance(context).saveRecents();
        setVisibility(INVISIBLE);
    }


    /**
     * Interface for listening for backspace in the emoji window.
     */
    public interface EmojiconBackspaceClickedListener {
        /**
         * Fired when user clicks on backspace.
         *
         * @param view backspace view
         */
        void onBackspaceClick(View view);
    }

    /**
     * Interface for listening for soft keyboard state changes.
     */
    public interface SoftKeyboardOpenCloseListener {
        void onKeyboardClosed();

        void onStateChanged(int infaltWidth);
    }

    /**
     * Interface for listening for cancel in the emoji window.
     */
    public interface EmojiconCancelClickedListener {
        /**
         * Fired when user clicks on cancel.
         *
         * @param viewbackspace cancel view
         */
        void onCancelClick(View viewbackspace);
    }

    /**
     * Needs createView first, because moreButton is assigned there.
     */
    public void setAddClickListener(OnClickListener addClickListener) {
        moreButton.setOnClickListener(addClickListener);
    }

    /**
     * Needs createView first. The click goes through onCombineClick so the selection is toggled
     * and saved before the given listener runs.
     */
    public void setCombineClickListener(final OnClickListener combineClickListener) {
        combineButton.setOnClickListener(v -> onCombineClick(combineClickListener, v));
    }

    /**
     * Does nothing before createView. The wrapper accepts a null listener; it marks combos dirty
     * for any position except 0 and logs non-null combos.
     */
    public void setOnComboClick(final ComboListAdapter.OnComboClickListener listener) {
        if (comboAdapter == null) {
            return;
        }
        comboAdapter.setOnComboClickListener(new ComboListAdapter.OnComboClickListener() {
            @Override
            public void onComboClick(ComboInfo combo, int position) {
                if (listener != null) {
                    listener.onComboClick(combo, position);
                }
                if (position != 0) {
                    needsComboRefresh = true;
                }
                if (combo != null) {
                    ComboHelper.logEvent("Emoji", "combo", combo.enDes);
                }
            }
        });
    }

    public void setOnEmojiconBackspaceClickedListener(EmojiconBackspaceClickedListener listener) {
        backspaceListener = listener;
    }

    public void setOnEmojiconCancelClickedListener(EmojiconCancelClickedListener listener) {
        cancelListener = listener;
    }


    /**
     * Sets the listener which listens for a clicked emojicon in the keyboard.
     *
     * @param listener The listener object that will handle the event when the user clicks an emoji.
     */
    public void setOnEmojiconClickedListener(EmojiconPage.EmojiconClickedListener listener) {
        emojiconClickedListener = listener;
    }


    /**
     * Sets the listener which listens for soft keyboard state changes.
     *
     * @param listener The listener object that will handle the soft keyboard events.
     */
    public void setOnSoftKeyboardOpenCloseListener(SoftKeyboardOpenCloseListener listener) {
        softKeyboardListener = listener;
    }

    private Boolean combineState = Boolean.FALSE;

    public Boolean getCombineState() {
        return combineState;
    }

    /**
     * A class, that can be used as a TouchListener on any view (e.g. a Button).
     * It cyclically runs a clickListener, emulating keyboard-like behaviour. First
     * click is fired immediately, next one after the initialInterval, and subsequent
     * ones after the normalInterval.
     */
    public static class RepeatTouchListener implements OnTouchListener {
        private final int normalInterval;
        private final int initialInterval;
        private final OnClickListener clickListener;
        private Handler handler = new Handler();
        private View touchedView;
        /**
         * Reschedules itself before clicking, so the interval does not grow with the listener's
         * run time. It clears any queued copy under the same token first.
         */
        private Runnable repeatRunnable = new Runnable() {
            @Override
            public void run() {
                if (touchedView == null) {
                    return;
                }
                handler.removeCallbacksAndMessages(touchedView);
                handler.postAtTime(this, touchedView, SystemClock.uptimeMillis() + normalInterval);
                clickListener.onClick(touchedView);
            }
        };

        /**
         * Rejects a null listener and negative intervals; zero is allowed.
         */
        public RepeatTouchListener(int initialInterval,
                                   int normalInterval,
                                   OnClickListener clickListener) {
            if (clickListener == null) {
                throw new IllegalArgumentException("null runnable");
            }
            if (initialInterval < 0 || normalInterval < 0) {
                throw new IllegalArgumentException("negative interval");
            }

            this.initialInterval = initialInterval;
            this.normalInterval = normalInterval;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                // Cancels any repeat left from an earlier press, schedules the first repeat with
                // the view as token, then fires the first click at once. Returning true consumes
                // the press.
                case MotionEvent.ACTION_DOWN:
                    touchedView = view;
                    handler.removeCallbacks(repeatRunnable);
                    handler.postAtTime(
                            repeatRunnable, touchedView, SystemClock.uptimeMillis()
                                    + initialInterval);
                    clickListener.onClick(view);
                    return true;
                // Cancelling by token and clearing touchedView stops the chain, even if a repeat
                // is about to run.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    handler.removeCallbacksAndMessages(touchedView);
                    touchedView = null;
                    return true;
            }
            // Other actions, such as moves, are not consumed and leave the repeat running.
            return false;
        }
    }
}
