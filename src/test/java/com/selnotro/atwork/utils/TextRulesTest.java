/*
 * Pins the exact output of StringUtils, PinyinUtils and CollectionUtils on fixed inputs, so any
 * change to these helpers shows up as a string or count mismatch. The tests share no state and can
 * run in any order.
 */
package com.selnotro.atwork.utils;

import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.infrastructure.utils.PinyinUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The text rules the lists and forms rest on: shortened file names, length limits, pinyin sort
 * keys and list change detection.
 */
@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {

    @Test
    public void ellipsizeKeepsTheExtensionWhole() {
        String name = "quarterly_financial_report_for_the_board_2024_final.docx";
        // The expected value keeps the first 18 characters, then three dots, then the last six
        // characters "l.docx", so the .docx extension is never split.
        String shown = StringUtils.ellipsize(name, 40, 10, 18, 4);
        assertEquals("quarterly_financia...l.docx", shown);
        // A name shorter than every limit comes back unchanged.
        assertEquals("short.pdf", StringUtils.ellipsize("short.pdf", 40, 10, 18, 15));
        // An extension longer than the allowed one is cut like any other tail.
        assertEquals("abcd...nsion", StringUtils.ellipsize("abcdefghij.longextension", 10, 4, 4, 5));
    }

    @Test
    public void lengthMeasures() {
        // "ab中文" measures 6: each ASCII letter counts one and each Chinese character counts two.
        assertEquals(6, StringUtils.getCharLength("ab中文"));
        // The emoji is one surrogate pair, so countChars counts code points. a, emoji, b gives 3,
        // where String.length would give 4.
        assertEquals(3, StringUtils.countChars("a\uD83D\uDE00b"));
        // The literal text "null" is treated as a null value.
        assertTrue(StringUtils.isNull("null"));
        assertFalse(StringUtils.isNull("x"));
    }

    @Test
    public void pinyinGivesLowerCaseSortKeys() {
        assertEquals("zhangsan", PinyinUtils.getPinyin("张三"));
        List<String> names = new ArrayList<>(Arrays.asList("张三", "Bob", "阿明"));
        // The expected order only holds if Bob's key is lower case too, because an upper-case B
        // would sort before the "a" of 阿明's key.
        Collections.sort(names, (a, b) -> PinyinUtils.getPinyin(a).compareTo(PinyinUtils.getPinyin(b)));
        assertEquals(Arrays.asList("阿明", "Bob", "张三"), names);
    }

    @Test
    public void listChangeIgnoresOrder() {
        // The same elements in another order count as unchanged.
        assertFalse(CollectionUtils.isChanged(Arrays.asList("a", "b"), Arrays.asList("b", "a")));
        assertTrue(CollectionUtils.isChanged(Arrays.asList("a", "b"), Arrays.asList("a", "c")));
        // A null list compared with a non-empty one counts as changed.
        assertTrue(CollectionUtils.isChanged(Collections.singletonList("a"), null));
    }
}
