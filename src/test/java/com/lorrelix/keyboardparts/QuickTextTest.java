package com.lorrelix.keyboardparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.InputMethodService;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.lorrelix.quicktext.QuickLayout;
import com.lorrelix.quicktext.QuickLayoutFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped quick phrase is typed into the editor; the panel switches to the clipboard page. */
@RunWith(RobolectricTestRunner.class)
public class QuickTextTest {
    @Test
    public void tappedPhraseIsTyped() {
        EditText editor = new EditText(RuntimeEnvironment.getApplication());
        InputConnection ic = editor.onCreateInputConnection(new EditorInfo());
        QuickLayout quick = QuickLayoutFactory.create(RuntimeEnvironment.getApplication(), 600, false);
        quick.setSoftKeyboard(new InputMethodService() {
            @Override
            public InputConnection getCurrentInputConnection() {
                return ic;
            }
        });
        assertFalse(quick.isPastePage());
        ViewGroup list = (ViewGroup) ((ViewGroup) quick.getChildAt(0)).getChildAt(0);
        list.getChildAt(0).performClick();
        assertEquals("On my way!", editor.getText().toString());
        quick.trigger();
        assertTrue(quick.isPastePage());
    }
}
