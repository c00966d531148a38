/*
 * Sets up the SDK the way a host app would and records every callback it gets. onCreate builds a
 * config map with the application id, key and user id, turns debug on, gets the manager, passes
 * profile values, then registers this activity as all eight listeners. The four public methods
 * each start one SDK request. The listener methods report back through answer(), which appends a
 * line to answers and prints it.
 */
package com.app.example;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.app.pokktsdk.CoinResponseListener;
import com.app.pokktsdk.DownloadCompleteListener;
import com.app.pokktsdk.OfferWallEventListener;
import com.app.pokktsdk.PokktManager;
import com.app.pokktsdk.VideoClosedListener;
import com.app.pokktsdk.VideoCompletedListener;
import com.app.pokktsdk.VideoDisplayedListener;
import com.app.pokktsdk.VideoGratifiedListener;
import com.app.pokktsdk.VideoSkippedListener;
import com.app.pokktsdk.model.VideoResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** An example host app: it sets the SDK up as an app would, and prints each answer that the SDK gives it. */
public class ExampleHostActivity extends Activity implements DownloadCompleteListener, VideoDisplayedListener,
		VideoSkippedListener, VideoCompletedListener, VideoClosedListener, VideoGratifiedListener, CoinResponseListener,
		OfferWallEventListener {

	/**
	 * A CopyOnWriteArrayList, so a reader on another thread can stream it while callbacks keep
	 * adding, without a ConcurrentModificationException.
	 */
	public final List<String> answers = new CopyOnWriteArrayList<String>();
	/**
	 * Set only in onCreate; the four button methods dereference it, so they must not run before
	 * onCreate.
	 */
	public PokktManager pokkt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<String, Object> config = new HashMap<String, Object>();
		config.put(PokktManager.APPLICATION_ID, "demo-app");
		config.put(PokktManager.SECURITY_KEY, "demo-secret");
		config.put(PokktManager.USER_ID, "player-1");
		PokktManager.setDebug(true);
		// The activity itself is the context, and the returned manager is kept for every later
		// call.
		pokkt = PokktManager.getInstance(this, config);
		pokkt.setName("Asha");
		pokkt.setAge("27");
		pokkt.setPubs(new String[] { "games", "puzzles" });
		pokkt.setThirdPartyUserId("host-user-42");
		// This activity is registered for every listener type, so each SDK event reaches answer();
		// a type left unregistered here would add nothing to answers.
		pokkt.setDownloadCompletionlListener(this);
		pokkt.setVideoDisplayedListener(this);
		pokkt.setVideoSkippedListener(this);
		pokkt.setVideoCompletedListener(this);
		pokkt.setVideoClosedListener(this);
		pokkt.setVideoGratifiedListener(this);
		pokkt.setCoinResponseListener(this);
		pokkt.setOfferWallEventListener(this);
	}

	/** the buttons of the host's screen */
	public void watchVideo() {
		// The boolean and screen name go straight to the SDK; the ad's own activity then reports
		// back through the video listeners below.
		pokkt.playVideoCampaign(true, "ExampleScreen");
	}

	public void openOfferWall() {
		pokkt.getCoins(this, false);
	}

	public void checkOffers() {
		pokkt.checkCampaignAvailable(this);
	}

	public void collectPendingCoins() {
		pokkt.getPendingCoins(this);
	}

	/**
	 * Every listener method passes through here; the line is stored before it is printed, so a
	 * waiting reader can see it as soon as possible.
	 */
	private void answer(String text) {
		answers.add(text);
		System.out.println("SDK answered: " + text);
	}

	@Override public void onDownloadCompletion(int vc) { answer("video cached, worth " + vc + " coins"); }
	@Override public void onDownloadFailed(String message) { answer("video caching failed: " + message); }
	@Override public void onVideoDisplayed() { answer("video displayed"); }
	@Override public void onVideoSkipped() { answer("video skipped"); }
	@Override public void onVideoCompleted() { answer("video completed"); }
	@Override public void onVideoClosed(boolean backPressed) { answer("video closed, back pressed: " + backPressed); }
	/**
	 * When the response comes from SuccessfulCompletionTask, getCoins is the server's
	 * others.coins, or 0 when that object is missing.
	 */
	@Override public void onVideoGratified(VideoResponse response) { answer("video gratified with " + response.getCoins() + " coins"); }
	@Override public void earnedCoins(int coins) { answer("earned " + coins + " coins"); }
	/**
	 * The two-argument form carries a transaction id, which tells pending-coin answers apart from
	 * the coins of a fresh install.
	 */
	@Override public void earnedCoins(int coins, String transactionId) { answer("earned " + coins + " pending coins of transaction " + transactionId); }
	@Override public void requestFailed(String message) { answer("coins request failed: " + message); }
	@Override public void onOfferWallClosed(Activity activity) { answer("offer wall closed"); }
	@Override public void onOfferWallCampaignCheck(Context context, boolean available) { answer("offer wall campaigns available: " + available); }
}
