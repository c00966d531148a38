package com.app.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.VideoView;

import com.app.pokktsdk.AppInstallBroadcastReceiver;
import com.app.pokktsdk.Constant;
import com.app.pokktsdk.PlayVideoCampaignActivity;
import com.app.pokktsdk.PokktManager;
import com.pokkt.layout.VideoLayout;
import com.pokkt.layout.WebLayout;

import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

/**
 * Runs the example host app under Robolectric against the stand-in ad server (stubs/AdServer.java). Robolectric
 * plays Android; what it leaves out, the methods here do: they start the activities that the SDK asks for, hand an
 * install broadcast to the SDK's receiver, end the video, and do the offer-wall page's part.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		AdServer server = startServer();
		try {
			ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
			answer(host, "video cached");
			System.out.println("Host: plays the video ad to its end");
			host.watchVideo();
			playToEnd(startRequested(PlayVideoCampaignActivity.class));
			answer(host, "video gratified");
			answer(host, "video closed");

			System.out.println("Host: asks whether the offer wall has campaigns");
			host.checkOffers();
			answer(host, "offer wall campaigns available");

			System.out.println("Host: opens the offer wall, taps its first offer and installs that app");
			host.openOfferWall();
			PokktManager wall = startRequested(PokktManager.class);
			pageLoaded(wall);
			List<String> links = links(wall);
			tap(wall, links.get(0));
			install("com.example.spaceracer");
			answer(host, "earned");
			System.out.println("Host: taps the second offer, then goes back");
			tap(wall, links.get(1));
			back(wall);
			answer(host, "offer wall closed");

			System.out.println("Host: collects the pending coins");
			host.collectPendingCoins();
			answer(host, "earned 20 pending coins");
		} finally {
			server.stop();
		}
	}

	/** starts the stand-in server and points the SDK's hosts at it; gives Robolectric's device its Android id */
	public static AdServer startServer() throws Exception {
		AdServer server = AdServer.start(0, Paths.get("stubs"));
		Settings.Secure.putString(application().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** runs the main looper until the condition holds */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** waits for the host's first answer that starts with the text */
	public static String answer(ExampleHostActivity host, String start) throws InterruptedException {
		await(start, () -> host.answers.stream().anyMatch(a -> a.startsWith(start)));
		return host.answers.stream().filter(a -> a.startsWith(start)).findFirst().get();
	}

	/** Android's part: builds the activity that the SDK started */
	public static <T extends Activity> T startRequested(Class<T> type) {
		for (Intent intent; (intent = shadowOf(application()).getNextStartedActivity()) != null;) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				return Robolectric.buildActivity(type, intent).setup().get();
			}
		}
		throw new AssertionError(type.getSimpleName() + " was not started");
	}

	/** the device's part: the video plays to its end */
	public static void playToEnd(PlayVideoCampaignActivity player) {
		shadowOf((VideoView) player.findViewById(VideoLayout.VIDEO_VIEW_ID)).getOnCompletionListener().onCompletion(null);
	}

	/** the page's part: the offer wall's page hands its campaign list to AndroidFunction */
	public static void pageLoaded(PokktManager wall) throws Exception {
		WebView web = wall.findViewById(WebLayout.WEB_VIEW_ID);
		Matcher list = Pattern.compile("getCampaignList\\(JSON.stringify\\((.*)\\)\\);").matcher(Constant.reqGet(shadowOf(web).getLastLoadedUrl()));
		list.find();
		Object bridge = shadowOf(web).getJavascriptInterface("AndroidFunction");
		Method method = bridge.getClass().getMethod("getCampaignList", String.class);
		method.setAccessible(true);
		method.invoke(bridge, list.group(1));
		await("the campaign list", () -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
	}

	/** the links of the campaigns that the SDK handed back to the page */
	public static List<String> links(PokktManager wall) throws Exception {
		String url = shadowOf((WebView) wall.findViewById(WebLayout.WEB_VIEW_ID)).getLastLoadedUrl();
		JSONArray campaigns = new JSONObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'))).getJSONArray("campaigns");
		List<String> links = new ArrayList<String>();
		for (int i = 0; i < campaigns.length(); i++) {
			links.add(campaigns.getJSONObject(i).getString("link"));
		}
		return links;
	}

	/** the page's part: a tap on a link; true when the WebView is to load it itself */
	public static boolean tap(PokktManager wall, String link) {
		WebView web = wall.findViewById(WebLayout.WEB_VIEW_ID);
		return !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
	}

	public static void back(Activity activity) {
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Android's part: the app is installed, and the SDK's receiver hears it */
	public static void install(String packageName) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = packageName;
		shadowOf(application().getPackageManager()).installPackage(app);
		new AppInstallBroadcastReceiver().onReceive(application(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
	}

	public static Application application() {
		return RuntimeEnvironment.getApplication();
	}
}
