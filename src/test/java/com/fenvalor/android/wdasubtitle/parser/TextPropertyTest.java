/*
 * Plain JUnit tests of how TextProperty breaks a reader's text into lines of at most width
 * characters. The helper lines keeps only the first getHeigt entries of getContext, which are the
 * lines counted.
 */
package com.fenvalor.android.wdasubtitle.parser;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class TextPropertyTest {

    private static String[] lines(TextProperty text) {
        return Arrays.copyOf(text.getContext(), text.getHeigt());
    }

    private static TextProperty split(int width, String text) throws Exception {
        return new TextProperty(width, new InputStreamReader(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
    }

    @Test
    public void splitsLinesWiderThanTheWidth() throws Exception {
        // The 25 letters at width 10 break into 10, 10 and 5 characters, and "short" adds a fourth
        // line.
        TextProperty text = split(10, "abcdefghijklmnopqrstuvwxy\nshort");

        assertEquals(4, text.getHeigt());
        assertArrayEquals(new String[] {"abcdefghij", "klmnopqrst", "uvwxy", "short"}, lines(text));
    }

    @Test
    public void aLineOfExactlyTwiceTheWidthGivesTwoLinesAndNoEmptyOne() throws Exception {
        // Twenty characters split exactly in two, and no empty third line may follow.
        TextProperty text = split(10, "abcdefghijklmnopqrst");

        assertArrayEquals(new String[] {"abcdefghij", "klmnopqrst"}, lines(text));
    }
}
