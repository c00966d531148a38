/*
 * Builds the offer wall's screen in code: a horizontal progress bar across the top with a web view
 * under it. findViewById finds both by these ids once the view is shown.
 */
package com.pokkt.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/** The offer wall's view, built in code: a progress bar (id 18) over the web view (id 17). */
public class WebLayout {

	public static final int WEB_VIEW_ID = 17;
	public static final int PROGRESS_BAR_ID = 18;

	private final Context context;

	public WebLayout(Context context) {
		this.context = context;
	}

	public View createLayout() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		// The third argument picks the horizontal bar style; without it the default style is a
		// spinner.
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progress.setId(PROGRESS_BAR_ID);
		layout.addView(progress, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		WebView webView = new WebView(context);
		webView.setId(WEB_VIEW_ID);
		// A height of 0 with weight 1 gives the web view all the height below the bar.
		layout.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		return layout;
	}
}
