/*
 * Collects text as an array of lines. The reader constructor reads every line and splits any line
 * longer than width into chunks of at most width characters. The string constructor stores the
 * whole string as one line. The same fixed array of 1024 slots holds the lines, and heigt counts
 * how many slots are filled.
 */
package com.fenvalor.android.wdasubtitle.parser;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class TextProperty {//获取文本框内容

    /**
     * Fixed capacity: more than 1024 pieces throws ArrayIndexOutOfBoundsException, and slots past
     * heigt stay null.
     */
    private String[] context = new String[1024];

    private int heigt;

    public TextProperty(int width, InputStreamReader in) throws Exception {

        String s = "";
        int i = 0;

        BufferedReader br = new BufferedReader(in);

        while ((s = br.readLine()) != null) {
            //超出每行字数时拆分为多行
            if (s.length() > width) {
                int k = 0;
                while (true) {

                    // With width 4, "abcdefghij" gives "abcd", "efgh" and "ij", and a length of
                    // exactly 8 gives two chunks and no empty one.
                    if (k + width < s.length()) {

                        context[i++] = s.substring(k, k + width);
                        k = k + width;
                    } else {
                        context[i++] = s.substring(k, s.length());
                        break;
                    }

                }
            } else {
                context[i++] = s;
            }
        }
        // The slot count becomes the line count, so callers should read only the first getHeigt()
        // entries of getContext().
        heigt = i;
        // Both the given reader and its wrapper are closed here, so the caller's stream cannot be
        // reused afterwards.
        in.close();
        br.close();
    }

    //整个字符串作为一行
    public TextProperty(String str) throws Exception {
        int i = 0;

        context[i++] = str;

        heigt = i;
    }

    public int getHeigt() {
        return heigt;
    }

    public String[] getContext() {
        return context;
    }
}
