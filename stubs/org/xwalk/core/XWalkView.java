// Stand-in for Crosswalk's XWalkView renderer: the platform WebView with XWalkView's load call.
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class XWalkView extends WebView {

	public XWalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * Loads the url, or the given content with the url as its base when content is not null.
	 */
	public void load(String url, String content) {
		if (content == null) {
			loadUrl(url);
		} else {
			loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
		}
	}
}
