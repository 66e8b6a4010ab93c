/*
 * JUnit tests of StringUtil's zero and space padding and of its regex group extraction.
 */
package com.fenvalor.android.wdasubtitle.util;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class StringUtilTest {

    private final StringUtil util = new StringUtil();

    @Test
    public void padsWithZerosOnTheLeftToTheLength() {
        assertEquals("0005", util.toAssignLen("5", true, 4));
        assertEquals("000800", util.toAssignLen("800", true, 6));
        assertEquals("0123", util.toAssignLen("123", true, 4));
        // Text longer than the target length is returned whole, not cut.
        assertEquals("12345", util.toAssignLen("12345", true, 4));
    }

    @Test
    public void padsWithSpacesOnTheGivenSideAndLeavesTextAtZero() {
        // Length counts characters, so two Chinese characters get two spaces to reach 4. The
        // boolean chooses the side, with true padding on the left.
        assertEquals("字幕  ", util.toAssignSpace("字幕", 4, false));
        assertEquals("  字幕", util.toAssignSpace("字幕", 4, true));
        assertEquals("字幕", util.toAssignSpace("字幕", 0, false));
    }

    @Test
    public void givesTheGroupsOfTheHostAnswerInOrder() {
        // The groups come back in pattern order, script name first and then the row number.
        assertEquals(Arrays.asList("act1.txt", "12"),
                util.findByPattern("{ROWNUM:act1.txt:12}", ConstantUtil.PACKAGE_PATTERN));
        // A reply that does not match gives an empty list rather than null.
        assertEquals(Collections.emptyList(), util.findByPattern("FALSE", ConstantUtil.PACKAGE_PATTERN));
    }
}
