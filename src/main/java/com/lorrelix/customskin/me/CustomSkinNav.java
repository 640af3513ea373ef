package com.lorrelix.customskin.me;

import android.app.Activity;
import android.content.Intent;

import com.lorrelix.customskin.CustomSkinActivity;
import com.lorrelix.fragment.skin.MySkinActivity;

/** Ways into the custom skin editor and out of it to the user's skins. */
public class CustomSkinNav {

    /** Opens the editor; {@code from} names the page it was opened from. */
    public static void start(Activity activity, String from) {
        Intent intent = new Intent(activity, CustomSkinActivity.class);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    public static void openMySkins(Activity activity) {
        activity.startActivity(new Intent(activity, MySkinActivity.class));
    }
}
