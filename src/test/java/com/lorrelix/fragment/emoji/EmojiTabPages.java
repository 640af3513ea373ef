/*
 * Helpers that reach MainActivity's emoji tab and its pages through the fragment managers, plus
 * the typing try-out activity it starts. `tab` looks up the EmojiFragment among the activity's
 * top-level fragments, and `page` searches that fragment's child fragments for a page class.
 */
package com.lorrelix.fragment.emoji;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lorrelix.softkeyboard.view.InputTestActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.lorrelix.MainActivity;

/** The pages of MainActivity's emoji tab, as the tests reach them. */
final class EmojiTabPages {

    /**
     * Returns the first EmojiFragment among the activity's fragments, or throws an AssertionError
     * so the test fails instead of getting null.
     */
    static EmojiFragment tab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EmojiFragment) {
                return (EmojiFragment) fragment;
            }
        }
        throw new AssertionError("no emoji tab");
    }

    /**
     * The typing try-out the job opened (InputTestActivity), shown as the system would; null when
     * none was started.
     */
    static InputTestActivity showTryOut() {
        Intent next;
        // Each call takes one intent off the application's started-activity queue. Intents for
        // other activities are consumed and dropped while searching.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (InputTestActivity.class.getName().equals(next.getComponent().getClassName())) {
                return Robolectric.buildActivity(InputTestActivity.class, next).setup().visible().get();
            }
        }
        return null;
    }

    /**
     * Only pages already added to the tab's child fragment manager are found. The first instance
     * of the type wins, and an absent page throws an AssertionError.
     */
    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment fragment : tab(main).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }
}
