/*
 * Plays a cached video ad full screen and reports its lifecycle to the manager. onCreate finds the
 * file from the VideoCampaign extra or falls back to any cached video. It then wires the
 * completion listener, shows the banner and skip button when due, starts playback and reports the
 * display. At the video's end, completion is reported and the status is posted unless the play is
 * already gratified or not incentivised. Skip, back and the end all leave through close(), which
 * reports the close.
 */
package com.app.pokktsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import com.app.pokktsdk.model.VideoCampaign;
import com.app.util.Settings;
import com.app.util.VideoPrefs;
import com.pokkt.layout.VideoLayout;

/** Plays the cached video ad full screen, with its skip button and banner, and reports its end. */
public class PlayVideoCampaignActivity extends Activity {

	static final String VIDEO_STATUS_URL = "http://vdo.sdkvendor.example/index.php/api/videoStatus/campaign";

	VideoView videoView;
	/**
	 * Runs the delayed task that enables skipping; close() removes its callbacks.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new VideoLayout(this).createLayout());
		VideoCampaign campaign = (VideoCampaign) getIntent().getSerializableExtra("VideoCampaign");
		String url = campaign == null ? "" : campaign.getCampaign_form_url();
		String adId = campaign == null ? "" : campaign.getAdid();
		String videoFolder = Constant.getVideoFolderName(this, PokktManager.applicationId);
		// With create false, a path comes back only when the file exists. For example, url
		// .../ad.mp4 with adId 7 looks for 7_ad.mp4 in the video folder.
		String videoPath = Constant.getFileName(this, url, adId, videoFolder, false);
		if (!Constant.hasValue(videoPath)) {
			// An empty url takes the first file in File.list() order, which is unspecified, or ""
			// when the folder is empty or missing.
			videoPath = Constant.getFileName(this, "", "", videoFolder, false);
		}

		videoView = (VideoView) findViewById(VideoLayout.VIDEO_VIEW_ID);
		videoView.setVideoPath(videoPath);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				onVideoEnd();
			}
		});
		// The banner uses the same adId naming, but in the image folder; showBanner does nothing
		// when no file is cached.
		if (campaign != null && Constant.hasValue(campaign.getBanner_src())) {
			showBanner(Constant.getFileName(this, campaign.getBanner_src(), adId, Constant.getImageFolderName(this, PokktManager.applicationId), false));
		}
		if (PokktManager.getSkipVideo()) {
			showSkipButton();
		}
		videoView.start();
		// PokktManager.pokktManager must already be set, because onCreate and every close path
		// call into it.
		PokktManager.pokktManager.onVideoDisplayed();
	}

	private void showBanner(String bannerPath) {
		if (!Constant.hasValue(bannerPath)) {
			return;
		}
		ImageView banner = (ImageView) findViewById(VideoLayout.BANNER_ID);
		banner.setImageBitmap(BitmapFactory.decodeFile(bannerPath));
		banner.setVisibility(View.VISIBLE);
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click target is read from VideoPrefs at click time, not from the campaign
				// extra.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(VideoPrefs.getInstance(PlayVideoCampaignActivity.this).getBanner_Click_Url())));
			}
		});
	}

	private void showSkipButton() {
		final Button skipButton = (Button) findViewById(VideoLayout.SKIP_BUTTON_ID);
		// For example, a stored value of 5 enables the button after 5000 ms; a negative value uses
		// the SDK default instead.
		int skipSeconds = VideoPrefs.getInstance(this).getSkip();
		if (skipSeconds < 0) {
			skipSeconds = PokktManager.getDefaultSkipTime();
		}
		skipButton.setVisibility(View.VISIBLE);
		// The button shows at once but stays disabled until the delay ends, so it cannot be
		// pressed early.
		skipButton.setEnabled(false);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PokktManager.pokktManager.onVideoSkipped();
				close(false);
			}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				skipButton.setEnabled(true);
			}
		}, skipSeconds * 1000L);
	}

	void onVideoEnd() {
		PokktManager.pokktManager.onVideoCompletion();
		VideoPrefs videoPrefs = VideoPrefs.getInstance(this);
		// The status is posted only for incentivised plays (true when the extra is absent) and
		// only while VideoPrefs is not yet gratified. SuccessfulCompletionTask sets that flag on
		// success, so a repeated end does not report twice.
		if (getIntent().getBooleanExtra("isIncentivised", true) && !videoPrefs.isGratified()) {
			Settings setting = Settings.getInstance(this);
			// Campaign values come from VideoPrefs, the app id from the manager, the key from
			// Settings, and the device and request values from intent extras.
			String params = "offer_id=" + videoPrefs.getOffer_Id() + "&campaign_id=" + videoPrefs.getCampaign_Id()
					+ "&adid=" + videoPrefs.getAd_Id() + "&track_id=" + videoPrefs.getTrack_Id()
					+ "&appid=" + PokktManager.applicationId + "&key=" + setting.getAccess_Key()
					+ "&androidID=" + getIntent().getStringExtra("androidID") + "&app_bundle_name=" + getIntent().getStringExtra("pkgname")
					+ "&timestamp=" + getIntent().getStringExtra("timestamp") + "&token=" + getIntent().getStringExtra("token");
			// The application context is used because the activity finishes just below while the
			// task keeps running.
			new SuccessfulCompletionTask(getApplicationContext(), setting).execute(VIDEO_STATUS_URL, params);
		}
		// Closing does not wait for the server; gratification reaches the manager later, from the
		// task.
		close(false);
	}

	private void close(boolean backPressed) {
		// Pending callbacks are cleared first, so the skip timer cannot enable a button on a
		// finished activity.
		handler.removeCallbacksAndMessages(null);
		videoView.stopPlayback();
		finish();
		// The listener hears the close after finish(); backPressed is true only on the back-key
		// path.
		PokktManager.pokktManager.onVideoClosed(backPressed);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key closes the ad and consumes the key; every other key goes to Activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close(true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
