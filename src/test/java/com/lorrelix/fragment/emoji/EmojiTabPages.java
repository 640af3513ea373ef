package com.lorrelix.fragment.emoji;

import androidx.fragment.app.Fragment;

import com.lorrelix.MainActivity;

/** The pages of MainActivity's emoji tab, as the tests reach them. */
final class EmojiTabPages {

    static EmojiFragment tab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EmojiFragment) {
                return (EmojiFragment) fragment;
            }
        }
        throw new AssertionError("no emoji tab");
    }

    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment fragment : tab(main).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }
}
