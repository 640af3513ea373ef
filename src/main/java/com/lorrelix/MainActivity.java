/*
 * Hosts the three main tabs in a ViewPager linked to a TabLayout, opening the tab and emoji page
 * the launching intent asks for. A new intent replaces the stored one and selects again. The emoji
 * tab's page is set when that fragment is created, or, if it already exists, by finding it through
 * the pager's fragment tag.
 */
package com.lorrelix;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.fragment.emoji.EmojiFragment;
import com.lorrelix.fragment.settings.SettingFragment;
import com.lorrelix.skin.home.SkinHomeFragment;
import com.lorrelix.softkeyboard.sa.R;

/**
 * The app's main screen: three tabs, 0 skins, 1 emoji, 2 settings. The extra "tab" picks the tab,
 * "emojiType" the page of the emoji tab.
 */
public class MainActivity extends BaseActivity {

    private static final int[] TITLES = {R.string.tab_skin, R.string.tab_emoji, R.string.tab_setting};

    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.main_pager);
        // A limit equal to the tab count keeps every tab's fragment alive once made, which
        // selectTab's tag lookup needs.
        viewPager.setOffscreenPageLimit(TITLES.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return createTab(position);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        TabLayout tabs = findViewById(R.id.main_tabs);
        tabs.setupWithViewPager(viewPager);
        selectTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that createTab reads this intent's page if the emoji tab is first made after
        // it arrives.
        setIntent(intent);
        selectTab(intent);
    }

    private Fragment createTab(int position) {
        if (position == 0) {
            return SkinHomeFragment.newInstance();
        }
        if (position == 1) {
            return EmojiFragment.newInstance(emojiPage(getIntent()));
        }
        if (position == 2) {
            return SettingFragment.newInstance(false);
        }
        // Reached only for a position past the three titles, which getCount never allows.
        return new Fragment();
    }

    private void selectTab(Intent intent) {
        // A missing extra opens tab 0; false switches tabs without the scroll animation.
        viewPager.setCurrentItem(intent.getIntExtra("tab", 0), false);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>";
        // position 1 is the emoji tab, and the lookup is null until that tab is made.
        Fragment emoji = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":1");
        if (intent.hasExtra("emojiType") && emoji instanceof EmojiFragment) {
            ((EmojiFragment) emoji).selectPage(emojiPage(intent));
        }
    }

    /** The emoji tab's page the "emojiType" extra asks for: 0 emoji, 1 stickers, 2 (and 3) made by the user. */
    private static int emojiPage(Intent intent) {
        // A missing extra gives 1; 0 stays 0; 3 is capped to 2.
        return Math.min(intent.getIntExtra("emojiType", 1), 2);
    }

    public boolean isPageSelected(int page) {
        return viewPager != null && viewPager.getCurrentItem() == page;
    }
}
