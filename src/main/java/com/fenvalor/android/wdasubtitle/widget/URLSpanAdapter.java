/*
 * Plain URLSpan subclass that only forwards the url to its parent.
 */
package com.fenvalor.android.wdasubtitle.widget;

import android.text.style.URLSpan;

/**
 * 文字链接
 */
public class URLSpanAdapter extends URLSpan {

	public URLSpanAdapter(String url) {
		super(url);
	}
}
