/*
 * Builds the video screen's view tree in code, with no XML: a black vertical LinearLayout with the
 * video frame above the banner. The fixed ids let code find each child with findViewById once the
 * view is shown. The skip button and the banner start GONE, so a caller must make them visible.
 */
package com.pokkt.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

/** The video ad's full-screen view, built in code: the video (id 19) with its skip button (id 20), the banner (id 21) under it. */
public class VideoLayout {

	public static final int VIDEO_VIEW_ID = 19;
	public static final int SKIP_BUTTON_ID = 20;
	public static final int BANNER_ID = 21;

	private final Context context;

	public VideoLayout(Context context) {
		this.context = context;
	}

	public View createLayout() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.BLACK);

		FrameLayout videoFrame = new FrameLayout(context);
		VideoView videoView = new VideoView(context);
		videoView.setId(VIDEO_VIEW_ID);
		// The video fills the frame. The skip button is added after it, so it draws on top of the
		// video in the top-right corner.
		videoFrame.addView(videoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		Button skip = new Button(context);
		skip.setId(SKIP_BUTTON_ID);
		skip.setText("Skip");
		skip.setVisibility(View.GONE);
		videoFrame.addView(skip, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		// A height of 0 with weight 1 gives the frame all the height the banner leaves. While the
		// banner is GONE, the video takes the whole screen.
		layout.addView(videoFrame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		ImageView banner = new ImageView(context);
		banner.setId(BANNER_ID);
		// adjustViewBounds keeps the image's aspect ratio when it is scaled to full width, so the
		// banner's height follows the image.
		banner.setAdjustViewBounds(true);
		banner.setVisibility(View.GONE);
		layout.addView(banner, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return layout;
	}
}
