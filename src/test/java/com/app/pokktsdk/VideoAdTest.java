package com.app.pokktsdk;

import static com.app.example.ExampleRun.answer;
import static com.app.example.ExampleRun.application;
import static com.app.example.ExampleRun.await;
import static com.app.example.ExampleRun.back;
import static com.app.example.ExampleRun.playToEnd;
import static com.app.example.ExampleRun.startRequested;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings.Secure;
import android.view.View;

import com.app.example.ExampleHostActivity;
import com.app.util.Settings;
import com.app.util.VideoPrefs;
import com.pokkt.layout.VideoLayout;

import java.time.Duration;

import org.junit.Test;

public class VideoAdTest extends SdkHost {

	@Test
	public void cachingEndsInDownloadCompletionWithTheCampaignsVc() throws Exception {
		ExampleHostActivity host = host();

		assertEquals("video cached, worth 25 coins", answer(host, "video cached"));
		assertTrue(host.pokkt.isVideoAvailable());
		assertEquals(25, host.pokkt.getVideoVc());
		assertEquals(1, requests("vdo.sdkvendor.example/media/placeholder.mp4"));
	}

	@Test
	public void playingEndsGratifiedWithTheCoinsThenClosedAndRecaches() throws Exception {
		ExampleHostActivity host = host();
		await("the video and its banner", () -> host.answers.stream().filter(a -> a.startsWith("video cached")).count() == 2);
		host.watchVideo();
		PlayVideoCampaignActivity player = startRequested(PlayVideoCampaignActivity.class);
		assertEquals("video displayed", answer(host, "video displayed"));
		View banner = player.findViewById(VideoLayout.BANNER_ID);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		assertEquals("http://www.sdkvendor.example/click/501", shadowOf(application()).getNextStartedActivity().getDataString());

		playToEnd(player);

		answer(host, "video completed");
		assertEquals("video closed, back pressed: false", answer(host, "video closed"));
		assertEquals("video gratified with 25 coins", answer(host, "video gratified"));
		assertTrue(player.isFinishing());
		await("the new video list", () -> requests("vdo.sdkvendor.example/index.php/api/getVideoList") == 2);
	}

	@Test
	public void aKeyOrRegistrationTheServerRefusesEndsInDownloadFailedWithItsMessage() throws Exception {
		Settings.getInstance(application()).setAccess_Key("forged-key");

		ExampleHostActivity host = host();

		assertEquals("video caching failed: Invalid access key for this app", answer(host, "video caching"));
		assertFalse(host.pokkt.isVideoAvailable());

		host.answers.clear();
		Settings.getInstance(application()).setAccess_Key("");
		Secure.putString(application().getContentResolver(), Secure.ANDROID_ID, "");
		host.pokkt.cacheVideoCampaign(host);
		assertEquals("video caching failed: appid and device_id are required", answer(host, "video caching"));
	}

	@Test
	public void aCompletionTheServerMissedStaysPendingAndTheNextCachingSendsIt() throws Exception {
		ExampleHostActivity host = host();
		answer(host, "video cached");
		host.watchVideo();
		PlayVideoCampaignActivity player = startRequested(PlayVideoCampaignActivity.class);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");

		playToEnd(player);

		Settings settings = Settings.getInstance(application());
		await("the pending completion", () -> settings.getPending_Success_Param().contains("offer_id=501"));
		answer(host, "video caching failed");
		System.setProperty("http.proxyPort", port);
		host.pokkt.cacheVideoCampaign(host);
		assertEquals("video gratified with 25 coins", answer(host, "video gratified"));
		assertEquals("", settings.getPending_Success_Param());
	}

	@Test
	public void skipIsUsableAfterTheSkipSecondsAndOnlyWhileSkipVideoHolds() throws Exception {
		ExampleHostActivity host = host();
		answer(host, "video cached");
		host.watchVideo();
		View skip = startRequested(PlayVideoCampaignActivity.class).findViewById(VideoLayout.SKIP_BUTTON_ID);
		assertEquals(View.VISIBLE, skip.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(skip.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(skip.isEnabled());
		skip.performClick();
		answer(host, "video skipped");
		assertEquals("video closed, back pressed: false", answer(host, "video closed"));
		assertFalse(host.answers.contains("video completed"));

		host.answers.clear();
		answer(host, "video cached");
		VideoPrefs.getInstance(application()).setSkip(-1);
		host.pokkt.setDefaultSkipTime(2);
		host.watchVideo();
		skip = startRequested(PlayVideoCampaignActivity.class).findViewById(VideoLayout.SKIP_BUTTON_ID);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(skip.isEnabled());

		host.pokkt.setSkipVideo(false);
		host.watchVideo();
		PlayVideoCampaignActivity player = startRequested(PlayVideoCampaignActivity.class);
		assertEquals(View.GONE, player.findViewById(VideoLayout.SKIP_BUTTON_ID).getVisibility());
		back(player);
		answer(host, "video closed, back pressed: true");
	}
}
