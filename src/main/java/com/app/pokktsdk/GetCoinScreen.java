/*
 * Shows the reward offer wall as a WebView inside PokktManager's activity, loads the campaign page
 * with the manager's request string, and steers the page's navigation. The page hands its campaign
 * list to a JavaScript bridge, which drops campaigns whose package is already installed and pushes
 * the filtered list back into the page. Offer links are recognised by keywords in the URL.
 * loadPage parses points, transaction id and package into Settings, opens the store or a browser,
 * and records an entry through DbManager. On ICS and later this interception happens in
 * shouldOverrideUrlLoading, below it in onPageStarted.
 */
package com.app.pokktsdk;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.util.Comman;
import com.app.util.DbManager;
import com.app.util.Logger;
import com.app.util.Settings;
import com.pokkt.layout.WebLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetCoinScreen {
	/**
	 * Registered as "AndroidFunction" only on Jelly Bean MR1 and later. Bridge methods run on a
	 * WebView background thread, so the reply to the page is posted through runOnUiThread.
	 */
	public class MyJavaScriptInterface {
		/**
		 * Kept as a field so the posted Runnable can read the filtered list after
		 * filterCampaignList returns.
		 */
		JSONObject obj;

		Context mContext;

		/** Instantiate the interface and set the context */
		MyJavaScriptInterface(Context c) {
			mContext = c;
		}

		/** Receives the campaign list from the web page */
		@JavascriptInterface
		public void getCampaignList(String campaign_list_json) {
			Logger.e("MyJavaScriptInterface:: raw campaign_list_json start ...");
			Logger.e(campaign_list_json);
			Logger.e("MyJavaScriptInterface:: raw campaign_list_json end ...");
			filterCampaignList(campaign_list_json);
		}

		/**
		 * Expects an object with a "campaigns" array whose entries each carry "package_name". A
		 * missing key throws JSONException, which is logged, and nothing is sent back to the page.
		 */
		public void filterCampaignList(String campaign_list_json) {
			Logger.e("MyJavaScriptInterface:: filtering campaign_list_json start ...");
			// Indexes of installed campaigns, e.g. [A, B, C] with only B installed gives [1],
			// which removeFromJSONArray then strips.
			ArrayList<Integer> pos = new ArrayList<Integer>();
			try {
				obj = new JSONObject(campaign_list_json);
				JSONArray array = obj.getJSONArray("campaigns");
				for (int i = 0; i < array.length(); i++) {
					String pack = array.getJSONObject(i).getString(
							"package_name");
					Logger.e("MyJavaScriptInterface:: filtering campaign_list_json found package "
							+ pack);
					if (Comman.isPackageInstalled(admanager, pack)) {
						Logger.e("MyJavaScriptInterface:: filtering campaign_list_json filtering package "
								+ pack);
						pos.add(i);
					}

				}
				// removing the campaigns which are already installed on the
				// device
				array = admanager.removeFromJSONArray(array, pos);
				obj.put("campaigns", array);
				Logger.e("MyJavaScriptInterface:: filtering campaign_list_json after filtering "
						+ obj.toString());
				admanager.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// only the offer wall's own pages get the list back
						if ("www.rewards.example".equals(Uri.parse(String.valueOf(adview.getUrl())).getHost())) {
							// The JSON text is placed directly into the call as an object literal
							// argument.
							adview.loadUrl("javascript:updateCampaignList("
									+ obj.toString() + ")");
						}
					}
				});
				Logger.e("MyJavaScriptInterface:: filtering campaign_list_json end ...");
			} catch (JSONException e) {
				Logger.printStackTrace(
						"MyJavaScriptInterface:: filtering campaign_list_json gave error ...",
						e);
			}

		}
	}

	WebView adview;
	PokktManager admanager;
	/**
	 * When true, a "Loading..." dialog is shown as each page starts and dismissed when it
	 * finishes.
	 */
	boolean isDialog = false;
	ProgressDialog pd;
	PokktPackage pokktPackage;
	/**
	 * Chooses which WebViewClient callback hands URLs to loadPage.
	 */
	private boolean isAboveICS;
	WebLayout webLayout;
	private ProgressBar progress;
	/**
	 * Serves as both the bar's maximum and the progress value that hides it.
	 */
	private int ProgressBar_DONE = 100;
	Settings setting;
	
	
	public GetCoinScreen(PokktManager act, PokktPackage pokktPackage) {
		admanager = act;
		this.pokktPackage = pokktPackage;
		webLayout = new WebLayout(act);
		setting = Settings.getInstance(act);
		isAboveICS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		Logger.e("GetCoinScreen:: isAboveICS " + isAboveICS);
	}

	
	
	@SuppressLint("SetJavaScriptEnabled")
	void show() {

		admanager.setContentView(webLayout.createLayout());
		adview = (WebView) admanager.findViewById(WebLayout.WEB_VIEW_ID);
		progress = (ProgressBar) admanager.findViewById(WebLayout.PROGRESS_BAR_ID);
		
		progress.setProgress(10);
		progress.setMax(ProgressBar_DONE);
		
		adview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Logger.e("GetCoinScreen:: WebChromeClient onProgressChanged ...");
				// The bar is shown again whenever a new load reports progress and is hidden once
				// it reaches 100.
				if (progress.getVisibility() == View.GONE) {
					progress.setVisibility(View.VISIBLE);
				}
				setValue(newProgress);
				if (newProgress == ProgressBar_DONE) {
					progress.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

			public void setValue(int progress) {
				GetCoinScreen.this.progress.setProgress(progress);
			}
		});

		adview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					Logger.e("GetCoinScreen:: WebViewClient onPageFinished "+url);
					if (isDialog) {
						Logger.e("GetCoinScreen:: WebViewClient onPageFinished is Dialog");
						if (pd != null && pd.isShowing()) {
							Logger.e("GetCoinScreen:: WebViewClient onPageFinished is Dialog  and pd is not null");
							pd.dismiss();
						}else{
							Logger.e("GetCoinScreen:: WebViewClient onPageFinished is Dialog  and pd is null");
						}
					}
					super.onPageFinished(view, url);
				} catch (Exception e) {
					Logger.printStackTrace(
							"GetCoinScreen:: WebViewClient thanks you url Error:",
							e);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				try {
					Logger.e("GetCoinScreen:: onPageStarted url is "+url);
					if (isDialog) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						// Any previous dialog is dismissed first, so at most one is on screen.
						pd = ProgressDialog
								.show(admanager,
										"",
										"Loading...");
						pd.setCancelable(false);
					}
					// Below ICS, offer links are handled here because shouldOverrideUrlLoading
					// only passes URLs to loadPage on ICS and later.
					if (!isAboveICS){
						loadPage(url,"GetCoinScreen:: onPageStarted");
					}
					super.onPageStarted(view, url, favicon);
				}catch (Exception e) {
					Logger.printStackTrace(
							"GetCoinScreen:: onPageStarted gave error :",
							e);
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.e("GetCoinScreen:: shouldOverrideUrlLoading url is "+url);
				if (isDialog && pd != null && pd.isShowing()){
					pd.dismiss();
				}
				if (isAboveICS){
					boolean callSuper = loadPage(url,"GetCoinScreen:: onPageStarted");
					// If loadPage handled the link itself it returns false, and true is returned
					// so the WebView does not load it. Otherwise the default decides.
					return callSuper?super.shouldOverrideUrlLoading(view, url):true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		admanager.runOnUiThread(new Runnable() {
			public void run() {
				if (isDialog) {
					pd = ProgressDialog
							.show(admanager,
									"",
									"Loading...");
				}
			}
		});

		String request = admanager.buildRequestString();

		adview.getSettings().setJavaScriptEnabled(true);
		MyJavaScriptInterface myJavaScriptInterface = new MyJavaScriptInterface(
				admanager);
		// below Jelly Bean MR1 a page could reach every public method of the bridge
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			adview.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
		}
		
		String callCampaignUrl = "http://www.rewards.example/mobile/userInfo?"
				+ request;
		Logger.e("GetCoinScreen:: calling get campaign list with url "
				+ callCampaignUrl);
		adview.loadUrl(callCampaignUrl);
	}


	
	
	/**
	 * Tests the URL for "appinstall" or a market link, then "webredirect", then "selfredirect", in
	 * that order. It returns true only for selfredirect and for unmatched URLs, which the WebView
	 * should load itself.
	 */
	private boolean loadPage(String url ,final String  TAG) {
		boolean callSuper = false;
		if (url.contains("appinstall")
				|| url.contains("market://details?")) {
			Logger.e(TAG + " appinstall/market trying to load market url "
					+ url);
			// path ends with .../points/tid/package_name/install_open
			String package_name = "";
			String split[] = url.split("/");
			// Kept outside the if so the later check decides whether a DbManager record is added.
			int length;
			if ((length = split.length) > 4) {
				try {
					String install_open = split[split.length - 1];
					package_name = split[split.length - 2];
					String transaction_id = split[split.length - 3];
					String points = split[split.length - 4];
					Logger.e(TAG + " appinstall/market package name",
							package_name);
					Logger.e(TAG + " appinstall/market t_id",
							transaction_id);
					Logger.e(TAG + " appinstall/market points",
							points);
					Logger.e(TAG + " appinstall/market install_open",
							install_open);
					setting.setAPPINSTALLED_TYPE(install_open);
					setting.setPackage_install(package_name);
					setting.setPoints(points);
					setting.setT_id(transaction_id);
					setting.setWebdirect(false);
					setting.setAppInstall(true);

				} catch (Exception e) {
					Logger.printStackTrace(TAG
							+ " appinstall/market Error:",
							e);
				}
				Uri marketUri = null;
				try {
					if (package_name.startsWith("market://details?id=")) {
						marketUri = Uri.parse(package_name);
					} else {
						marketUri = Uri
								.parse("market://details?id="
										+ package_name);
					}
					Logger.e(TAG
							+ " appinstall/market market uri is "
							+ marketUri);
					admanager.startActivity(new Intent(
							Intent.ACTION_VIEW, marketUri));
				} catch (ActivityNotFoundException anfe) {
					Logger.printStackTrace(
							TAG + " appinstall/market market uri is "
									+ marketUri + " is giving error ",
							anfe);
					// When nothing handles the market scheme, the same package is opened as a Play
					// Store web page instead.
					marketUri = Uri
							.parse("http://play.google.com/store/apps/details?id="
									+ package_name);
					Logger.e(TAG
							+ " appinstall/market trying market uri "
							+ marketUri);
					try {
						admanager.startActivity(new Intent(
								Intent.ACTION_VIEW, marketUri));
					} catch (ActivityNotFoundException e) {
						Logger.printStackTrace(
								TAG + " appinstall/market market uri is "
										+ marketUri + " is giving error ",
								e);
					}
				}
			} else if (url.startsWith("market://details?")) {
				try {
					admanager.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Logger.printStackTrace(TAG + " appinstall/market market uri is " + url + " is giving error ", e);
				}
			} else {
				Logger.e(TAG + " appinstall/market package name url "
						+ url + " is not proper.");
			}

			Logger.e(TAG + " appinstall/market install open true");
			// A record is added only when the path was long enough to fill Settings.
			if (length > 4) {
				DbManager.add(admanager, setting, "0");
			}
		} else if (url.contains("webredirect")) {
			Logger.e(TAG + " webredirect trying to load web url "
					+ url);
			// path ends with .../points/tid/webredirect
			String split[] = url.split("/");

			// E.g. ".../proceed/178/50/300758/webredirect" gives transaction id "300758" and
			// points "50".
			if (split.length > 3) {

				try {
					String transaction_id = split[split.length - 2];
					String points = split[split.length - 3];
					Logger.e(TAG + " webredirect t_id",
							transaction_id);
					Logger.e(TAG + " webredirect points", points);

					setting.setPoints(points);
					setting.setT_id(transaction_id);
					setting.setWebdirect(true);
					setting.setAppInstall(false);
				} catch (Exception e) {
					Logger.printStackTrace(TAG + " webredirect Error:", e);
				}

			} else {
				Logger.e(TAG + " webredirect url " + url
						+ " is not proper. expecting like " +
								"http://www.rewards.example/mobile/proceed/178/50/300758/webredirect");
			}

			// trying to get package name
			try {
				// Without a "?", indexOf returns -1, so the whole URL is split into pairs.
				String query_str = url.substring(url.indexOf("?")+1);

				String splits[] = query_str.split("&");
				for (String query_str_item : splits) {
					Logger.e(TAG + " webredirect query string pair found "
							+ query_str_item);

					String pair[] = query_str_item.split("=");
					Logger.e(TAG
							+ " webredirect query string pair parts are "
							+ pair.length);
					// A pair such as "package=a=b" splits into three parts and is ignored.
					if ("package".equalsIgnoreCase(pair[0])
							&& pair.length == 2) {
						Logger.e(TAG
								+ " webredirect query string found package "
								+ pair[1]);
						setting.setPackage_install(pair[1]);
					}
				}
			} catch (Exception e) {
				Logger.printStackTrace(TAG
						+ " webredirect query string parsing Error:",
						e);
			}
			// The link opens in an outside app rather than the WebView, and a record is added
			// however the path parsed.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			admanager.startActivity(intent);
			DbManager.add(admanager, setting, "0");
		} else if (url.contains("selfredirect")) {
			Logger.e(TAG + " selfredirect trying to load web url "
					+ url);
			// path ends with .../points/tid/selfredirect
			String split[] = url.split("/");

			// Same layout as webredirect, but both flags are false and the page loads inside the
			// WebView because callSuper is true.
			if (split.length > 3) {
				try {
					String transaction_id = split[split.length - 2];
					String points = split[split.length - 3];
					Logger.e(TAG + " selfredirect t_id",
							transaction_id);
					Logger.e(TAG + " selfredirect points", points);

					setting.setPoints(points);
					setting.setT_id(transaction_id);
					setting.setWebdirect(false);
					setting.setAppInstall(false);
				} catch (Exception e) {
					Logger.printStackTrace(TAG + " selfredirect Error:", e);
				}
			} else {
				Logger.e(TAG + " selfredirect url " + url
						+ " is not proper. expecting like http://www.rewards.example/mobile/proceed/178/50/300758/webredirect");
			}
			DbManager.add(admanager, setting, "0");
			callSuper = true;
		}else{
			callSuper = true;
		}
		return callSuper;
	}
	

}
