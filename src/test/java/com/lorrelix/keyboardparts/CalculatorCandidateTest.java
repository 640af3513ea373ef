/*
 * Checks that CandidateItemUtil.find picks the arithmetic expression out of the text before the
 * cursor and returns it with its result. It returns null for text with no expression and for
 * division by zero.
 */
package com.lorrelix.keyboardparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.util.CandidateItemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An arithmetic expression before the cursor is offered with its result. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorCandidateTest {
    @Test
    public void expressionBeforeCursorGetsItsResult() {
        DimenUtils.init(RuntimeEnvironment.getApplication());
        // From total 12*3+4= the word and the trailing = are dropped and * shows as ×; 12×3 = 36,
        // plus 4 gives 40.
        CandidateItemUtil.CandidateItem item = CandidateItemUtil.find("total 12*3+4=");
        assertEquals("12×3+4", item.getText());
        assertEquals("40", item.getResult());
        assertNull(CandidateItemUtil.find("hello 12"));
        assertNull(CandidateItemUtil.find("5/0"));
    }
}
