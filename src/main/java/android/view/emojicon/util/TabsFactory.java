/*
 * Appends one GridPage per category to the given pages list. Each page's emojis come from code
 * point ranges, except the flags, which come from country codes. It then finds eleven tab views in
 * root and tags each with its name. Tabs and pages are matched by index, so recents and combo must
 * already be the first two pages.
 */
package android.view.emojicon.util;

import android.content.Context;
import android.view.View;
import android.view.emojicon.EmojiconPage;
import android.view.emojicon.EmojiconsCallback;
import android.view.emojicon.EmojiconsView;
import android.view.emojicon.GridPage;
import android.view.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds the category pages of the emoji board (people, animals, food, activities, travel,
 * objects, symbols, flags, hearts) after the recents and combination pages already in the list, and
 * returns the tab views in page order.
 */
public class TabsFactory {
    /**
     * Eleven ids in page order; index i pairs with TAGS[i] and with the page at the same index.
     */
    private static final int[] TAB_IDS = {
            com.lorrelix.emojicon.R.id.emojis_tab_0_recents, com.lorrelix.emojicon.R.id.emojis_tab_0_combo,
            com.lorrelix.emojicon.R.id.emojis_tab_1_people, com.lorrelix.emojicon.R.id.emojis_tab_2_animal,
            com.lorrelix.emojicon.R.id.emojis_tab_3_food, com.lorrelix.emojicon.R.id.emojis_tab_4_activity,
            com.lorrelix.emojicon.R.id.emojis_tab_5_travel, com.lorrelix.emojicon.R.id.emojis_tab_6_object,
            com.lorrelix.emojicon.R.id.emojis_tab_7_symbol, com.lorrelix.emojicon.R.id.emojis_tab_8_flag,
            com.lorrelix.emojicon.R.id.emojis_tab_9_heart};
    private static final String[] TAGS = {"recent", "combo", "people", "animal", "food", "activity",
            "travel", "object", "symbol", "flag", "heart"};
    /** Code point ranges of each category, first and last inclusive. */
    private static final int[][] RANGES = {
            {0x1F600, 0x1F64F, 0x1F910, 0x1F92F, 0x1F466, 0x1F487},
            {0x1F400, 0x1F43F, 0x1F980, 0x1F9AE, 0x1F330, 0x1F344},
            {0x1F345, 0x1F37F, 0x1F950, 0x1F96F},
            {0x1F3A0, 0x1F3CA, 0x26BD, 0x26BE, 0x1F93A, 0x1F94F},
            {0x1F680, 0x1F6C5, 0x1F3D4, 0x1F3DF},
            {0x1F4A1, 0x1F4FC, 0x1F50A, 0x1F53D},
            {0x2600, 0x2604, 0x2648, 0x2653, 0x1F500, 0x1F509, 0x1F53E, 0x1F54E},
            {},
            {0x1F493, 0x1F49F, 0x2763, 0x2764, 0x1F9E1, 0x1F9E1, 0x1F5A4, 0x1F5A4, 0x1F90D, 0x1F90E}};

    /**
     * The pages list is changed in place. root must contain every id in TAB_IDS, since a missing
     * view makes setTag fail.
     */
    public static View[] createTabs(Context context, EmojiconsView view, EmojiconsCallback callback,
                                    List<EmojiconPage> pages, View root, boolean rtl) {
        for (int i = 0; i < RANGES.length; i++) {
            // Row 7 of RANGES is empty, so the flag page is built from country codes instead.
            pages.add(new GridPage(context, view, i == 7 ? flags() : emojis(RANGES[i]), rtl));
        }
        // Sized by TAB_IDS (eleven), not by RANGES (nine), because it also covers the recents and
        // combo tabs.
        View[] tabs = new View[TAB_IDS.length];
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabs[i] = root.findViewById(TAB_IDS[i]);
            tabs[i].setTag(TAGS[i]);
        }
        return tabs;
    }

    private static List<Emojicon> emojis(int[] ranges) {
        List<Emojicon> list = new ArrayList<>();
        // Reads the ranges as first/last pairs, both inclusive; for example, {0x2600, 0x2604}
        // gives five emojis, and a trailing unpaired value would be skipped.
        for (int r = 0; r + 1 < ranges.length; r += 2) {
            for (int cp = ranges[r]; cp <= ranges[r + 1]; cp++) {
                // Character.toChars returns a surrogate pair above U+FFFF, so each emoji is one
                // code point in one or two chars.
                list.add(new Emojicon(new String(Character.toChars(cp))));
            }
        }
        return list;
    }

    /** A flag per country: the two regional indicator letters of its ISO code. */
    private static List<Emojicon> flags() {
        List<Emojicon> list = new ArrayList<>();
        // The ISO codes are two uppercase letters, which the offset below depends on.
        for (String country : Locale.getISOCountries()) {
            StringBuilder flag = new StringBuilder();
            for (char c : country.toCharArray()) {
                // Maps 'A' to U+1F1E6 and so on; "FR" gives U+1F1EB U+1F1F7, a pair that fonts
                // draw as that country's flag.
                flag.appendCodePoint(0x1F1E6 + c - 'A');
            }
            list.add(new Emojicon(flag.toString()));
        }
        return list;
    }
}
