/*
 * Builds an InputHelperView and feeds it an emoji suggestion with a rate suffix and a plain one.
 * It then lays the view out at 1080 by 120 so its RecyclerView binds rows, clicks each row and
 * checks the item the click listener receives. The first suggestion must split into text and rate;
 * the second must carry no rate.
 */
package com.lorrelix.keyboardparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorrelix.api.model.InputHelperItem;
import com.lorrelix.ime.view.InputHelperView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The input helper row shows the field's suggestions; "x×3" is x with the rate ×3. */
@RunWith(RobolectricTestRunner.class)
public class InputHelperRowTest {
    @Test
    public void repeatedEmojiSuggestionsCarryTheirRate() {
        InputHelperView view = new InputHelperView(RuntimeEnvironment.getApplication());
        view.initView();
        view.setData(Arrays.asList("😀×3", "@gmail.com"), 7);
        assertTrue(view.hasData());
        // One-slot array so the lambda can hand the clicked item back to the test.
        final InputHelperItem[] clicked = new InputHelperItem[1];
        view.setOnTextClickListener((adapter, v, position) -> clicked[0] = (InputHelperItem) adapter.getData().get(position));
        // Measure and layout are what make the list bind its rows; without them there would be no
        // child at index 0 or 1 to click.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 120);
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view.getChildAt(0);
        list.getChildAt(0).performClick();
        assertEquals("😀", clicked[0].getText());
        assertEquals("×3", clicked[0].getRate());
        // The same listener fires again and overwrites the slot, so each assertion sees only the
        // latest click.
        list.getChildAt(1).performClick();
        assertEquals("@gmail.com", clicked[0].getText());
        assertNull(clicked[0].getRate());
    }
}
