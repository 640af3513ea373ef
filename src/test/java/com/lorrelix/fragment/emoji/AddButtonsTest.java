package com.lorrelix.fragment.emoji;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.lorrelix.MainActivity;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The keyboard's add buttons (ExpressionBoards: tab 1 and "emojiType") open the emoji tab on the page they ask for. */
@RunWith(RobolectricTestRunner.class)
public class AddButtonsTest {

    @Test
    public void eachAddButtonOpensItsPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("tab", 1).putExtra("emojiType", 2)).setup();
        MainActivity main = controller.get();
        ViewPager pages = EmojiTabPages.tab(main).requireView().findViewById(R.id.view_pager);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        assertEquals(2, pages.getCurrentItem());

        // the screen is open already: the emoji button's intent arrives as a new one
        controller.newIntent(new Intent().putExtra("tab", 1).putExtra("emojiType", 0));
        assertEquals(0, pages.getCurrentItem());
        // the image editor's button (3) opens the last page
        controller.newIntent(new Intent().putExtra("tab", 1).putExtra("emojiType", 3));
        assertEquals(2, pages.getCurrentItem());
    }
}
