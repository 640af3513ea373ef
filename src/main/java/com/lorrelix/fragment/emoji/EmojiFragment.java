/*
 * Hosts a three-page emoji screen: a ViewPager of child fragments with a tab strip, and a toolbar
 * whose menu button and coin badge follow the selected page. The start page comes from the
 * arguments read in onCreate, and initView then builds the toolbar and the pages. Each page change
 * stores the index in position, reports an enter event, tells the second page it was entered or
 * left, and rebuilds the toolbar. For VIP users the toolbar shows a coin count and a red dot, kept
 * in step through EventBus events and a stored day string. AiSkinConfig.isEnabled() decides the
 * tab style and the third page.
 */
package com.lorrelix.fragment.emoji;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.lorrelix.api.model.AccountInfoUpdateEvent;
import com.lorrelix.api.model.CoinRedDismissEvent;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.base.BaseFragment;
import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.billings.VipUserTools;
import com.lorrelix.common.util.ViewUtils2;
import com.lorrelix.customskin.ai.AiSkinConfig;
import com.lorrelix.fragment.emoji.ai.AiEmojiFragment;
import com.lorrelix.gifts.GiftAnalytics;
import com.lorrelix.gifts.TaskAccountUtil;
import com.lorrelix.gifts.VipDetailActivity;
import com.lorrelix.ime.font.FontManager;
import com.lorrelix.pic.DeleteEmojiActivity;
import com.lorrelix.pic.DeleteImageActivity;
import com.lorrelix.pic.expression.ExpressionManagerActivity;
import com.lorrelix.pic.expression.ExpressionSortLogger;
import com.lorrelix.softkeyboard.sa.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmojiFragment extends BaseFragment {

    private static final String TAG = "EmojiFragment";
    public static final String ARG_POSITION = "EmojiFragment.POSITION";

    private LorrelixToolbar toolbar;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * Index of the selected page. onCreate seeds it from the arguments, onPageSelected and
     * selectPage update it, and refreshToolbar and onMenuClick read it.
     */
    private int position = 1;
    private TextView coinText;
    private View coinRedDot;

    /**
     * Created on first use and then reused; it formats days as yyyy-MM-dd in an English locale, so
     * the stored day string matches the one built later.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Shows the coin red dot at most once per calendar day. A click hides it, stores today's date
     * under KEY_TASK_RED_DAY and posts a dismiss event; otherwise the dot is hidden only if the
     * stored day equals today. Example: a click on one day stores that date, so refreshes that day
     * keep the dot hidden, while the first refresh on the next day shows it again. coinRedDot must
     * already be set, which refreshToolbar and onCoinClick ensure.
     */
    private void updateCoinRedDot(boolean click) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        }
        String today = dateFormat.format(System.currentTimeMillis());
        if (click) {
            coinRedDot.setVisibility(View.GONE);
            PrefsUtils.putString(BaseApp.context, "KEY_TASK_RED_DAY", today);
            // This fragment is subscribed too, so onCoinRedDismiss runs here as well; other
            // subscribers hide their own dots.
            EventBus.getDefault()
                    .post(new CoinRedDismissEvent());
        } else {
            String lastDay = PrefsUtils.getString(BaseApp.context, "KEY_TASK_RED_DAY", "");
            if (today.equals(lastDay)) {
                coinRedDot.setVisibility(View.GONE);
            } else {
                coinRedDot.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * This runs again on every page change. With the coin/VIP program on it inflates a new
     * coin_menu view each time and replaces coinText and coinRedDot, so the event handlers
     * always update the latest view.
     */
    private void refreshToolbar() {
        if (toolbar == null)
            return;
        // All three branches show the menu icon; what the menu opens per page is chosen in
        // onMenuClick.
        if (position == 0) {
            // emoji
            toolbar.setMenuIconVisibility(View.VISIBLE);
        } else if (position == 1) {
            // 表情包
            toolbar.setMenuIconVisibility(View.VISIBLE);
        } else {
            toolbar.setMenuIconVisibility(View.VISIBLE);
        }
        // Non-VIP users get the album title instead, and no coin view is inflated for them.
        if (VipUserTools.getInstance().isVipUser()) {
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.coin_menu, null);
            coinText = customView.findViewById(R.id.vip_menu_coin_text);
            coinRedDot = customView.findViewById(R.id.menu_coin_red);

            // Sets the dot from the stored day before the view is added to the toolbar.
            updateCoinRedDot(false);

            customView.setOnClickListener(this::onCoinClick);
            coinText.setTypeface(FontManager.getInstance().getNumberTypeface());
            toolbar.setOtherSideCustomMenuView(customView);
            // Concatenating with an empty string turns the capped coin count into text.
            coinText.setText(TaskAccountUtil.getInstance().getAccountCoinCapped() + "");
        } else {
            toolbar.setTitle(getString(R.string.gif_album));
        }
    }

    /**
     * Must run after onCreate so that position holds the requested start page; refreshToolbar is
     * called here before the pager exists and only reads position.
     */
    private void initToolbarAndTabs(View rootView) {
        ViewUtils2.adapt(rootView);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setMenuIcon(com.lorrelix.baselibrary.R.drawable.toolbar_setting);
        toolbar.setTitleTypeface(FontManager.getInstance().getTitleTypeface());
        refreshToolbar();
        toolbar.setOnMenuClickListener(this::onMenuClick);

        tabStrip = rootView.findViewById(R.id.smart_tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);
        tabStrip.setTypeface(FontManager.getInstance().getTabTypeface(), Typeface.BOLD);

        // Index 1 must hold the NormalEmojiFragmentKt instance, because onPageSelected,
        // resumeNormalPage and refreshNormalPage reach that page by index. The adapter receives
        // this same list and serves pages straight from it.
        fragments = new ArrayList<>();
        String[] titles;
        //emoji tab
        fragments.add(new EmojiChooseFragment());
        //normal emoji tab
        fragments.add(NormalEmojiFragmentKt.newInstance());
        // Three titles in page order, one per page; both adapters index this array by page
        // position.
        titles = new String[]{getString(com.lorrelix.emojicon.R.string.emoji_tab_name),
                getString(R.string.normal_emoji_tab),
                getString(R.string.express_title)};

        // With the AI option on, the tabs become taller icon tabs and the third page is
        // AiEmojiFragment; otherwise the third page is a CustomEmojiFragment with text tabs.
        if (AiSkinConfig.isEnabled()) {
            ViewGroup.LayoutParams layoutParams = tabStrip.getLayoutParams();
            tabStrip.setDividerPadding((int) DimenUtils.getDimension(R.dimen.d_12));
            layoutParams.height = (int) DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_56);
            //ai sticker
            fragments.add(AiEmojiFragment.newInstance(""));
            // Icons line up with fragments by index, so any added page needs a matching icon and
            // title, or getCustomTabView and getPageTitle will read past the end of the arrays.
            int[] icons = new int[]{R.drawable.emoji_tab_emoji,
                    R.drawable.emoji_tab_sticker,
                    R.drawable.emoji_tab_ai};
            pagerAdapter = new IconPagerAdapter(getChildFragmentManager(), fragments, titles, icons);
        } else {
            fragments.add(CustomEmojiFragment.newInstance("TYPE_EMOJI"));
            pagerAdapter = new TitlePagerAdapter(getChildFragmentManager(), fragments, titles);
        }
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // The page change listener is added below, after this call, so the start page gets no
        // enter event and no onPageEnter call.
        viewPager.setCurrentItem(position);
        // With three pages, a limit of 2 keeps every page in memory whichever one is shown.
        viewPager.setOffscreenPageLimit(2);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                position = pos;
                // Any page other than index 1 counts as leaving the second page; the cast relies
                // on index 1 holding NormalEmojiFragmentKt.
                if (pos != 1 && fragments.get(1) != null) {
                    ((NormalEmojiFragmentKt) fragments.get(1)).onPageLeave();
                }
                if (pos == 0) {
                    // emoji
                    new EventTracker(BaseApp.context).page("EmojiPage").event("enter", "emoji").report();
                } else if (pos == 1) {
                    // 表情包
                    new EventTracker(BaseApp.context).page("EmojiPage").event("enter", "表情包").report();
                    if (fragments != null && fragments.size() >= 2 && fragments.get(1) instanceof NormalEmojiFragmentKt) {
                        ((NormalEmojiFragmentKt) fragments.get(1)).onPageEnter();
                    }
                } else if (pos == 2) {
                    new EventTracker(BaseApp.context).page("EmojiPage").event("enter", "表情制作").report();
                }

                // Runs last so the rebuilt toolbar reads the new position.
                refreshToolbar();
            }
        });

    }

    /**
     * Opens the management screen for the selected page: emoji deletion, the expression manager,
     * or image deletion with a type from AiSkinConfig.getDeleteType(true). Positions past 2 do
     * nothing.
     */
    private void onMenuClick(View v) {
        if (position == 0) {
            // emoji
            startActivity(new Intent(getActivity(), DeleteEmojiActivity.class));
        } else if (position == 1) {
            // 表情包
            startActivity(new Intent(getActivity(), ExpressionManagerActivity.class));
        } else if (position == 2) {
            ExpressionSortLogger.logAlbumSource(getContext(), "点击表情面板删除表情按钮");
            Intent intent = new Intent(getContext(), DeleteImageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("DATA_KEY", AiSkinConfig.getDeleteType(true));
            getActivity().startActivity(intent);
        }
    }

    /**
     * Only the VIP coin view calls this, so coinRedDot is set whenever it runs; the dot is marked
     * dismissed for today before the detail screen opens.
     */
    private void onCoinClick(View view) {
        GiftAnalytics.INSTANCE.trackTaskFrom("Coins_page_emoji");
        updateCoinRedDot(true);
        startActivity(new Intent(getActivity(), VipDetailActivity.class));
    }

    private List<Fragment> fragments;

    /**
     * The required way to create this fragment, since onCreate throws when the arguments bundle is
     * missing.
     */
    public static EmojiFragment newInstance(int position) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_POSITION, position);
        EmojiFragment instance = new EmojiFragment();
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * Signals entry to the second page again, but only when that page is the selected one and the
     * pages have been built.
     */
    public void resumeNormalPage() {
        if (position == 1) {
            if (fragments != null && fragments.size() >= 2 && fragments.get(1) instanceof NormalEmojiFragmentKt) {
                ((NormalEmojiFragmentKt) fragments.get(1)).onPageEnter();
            }
        }
    }

    /**
     * Stores the index even before the view exists, and initToolbarAndTabs later opens on it,
     * unless onCreate runs afterwards and resets position from the arguments. Once the pager
     * exists, a real change of page goes through onPageSelected, which reports the event and
     * rebuilds the toolbar.
     */
    public void selectPage(int index) {
        position = index;
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.emoji_fragment;
    }

    @Override
    protected void initView() {
        initToolbarAndTabs(rootView);
    }

    @Override
    protected void onLoadComplete() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountInfoChange(AccountInfoUpdateEvent event) {
        // coinText stays null with the coin/VIP program off and before the view is built, so
        // updates are skipped then.
        if (coinText != null) {
            coinText.setText(TaskAccountUtil.getInstance().getAccountCoinCapped() + "");
        }
    }

    /**
     * Hides the dot whenever any sender posts the dismiss event; the null check covers non-VIP
     * users and the time before refreshToolbar inflates the coin view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoinRedDismiss(CoinRedDismissEvent event) {
        if (coinRedDot != null) {
            coinRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            position = arguments.getInt(ARG_POSITION);
        } else {
            throw new RuntimeException("必须使用newInstance方法创建实例");
        }

        // Registration spans onCreate to onDestroy, the whole fragment lifetime, not just the
        // lifetime of its view.
        EventBus.getDefault()
                .register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault()
                .unregister(this);
    }

    /**
     * Tells the second page it is left, then asks it to reload, in that order; it does nothing
     * before the pages are built.
     */
    public void refreshNormalPage() {
        if (fragments != null && fragments.size() >= 2 && fragments.get(1) instanceof NormalEmojiFragmentKt) {
            ((NormalEmojiFragmentKt) fragments.get(1)).onPageLeave();
            ((NormalEmojiFragmentKt) fragments.get(1)).refreshData();
        }

    }

    /**
     * Pager adapter that also gives PagerSlidingTabStrip icon-only tabs. It shares the fragment
     * list with EmojiFragment and needs a title and an icon for every fragment.
     */
    public class IconPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
        private List<Fragment> fragments;
        private String titles[];
        private int icons[];

        public IconPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles, int[] icons) {
            super(fm);
            // A null or empty page list is rejected at construction with a RuntimeException.
            if (fragments == null || fragments.size() == 0) {
                throw new RuntimeException("参数 fragments 不能为空");
            }
            this.fragments = fragments;
            this.titles = titles;
            this.icons = icons;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Selecting a tab needs no change to the tab view, so both callbacks are empty.
         */
        @Override
        public void tabSelected(View tabView) {
        }

        @Override
        public void tabUnselected(View tabView) {
        }

        // Builds an icon-only tab view for the given page
        @Override
        public View getCustomTabView(ViewGroup parent, int position) {
            // attachToRoot is false, so inflate returns the tab view itself rather than the
            // parent.
            View tabView = LayoutInflater.from(parent.getContext())
                    .inflate(com.lorrelix.baselibrary.R.layout.psts_tab_with_icon, parent, false);
            ImageView iv = tabView.findViewById(com.lorrelix.baselibrary.R.id.psts_tab_icon);
            iv.setImageResource(icons[position]);
            return tabView;
        }
    }

    /**
     * Text-tab adapter used when the AI option is off. It follows the same list sharing and
     * non-empty rule as IconPagerAdapter, and reads titles by page index.
     */
    public class TitlePagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private String titles[];

        public TitlePagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
            super(fm);
            if (fragments == null || fragments.size() == 0) {
                throw new RuntimeException("参数 fragments 不能为空");
            }
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
