/*
 * Robolectric tests of ImageParser and TextParser. The tests pack pixels into bits, cut byte lists
 * into BUF_WRITE blocks and draw text rows into PNG files. Each drawn file is decoded back and
 * scanned with lit, which counts non-black pixels over a range of columns.
 */
package com.fenvalor.android.wdasubtitle.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ImageParser parser = new ImageParser();

    @Test
    public void packsEightPixelsAByteFirstPixelHighestBlackAndClearOff() throws Exception {
        // 10 x 1: lit, black, clear, black, black, black, black, lit | lit, lit, and 6 padding bits
        Bitmap bitmap = Bitmap.createBitmap(10, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(2, 0, Color.TRANSPARENT);
        bitmap.setPixel(7, 0, Color.GREEN);
        bitmap.setPixel(8, 0, Color.RED);
        bitmap.setPixel(9, 0, Color.WHITE);
        File png = folder.newFile("row.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Red, green and white count as on, while black and transparent count as off. Pixels 0 to
        // 7 give bits 1,0,0,0,0,0,0,1, which is 0x81. Pixels 8 and 9 plus six zero padding bits
        // give 11000000, which is 0xC0.
        assertEquals(Arrays.asList((byte) 0x81, (byte) 0xC0), parser.pixels2byte(png.getPath()));
        // A blank area of 100 by 20 is 2000 pixels at eight per byte, which is 250 bytes.
        assertEquals(250, parser.pixels2byteClear(100, 20).size());
    }

    @Test
    public void cutsIntoPaddedBlocksWithOffsetHeadersAndEachFourBytesReversed() {
        List<Byte> data = new ArrayList<>();
        for (int i = 0; i < 2500; i++) {
            // The cast wraps every 256, so data byte k holds k mod 256 as a signed byte.
            data.add((byte) i);
        }
        List<byte[]> blocks = parser.hexString2dataBlock(data);
        // 2500 bytes in 1024-byte blocks gives 1024, 1024 and 452 bytes of data, so 3 blocks.
        assertEquals(3, blocks.size());
        String[] offsets = {"000000", "000400", "000800"};
        for (int i = 0; i < 3; i++) {
            byte[] block = blocks.get(i);
            // The header is 21 ASCII characters: "BUF_WRITE " (10), a six-digit hex offset (6) and
            // " 400 " (5). The offsets step by 0x400, which is 1024.
            assertEquals("BUF_WRITE " + offsets[i] + " 400 ", new String(block, 0, 21, StandardCharsets.US_ASCII));
            // Every block, even the last, is expected to carry a full 1024 data bytes after the
            // header.
            assertEquals(21 + 1024, block.length);
        }
        byte[] first = blocks.get(0);
        // Data bytes 0 to 3 are stored as 3,2,1,0, so index 21 holds 3 and index 24 holds 0. The
        // next group, 4 to 7, starts with 7 at index 25.
        assertEquals(3, first[21]);
        assertEquals(0, first[24]);
        assertEquals(7, first[25]);
        // bytes 2496 to 2499 end the data at 448 to 451 of block 2, reversed; zeros follow
        byte[] last = blocks.get(2);
        // Block 2 starts at data byte 2048, and 2496 minus 2048 is 448.
        assertEquals((byte) 2499, last[21 + 448]);
        assertEquals((byte) 2496, last[21 + 451]);
        assertEquals(0, last[21 + 452]);
        assertEquals(0, last[21 + 1023]);
        // Empty input is expected to give no blocks at all, not one block of zeros.
        assertTrue(parser.hexString2dataBlock(new ArrayList<>()).isEmpty());
    }

    @Test
    public void drawsRowsWidenedToAMultipleOf32AndSqueezesLongText() throws Exception {
        TextParser text = new TextParser();
        File across = folder.newFile("across.png");
        // A 40-column row is expected to be widened to 64, the next multiple of 32. The drawing
        // stays in columns 0 to 39 and leaves columns 40 to 63 blank.
        text.str2ImageHorizontal(new String[]{"字幕", "第二行"}, across.getPath(), 40, 16, false, null);
        Bitmap drawn = BitmapFactory.decodeFile(across.getPath());
        assertEquals(64, drawn.getWidth());
        assertEquals(16, drawn.getHeight());
        assertTrue(lit(drawn, 0, 40) > 0);
        assertEquals(0, lit(drawn, 40, 64));

        File longLine = folder.newFile("long.png");
        // With the flag set, a line too long for 64 columns is still expected to give an image
        // exactly 64 wide.
        text.str2ImageHorizontal(new String[]{"一行放不下的很长很长的字幕"}, longLine.getPath(), 64, 16, true, null);
        assertEquals(64, BitmapFactory.decodeFile(longLine.getPath()).getWidth());

        File upright = folder.newFile("upright.png");
        text.str2ImageVertical(new String[]{"竖排"}, upright.getPath(), 16, 64, false, null);
        Bitmap vertical = BitmapFactory.decodeFile(upright.getPath());
        assertEquals(64, vertical.getWidth());
        assertTrue(lit(vertical, 0, 64) > 0);
    }

    private static int lit(Bitmap bitmap, int fromX, int toX) {
        int lit = 0;
        for (int x = fromX; x < toX; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // The mask drops the alpha byte, so any pixel with a non-zero colour counts,
                // whatever its alpha.
                if ((bitmap.getPixel(x, y) & 0xFFFFFF) != 0) {
                    lit++;
                }
            }
        }
        return lit;
    }
}
