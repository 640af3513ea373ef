package com.lorrelix.ime.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalKeyboardCheckTest {

    /**
     * Over the program's keyboard list the debug check finds no repeated ime code, id or
     * dictionary, and stops at global_russian: it turns its symbols on, yet no symbol keyboards
     * are grouped under its id (only global_persian and global_chinese have them).
     */
    @Test
    public void theCheckFindsTheGlobalKeyboardWithoutItsSymbolKeyboards() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> new GlobalCheckForDebug().checkAllKeyboards());
        assertEquals("未找到对应符号键盘", e.getMessage());
    }
}
