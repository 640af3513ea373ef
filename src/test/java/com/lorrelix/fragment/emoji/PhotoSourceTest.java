/*
 * Checks that the photo-source sheet reports the user's choice through the "photo_source" fragment
 * result and then dismisses itself. The test shows the sheet, confirms that nothing is reported on
 * showing, taps the gallery option and reads the bundle.
 */
package com.lorrelix.fragment.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.lorrelix.fragment.emoji.ai.PhotoSourceDialog;
import com.lorrelix.softkeyboard.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picking where the AI emoji's photo comes from: the choice comes back as the "photo_source" result. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSourceTest {

    @Test
    public void galleryChoiceIsReturnedAndTheSheetCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the listener lambda store the bundle while the local stays
        // effectively final.
        Bundle[] result = new Bundle[1];
        // Tying the listener to the activity's lifecycle means it is delivered while the activity
        // is started.
        activity.getSupportFragmentManager().setFragmentResultListener("photo_source", activity,
                (key, bundle) -> result[0] = bundle);
        PhotoSourceDialog dialog = new PhotoSourceDialog();
        dialog.show(activity.getSupportFragmentManager(), "source");
        shadowOf(Looper.getMainLooper()).idle();
        // Showing the sheet alone must not post a result.
        assertNull(result[0]);

        dialog.requireView().findViewById(R.id.gallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gallery", result[0].getString("source"));
        // The tag lookup returns null once the sheet has removed itself after answering.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("source"));
    }
}
