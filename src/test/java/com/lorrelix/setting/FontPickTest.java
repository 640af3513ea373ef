package com.lorrelix.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.setting.font.FontSettingActivity;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The font screen: picking the English keyboard's font saves it (also for French) and opens the try-out screen. */
@RunWith(RobolectricTestRunner.class)
public class FontPickTest {

    @Test
    public void pickingTheEnglishFontSavesItAndOpensTheTryOut() {
        FontSettingActivity activity = Robolectric.buildActivity(FontSettingActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        layOut(list);
        int english = list.getAdapter().getItemCount() - 1;

        list.findViewHolderForAdapterPosition(english).itemView.performClick();

        assertEquals("defaultEn", PrefsUtils.getString(activity, "DEFAULT_EN_FONT", ""));
        assertEquals("defaultEn", PrefsUtils.getString(activity, "DEFAULT_FONT_2", ""));
        Intent tryOut = shadowOf(activity).getNextStartedActivity();
        assertEquals(FontTestActivity.class.getName(), tryOut.getComponent().getClassName());
        assertTrue(tryOut.getBooleanExtra("jiuo", false));
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }
}
