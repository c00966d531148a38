/*
 * Robolectric tests that drive the offer wall end to end through the example host activity, with
 * SdkHost's server recording the requests. They cover the wall's URL and profile, the page's
 * campaign links without installed apps, storing an offer when its link is tapped, earning coins
 * once per install, collecting pending coins, the campaign check and closing the wall. Each test
 * reads its results from host.answers, the server's request log and tbl_transaction.
 */
package com.app.pokktsdk;

import static com.app.example.ExampleRun.answer;
import static com.app.example.ExampleRun.application;
import static com.app.example.ExampleRun.await;
import static com.app.example.ExampleRun.back;
import static com.app.example.ExampleRun.install;
import static com.app.example.ExampleRun.links;
import static com.app.example.ExampleRun.pageLoaded;
import static com.app.example.ExampleRun.startRequested;
import static com.app.example.ExampleRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.webkit.WebView;

import com.app.example.ExampleHostActivity;
import com.app.util.DataBase;
import com.app.util.Settings;
import com.pokkt.layout.WebLayout;

import java.time.Duration;
import java.util.List;

import org.junit.Test;

public class OfferWallTest extends SdkHost {

	@Test
	public void theWallOpensOnTheUserInfoUrlWithTheRequestAndProfile() throws Exception {
		ExampleHostActivity host = host();
		host.openOfferWall();
		PokktManager wall = startRequested(PokktManager.class);

		// The web view is found by WebLayout's id, and its last loaded URL is the one the wall
		// opened.
		String url = shadowOf((WebView) wall.findViewById(WebLayout.WEB_VIEW_ID)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://www.rewards.example/mobile/userInfo?uid=player-1&appid=demo-app&"));
		// The URL must carry both the device id and the host's own user id.
		assertTrue(url, url.contains("&device_id=a1b2c3d4e5f60789&") && url.contains("&opt_userid=host-user-42"));
		// pub_meta carries the profile as JSON, not escaped in the URL, with pubs as an array.
		assertTrue(url, url.contains("&pub_meta={\"name\":\"Asha\",\"age\":\"27\",") && url.contains("\"pubs\":[\"games\",\"puzzles\"]"));
	}

	@Test
	public void registrationSendsTheProfileTheHostSet() throws Exception {
		ExampleHostActivity host = host();
		answer(host, "video cached");
		// Clearing the stored access key makes cacheVideoCampaign register again, and that
		// registration is the request awaited below.
		Settings.getInstance(application()).setAccess_Key("");

		host.pokkt.cacheVideoCampaign(host);

		await("the new registration", () -> server.requests.stream()
				.anyMatch(r -> r.contains("register") && r.contains("&name=Asha&age=27&") && r.contains("&opt_userid=host-user-42")));
	}

	@Test
	public void thePagesCampaignListComesBackWithoutInstalledApps() throws Exception {
		ExampleHostActivity host = host();
		// This app is installed before the wall opens, so the page must leave its campaign out of
		// the links.
		install("com.example.puzzlebox");
		host.openOfferWall();
		PokktManager wall = startRequested(PokktManager.class);

		pageLoaded(wall);

		List<String> links = links(wall);
		assertEquals(2, links.size());
		assertTrue(links.get(0).contains("/com.example.spaceracer/appinstall") && links.get(1).endsWith("/selfredirect"));
	}

	@Test
	public void anAppInstallLinkStoresTheOfferOpensTheStoreAndTheInstallEarnsOnce() throws Exception {
		ExampleHostActivity host = host();
		host.openOfferWall();
		PokktManager wall = startRequested(PokktManager.class);
		pageLoaded(wall);
		String link = links(wall).get(0);

		// A direct store link opens the store but stores no transaction.
		assertFalse(tap(wall, "market://details?id=com.example.puzzlebox"));
		assertEquals("market://details?id=com.example.puzzlebox", shadowOf(application()).getNextStartedActivity().getDataString());
		assertEquals(0, storedTransactions());

		// The campaign's appinstall link stores one transaction and opens the store on its
		// package.
		tap(wall, link);

		assertEquals("market://details?id=com.example.spaceracer", shadowOf(application()).getNextStartedActivity().getDataString());
		assertEquals(1, storedTransactions());
		// The install brings the earned answer of 50 coins, and the stored row is then removed.
		install("com.example.spaceracer");
		assertEquals("earned 50 coins", answer(host, "earned"));
		await("the stored offer's removal", () -> storedTransactions() == 0);
		// A second install of the same package must not earn again: the test expects one earned
		// answer and one checkTransaction request in all.
		install("com.example.spaceracer");
		// Runs the pending main-thread work, so a second earning would be reported before the
		// answers are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, host.answers.stream().filter(a -> a.startsWith("earned")).count());
		assertEquals(1, requests("www.sdkvendor.example/mobile/checkTransaction"));
	}

	@Test
	public void pendingCoinsEarnEachStoredTransactionOrSayThereIsNone() throws Exception {
		ExampleHostActivity host = host();
		host.collectPendingCoins();
		// With no stored transactions, the request fails with this message.
		assertEquals("coins request failed: No pending coins available", answer(host, "coins request failed"));

		host.openOfferWall();
		PokktManager wall = startRequested(PokktManager.class);
		pageLoaded(wall);
		List<String> links = links(wall);
		// Taps the web-redirect and self-redirect links, and each tap stores a transaction.
		tap(wall, links.get(1));
		assertTrue(tap(wall, links.get(2)));
		String port = System.getProperty("http.proxyPort");
		// Setting the proxy to port 1 makes every check fail to connect. The test waits until the
		// manager's database is null and then restores the proxy.
		System.setProperty("http.proxyPort", "1");
		host.collectPendingCoins();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		await("the end of the checks that found no server", () -> host.pokkt.database == null);
		System.setProperty("http.proxyPort", port);
		// With the server reachable again, the rows kept through the failed pass are still stored
		// and each one earns its coins.
		host.collectPendingCoins();

		// Index 6 of the link split on slashes is the transaction id, and each answer must name
		// it.
		String webRedirectId = links.get(1).split("/")[6];
		String selfRedirectId = links.get(2).split("/")[6];
		assertEquals("earned 20 pending coins of transaction " + webRedirectId, answer(host, "earned 20"));
		assertEquals("earned 10 pending coins of transaction " + selfRedirectId, answer(host, "earned 10"));
		await("the stored offers' removal", () -> storedTransactions() == 0);
	}

	@Test
	public void campaignCheckAnswersWhetherAnyOffersAppIsNotInstalled() throws Exception {
		ExampleHostActivity host = host();
		host.checkOffers();
		// None of the offered apps is installed, so campaigns are available.
		assertEquals("offer wall campaigns available: true", answer(host, "offer wall campaigns"));

		host.answers.clear();
		install("com.example.spaceracer");
		// Once all three offered apps are installed, the answer turns false.
		install("com.example.puzzlebox");
		install("com.example.newsdaily");
		host.checkOffers();
		assertEquals("offer wall campaigns available: false", answer(host, "offer wall campaigns"));

		host.answers.clear();
		// With no access key and an empty Android id, the check also answers false.
		Settings.getInstance(application()).setAccess_Key("");
		Secure.putString(application().getContentResolver(), Secure.ANDROID_ID, "");
		host.checkOffers();
		assertEquals("offer wall campaigns available: false", answer(host, "offer wall campaigns"));
	}

	@Test
	public void backClosesTheWallAndTellsTheListenerAlsoOneTheManifestNames() throws Exception {
		ExampleHostActivity host = host();
		host.openOfferWall();
		PokktManager wall = startRequested(PokktManager.class);
		back(wall);
		assertEquals("offer wall closed", answer(host, "offer wall closed"));
		assertTrue(wall.isFinishing());

		PackageInfo manifest = hostManifest();
		// Names the listener class in the manifest meta-data, and that listener must also hear of
		// the close.
		manifest.applicationInfo.metaData.putString(PokktManager.IMPL_CLASS, ManifestListener.class.getName());
		host.openOfferWall();
		back(startRequested(PokktManager.class));
		assertEquals(1, ManifestListener.closed);
	}

	/**
	 * closed is static, so the test can read the count without holding the instance that receives
	 * the callback.
	 */
	public static class ManifestListener implements OfferWallEventListener {
		static int closed;

		@Override
		public void onOfferWallClosed(Activity activity) {
			closed++;
		}

		@Override
		public void onOfferWallCampaignCheck(Context context, boolean campaignAvailable) {
		}
	}

	/**
	 * Counts every row of tbl_transaction through the SDK's own DataBase, opening and closing it
	 * around the query; fetchAllAlerts ignores the int it is given.
	 */
	private int storedTransactions() {
		DataBase db = new DataBase(application()).open();
		Cursor rows = db.fetchAllAlerts("tbl_transaction", 0);
		int count = rows.getCount();
		rows.close();
		db.close();
		return count;
	}
}
