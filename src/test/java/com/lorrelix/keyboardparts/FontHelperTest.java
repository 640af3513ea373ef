package com.lorrelix.keyboardparts;

import static org.junit.Assert.assertEquals;

import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lorrelix.softkeyboard.replacefont.FontHelperView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The font helper replaces the text typed with it open by the tapped letter style. */
@RunWith(RobolectricTestRunner.class)
public class FontHelperTest {
    @Test
    public void tappedStyleReplacesTypedText() {
        EditText editor = new EditText(RuntimeEnvironment.getApplication());
        editor.setText("Hi ");
        editor.setSelection(3);
        InputConnection ic = editor.onCreateInputConnection(new EditorInfo());
        InputMethodService ime = new InputMethodService() {
            @Override
            public InputConnection getCurrentInputConnection() {
                return ic;
            }
        };
        FontHelperView helper = new FontHelperView(RuntimeEnvironment.getApplication());
        helper.init(ime, null);
        helper.show();
        for (char c : "ab1".toCharArray()) {
            ic.commitText(String.valueOf(c), 1);
            helper.setKeyChar(c);
        }
        assertEquals("ab1", helper.getDisplayText());
        LinearLayout styles = (LinearLayout) ((HorizontalScrollView) helper.getChildAt(1)).getChildAt(0);
        View bold = styles.getChildAt(0);
        bold.performClick();
        assertEquals("Hi \uD835\uDC1A\uD835\uDC1B\uD835\uDFCF", editor.getText().toString());
        assertEquals("", helper.getDisplayText());
    }
}
