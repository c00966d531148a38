/*
 * Runs an Android activity that also acts as a process-wide manager for rewarded video and an
 * offer wall, with most state kept in static fields shared by every instance. getInstance loads
 * configuration from a map or from manifest meta-data and starts video caching. Caching registers
 * the user if no access key is stored, fetches the campaign list, checks whether the first
 * campaign's file is already on disk, and downloads it if not, then reports to the static
 * listeners. The offer wall is shown when the activity resumes. Pending coin transactions are read
 * from the database and checked with the server one row per handler run.
 */
package com.app.pokktsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.Toast;

import com.app.network.HttpProcess;
import com.app.pokktsdk.model.VideoCampaign;
import com.app.pokktsdk.model.VideoResponse;
import com.app.util.Comman;
import com.app.util.DataBase;
import com.app.util.Logger;
import com.app.util.Settings;
import com.app.util.VideoPrefs;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The system creates a separate instance when getCoins launches this activity, while getInstance
 * keeps its own instance in pokktManager. Instance fields such as bIsInProcess and videoList
 * therefore belong to whichever object runs the method. The statics (configuration, listeners,
 * pokktPackage and mContext) are shared by both objects.
 */
public class PokktManager extends Activity implements OnSuccessListener{
	
	/**
	 * These keys are read from the configuration map and from manifest meta-data, and they are
	 * also used as Bundle keys in onSaveInstanceState and onRestoreInstanceState, so renaming one
	 * changes all three lookups.
	 */
	public static final String SECURITY_KEY = "security_key";
	public static final String APPLICATION_ID = "application_id";
	public static final String USER_ID = "U_ID";
	public static final String IMPL_CLASS = "implementation_class";
	public static final String INTEGRATION_TYPE = "integration_type";
	public static final String AUTO_CACHE_VIDEO = "auto_cache_video";
	public static final String DEBUG_ON = "debug_on";
	public static final String MESSAGES = "message";
	public static final String COINS_STATUS = "coin_status";
	public static final String COINS = "coins";
	public static final String TRANSACTION_ID = "transaction_id";
	
	public static final String ACTION = "pokkt_receiver";

	/**
	 * Holds the offer-wall dialog built by callCampaignList. onKeyUp uses its adview for back
	 * navigation, and both onKeyUp and onDestroy drop the reference.
	 */
	GetCoinScreen adscreen;
	
	/**
	 * The database and cursor are kept between runs of myRunner so that each run moves one row
	 * further. They are closed and set back to null only once the cursor has passed its last row,
	 * so the next pending-coins pass starts a fresh query.
	 */
	DataBase database;
	Cursor cursor;
	/**
	 * getPendingCoins replaces this handler, and clearData posts myRunner on it again to chain the
	 * pending transactions one after another.
	 */
	Handler myHandler = new Handler();
	boolean isDownloadingInProgress = false;

	/**
	 * Each of getInstance, getCoins, getPendingCoins and onCreate overwrites this field, so
	 * background tasks and settings lookups use whichever context was stored most recently.
	 * initInstance casts it to Activity to show the Play services dialog.
	 */
	static Context mContext;

	/**
	 * Filled by parseVideoListResponse. Only the first element is read, by checkVideoCached and
	 * playVideo.
	 */
	List<VideoCampaign> videoList;
	/**
	 * Skip settings are static so that code outside this instance can read them through
	 * getSkipVideo and getDefaultSkipTime.
	 */
	static boolean bIsSkipEnabled = true;
	static int defaultSkipTime = 0;
	/**
	 * cacheVideoCampaign sets this to true. It adds preroll/1 to the video-list request, is passed
	 * to the player, and is required for checkVideoCached to do anything.
	 */
	boolean bIsCached = true;
	/**
	 * Passed to the video activity as isIncentivised. It is set by cacheVideoCampaign and by
	 * playVideoCampaign.
	 */
	boolean bIsIncentivised = true;
	/**
	 * Sent to the server as the sdk_version field of the package.
	 */
	static String sdk_version = "2.0.5";
	//cost variables for offer wall or main package object
	static PokktPackage pokktPackage;
	static PokktManager pokktManager;
	/**
	 * True only on the first onResume after getCoins, which puts the extra on the launch intent.
	 * Later resumes see false.
	 */
	private boolean firstTimeLaunch = false;
	final static int CAMPAIGN_DETAIL = 0;
	/**
	 * These three values are filled by initConfiguration and are never null after it runs, because
	 * a missing entry becomes an empty string. They are restored after process recreation by
	 * onRestoreInstanceState.
	 */
	static String securityKey = null;
	static String applicationId = null;
	static String UID = null;
	static final int INTEGRATION_TYPE_ALL = 0;
	static final int INTEGRATION_TYPE_OFFERWALL = 1;
	static final int INTEGRATION_TYPE_VIDEO = 2;
	/**
	 * Selects the features to run. The value 0 runs both, 1 runs only the offer wall in onResume,
	 * and 2 runs only video caching in cacheVideoCampaign.
	 */
	static int integrationType = INTEGRATION_TYPE_ALL;
	/**
	 * Only a configuration map can change this value, because the manifest branch of
	 * initConfiguration does not read it. It controls whether getInstance(context, config) and
	 * onVideoClosed start a fetch.
	 */
	static boolean autoCacheVideo = true;
	
	/**
	 * Decides how downloadCompleted reports a ready video. When true it notifies
	 * mDownloadListener. When false it starts playback directly.
	 */
	boolean bIsDownloadInstance = false;
	
	boolean bIsBannerAvailable = false;
	/**
	 * Set to true when a GetVideoListTask or SendUserInfoTask is constructed, and cleared on each
	 * failure path, on a cache hit, in downloadCompleted and in playVideo. While it is true,
	 * startVideoCaching does not start another fetch.
	 */
	boolean bIsInProcess = false;
	boolean bIsVideoAvailable = false;
	/**
	 * Holds the failure text given to listeners. It starts with the default message and is
	 * replaced by the server's message once parseVideoListResponse reads one.
	 */
	String getVideoListMsg = "Server not available. Please try again.";
	
	/**
	 * The screen name added to the video-list request. createGetVdoRequestUrl replaces an empty
	 * value with "PokktManager".
	 */
	String mScreenName = "";
	String mFullFileName = ""; 
	
	/**
	 * downloadVideo starts a download only when the campaign URL ends with one of these two
	 * extensions.
	 */
	final String EXTENSION_MP4 = ".mp4";
	final String EXTENSION_3GP = ".3gp";

	/**
	 * Listeners are static so that events raised by the activity instance and by the getInstance
	 * instance reach the same callbacks. Each event is sent only when its listener is non-null.
	 */
	static DownloadCompleteListener mDownloadListener;
	static VideoCompletedListener mVideoCompletedListener;
	static VideoSkippedListener mVideoSkippedListener;
	static VideoClosedListener mVideoClosedListener;
	static VideoDisplayedListener mVideoDisplayedListener;
	static VideoGratifiedListener mVideoGratifiedListener;
	static CoinResponseListener coinResponseListener;
	static OfferWallEventListener offerWallEventListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stores the application context rather than the activity. If the manifest names an
		// implementation class, the code creates it by reflection, which needs a public
		// no-argument constructor, and the result replaces any listener set through
		// setOfferWallEventListener. On failure the stack trace is printed and the previous
		// listener is kept.
		Logger.d(getClass().getName() + " On Create Called !!");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = getApplicationContext();
		Logger.e("onCreate");
		
		String implClass = String.valueOf(ManifestData.get(mContext, IMPL_CLASS));
		if(Constant.hasValue(implClass)) {
			try {
				Class<?> clazz = Class.forName(implClass);
				offerWallEventListener = (OfferWallEventListener) clazz.newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setDebug(boolean debugMode) {
		// Besides logging, this flag decides whether checkPermission and checkVideoCached show
		// their toasts.
		Logger.setShouldLog(debugMode);
	}
	
	public static PokktManager getInstance(Context context) {
		// Configuration comes from manifest meta-data here, and only on the first call. Caching
		// starts on every call, whatever autoCacheVideo is set to.
		mContext = context;
		pokktManager = initInstance(null);
		
		pokktManager.cacheVideoCampaign(mContext, true, "");
		
		return pokktManager;
	}
	
	public static PokktManager getInstance(Context context, Map<String, Object> config) {
		
		// The map is applied only when no manager exists yet, because initInstance calls
		// initConfiguration only in that case. A second call with a different map keeps the first
		// configuration but still follows the current autoCacheVideo.
		mContext = context;
		pokktManager = initInstance(config);
		if(autoCacheVideo) {
			pokktManager.cacheVideoCampaign(mContext, true, "");
		}
		
		return pokktManager;
	}
	
	/**
	 * This method fetches SECURITY_KEY, APPLICATION_ID and UID from the given configuration if present, otherwise from manifest's meta data.
	 */
	public static void initConfiguration(Map<String, Object> config) {
		
		if(config != null) {
			// The id, key and user values must be Strings in the map, because they are cast
			// directly. A missing entry becomes "".
			applicationId = (config.get(APPLICATION_ID) != null)?(String)config.get(APPLICATION_ID):"";
			securityKey = (config.get(SECURITY_KEY) != null)?(String)config.get(SECURITY_KEY):"";
			UID = (config.get(USER_ID) != null)?(String)config.get(USER_ID):"";
			if(config.get(INTEGRATION_TYPE) != null) {
				try {
					// The value is parsed from its toString, so both the Integer 2 and the string
					// "2" select video-only. Text that cannot be parsed leaves the previous
					// integration type unchanged.
					integrationType = Integer.parseInt(config.get(INTEGRATION_TYPE).toString());
				} catch (NumberFormatException e) {
				}				
			}
			if(config.get(AUTO_CACHE_VIDEO) != null) {
				try {
					// Boolean.parseBoolean does not throw. Any text other than "true", in any
					// case, gives false, so the catch block is never reached.
					autoCacheVideo = Boolean.parseBoolean(config.get(AUTO_CACHE_VIDEO).toString());
				} catch (NumberFormatException e) {
				}				
			}
		} else {
			// This branch reads meta-data through mContext, so the context must be stored before
			// it runs, as both getInstance overloads do.
			applicationId = (ManifestData.get(mContext, APPLICATION_ID) != null)?String.valueOf(ManifestData.get(mContext, APPLICATION_ID)):"";
			securityKey = (ManifestData.get(mContext, SECURITY_KEY) != null)?String.valueOf(ManifestData.get(mContext, SECURITY_KEY)):"";
			UID = (ManifestData.get(mContext, USER_ID) != null)?String.valueOf(ManifestData.get(mContext, USER_ID)):"";
			if(ManifestData.get(mContext, INTEGRATION_TYPE) != null) {
				try {
					integrationType = Integer.parseInt(ManifestData.get(mContext, INTEGRATION_TYPE).toString());
				} catch (NumberFormatException e) {
				}				
			}
		}		
	}
	
	
	/**
	 * This method creates / fetches existing instance of PokktManager
	 */
	private static PokktManager initInstance(Map<String, Object> config) {
		
		
		// Only the first call creates the manager. That call blanks the stored mobile number,
		// email, maturity rating and asset value, then loads the configuration.
		if (pokktManager == null) {
			pokktManager = new PokktManager();
			Settings setting = Settings.getInstance(mContext);
			// currently setting these values as blank.
			setting.setMobile_number("");
			setting.setEmail_address("");
			setting.setMaturity_rating("");
			setting.setPRE_ASSET_VALUE("");
			
			initConfiguration(config);
		}
		
		if (pokktPackage == null) {
			pokktPackage = new PokktPackage();
		}
		
		// The permission and connectivity check runs on every getInstance call, not only the
		// first.
		pokktManager.checkPermission(mContext);
		
		Logger.e("PokktSDK", "Pokkt Manager Init instance ");

		// ConnectionResult.SUCCESS is 0, so if the availability check throws, errorCode stays 0
		// and no dialog is shown.
		int errorCode = 0;
		try{
			errorCode= GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext); 
		}catch(Throwable throwable){
			Logger.printStackTrace("Google Play service Error 1", throwable);
		}
		Logger.e("PokktSDK", "Google Play service Error Code is "+errorCode);

		if(errorCode != ConnectionResult.SUCCESS){
			try{
				// The error dialog needs an Activity. With an application context the cast throws,
				// the exception is caught and logged, and no dialog appears. 99 is the request
				// code passed to the dialog.
				Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, (Activity)mContext, 99);
				errorDialog.show();
			}catch(Throwable throwable){
				Logger.printStackTrace("Google Play service Error 2", throwable);
			}
		}
		return pokktManager;
	}

	void setVideoAvailable(boolean val) {
		bIsVideoAvailable = val;
	}

	public boolean isVideoAvailable() {
		return bIsVideoAvailable;
	}

	/**
	 * An instance method that writes the static skip time, so the value applies to every instance.
	 */
	public void setDefaultSkipTime(int timeInSec) {
		defaultSkipTime = timeInSec;
	}

	public static int getDefaultSkipTime() {
		return defaultSkipTime;
	}

	void setVideoVc(int val) {
		// The coin value is kept in Settings so that it survives between calls. downloadVideo
		// resets it to 0 and downloadCompleted copies the value from VideoPrefs into it.
		Settings setting = Settings.getInstance(mContext);
		setting.setVideo_Vc(val);
	}

	public int getVideoVc() {
		Settings setting = Settings.getInstance(mContext);
		return setting.getVideo_Vc();
	}

	public void setDownloadCompletionlListener(DownloadCompleteListener listener) {
		mDownloadListener = listener;
	}

	public void setVideoCompletedListener(VideoCompletedListener listener) {
		mVideoCompletedListener = listener;
	}

	public void setVideoSkippedListener(VideoSkippedListener listener) {
		mVideoSkippedListener = listener;
	}

	public void setVideoClosedListener(VideoClosedListener listener) {
		mVideoClosedListener = listener;
	}
	
	public void setVideoDisplayedListener(VideoDisplayedListener listener) {
		mVideoDisplayedListener = listener;
	}
	
	public void setVideoGratifiedListener(VideoGratifiedListener listener) {
		mVideoGratifiedListener = listener;
	}
	
	public void setCoinResponseListener(CoinResponseListener listener) {
		coinResponseListener = listener;
	}
	
	public void setOfferWallEventListener(OfferWallEventListener listener) {
		offerWallEventListener = listener;
	}

	public static String getSdkVersion() {
		return sdk_version;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	private void setIntegrationType(String type) {
		// The type starts as ALL and changes only on an exact match. For example, "2" gives VIDEO,
		// while "3", "" or null leave ALL.
		integrationType = INTEGRATION_TYPE_ALL;
		try {
			if(Constant.hasValue(type)) {
				if(Integer.toString(INTEGRATION_TYPE_OFFERWALL).equalsIgnoreCase(type)) {
					integrationType = INTEGRATION_TYPE_OFFERWALL;
				} else if (Integer.toString(INTEGRATION_TYPE_VIDEO).equalsIgnoreCase(type)) {
					integrationType = INTEGRATION_TYPE_VIDEO;
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace("PokktManager setIntegrationType() :: ", e);
		}
	}

	public void setSkipVideo(boolean val) {
		bIsSkipEnabled = val;
	}

	static boolean getSkipVideo() {
		return bIsSkipEnabled;
	}

	/** to show the campaign list screen **/
	private void callCampaignList() {
		// The dialog is built around the shared package, so preparePackage must run first, as
		// onResume does, for the package fields to be current.
		adscreen = new GetCoinScreen(this, pokktPackage);
		adscreen.show();
	}
	
	/** package Intialization **/
	private void preparePackage(Context context) {
		// Fills the shared package with stored preferences, configuration values, device details,
		// profile metadata and a request token. buildRequestString and GetCoinScreen read it
		// afterwards.
		Logger.d(getClass().getName() + " Call Campaign list Called !!");
		Settings setting = Settings.getInstance(context);
		
		Logger.e("app id " + applicationId);
		
		if(pokktPackage == null) {
			pokktPackage = new PokktPackage();
		}
		
		pokktPackage.setAsset_value(setting.getPRE_ASSET_VALUE());
		pokktPackage.setClose_on_success_flag(setting.getPRE_CLOSE_ON_SUCCESS_FLAG());

		String email = "";
		try {
			email = UserEmailFetcher.getEmail(context);
		} catch (SecurityException e) {
			Logger.printStackTrace(e);
		}
		
		Logger.e("email " + email);
		
		// The account email is used only when neither the package nor Settings has an email yet.
		// setEmail_address also writes Settings, so once an email is stored, later calls keep
		// using it.
		if("".equals(pokktPackage.getEmail_address()) && "".equals(setting.getEmail_address())) {
			setEmail_address(email);
		} else {
			setEmail_address(setting.getEmail_address());
		}		
	
		pokktPackage.setUid(UID);
		pokktPackage.setAppid(applicationId);
		pokktPackage.setSecurity_key(securityKey);
		
		String timeStamp = ""+Comman.getTimestamp();

		pokktPackage.setOs_version(Comman.getOsVersion(context));
		pokktPackage.setTimestamp(timeStamp);
		pokktPackage.setAndroidID(Comman.getAndroidId(context));
		pokktPackage.setMac_address(Comman.getMacAddress(context));
		pokktPackage.setDevice_type(Comman.getTablet(context));
		pokktPackage.setConnection_type(Comman.getNetworkClass(context));
		
		pokktPackage.setScreen_density_x(Comman.screen_density_x(context));
		pokktPackage.setScreen_density_y(Comman.screen_density_y(context));
		pokktPackage.setScreen_height(Comman.screen_height(context));
		pokktPackage.setCarrier_name(Comman.getcarrier_name(context));
		pokktPackage.setMobile_no(setting.getMobile_number());
		pokktPackage.setMaturity_rating(setting.getMaturity_rating());
		pokktPackage.setThird_party_user_id(setting.getThirdPartyUserId());
		
		// AdvertisingIdClient.getAdvertisingIdInfo blocks and cannot run on the main thread, so
		// the lookup runs on its own thread. The package's advertising fields change only when the
		// thread finishes, and requests built before then carry the values set earlier.
		new Thread() {
			public void run() {
				AdvertisingIdClient.Info adInfo = getAdvertisingIdThread(context);
				if(adInfo != null) {
					pokktPackage.setAdvertisingID(adInfo.getId());
					pokktPackage.setLimitAdTrackingEnabled(adInfo.isLimitAdTrackingEnabled());
				} else {
					pokktPackage.setAdvertisingID("");
					pokktPackage.setLimitAdTrackingEnabled(false);
				}				
				Logger.e("Inside run of Thread after gettng getAdvertisingIdThread 2 :: ");
			};
		}.start();

		pokktPackage.setApp_bundle_name(Comman.getPackageName(context));
		
		Logger.e("bundle publisher " + Comman.getPackageName(context));
		Logger.e("bundle current " + Comman.getPackageName(context));
		
		pokktPackage.setScreen_density_category(Comman.screenDensityCategory(context));
		pokktPackage.setCarrier_name(Comman.getcarrier_name(context));
		pokktPackage.setApp_version(Comman.appVersion(context));
		pokktPackage.setSdk_version(sdk_version);
		// The IMEI is used when present. A null or empty value falls back to the Android ID.
		String deviceId = Comman.getIMEINo(context);
		if(deviceId == null || deviceId.length() == 0) {
			deviceId = Comman.getAndroidId(context);
		}
		pokktPackage.setDevice_id(deviceId);
		pokktPackage.setDevice_model(Comman.getDeviceName());
		pokktPackage.setLanguage(Comman.language());
		pokktPackage.setPage(Comman.page());
		
		setPub_meta();

		// The token is the MD5 of the Android ID, the timestamp and the security key joined in
		// that order. For example, "a1", "1000" and "k" are hashed as "a11000k". If hashing fails,
		// the token is set to "".
		String md5_token = "";
		try {
			String hashkey = pokktPackage.getAndroidID()+timeStamp+ pokktPackage.getSecurity_key();
			md5_token = Comman.MD5(hashkey);
			Logger.e("md5_token id " + md5_token);
		} catch (NoSuchAlgorithmException e) {
			Logger.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			Logger.printStackTrace(e);
		}
		pokktPackage.setToken(md5_token);
	}
	
	private AdvertisingIdClient.Info getAdvertisingIdThread(Context context) {
		
		// Returns null on any failure, including a Throwable from the Play services library. Both
		// callers then store an empty advertising ID and set limit tracking to false.
		AdvertisingIdClient.Info adInfo = null;
		
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IOException e) {
			Logger.printStackTrace(e);
		} catch (GooglePlayServicesNotAvailableException e) {
			Logger.printStackTrace(e);
		} catch (IllegalStateException e) {
			Logger.printStackTrace(e);
		} catch (GooglePlayServicesRepairableException e) {
			Logger.printStackTrace(e);
		}catch (Throwable e) {
			Logger.printStackTrace(e);
		}
		
		Logger.e("getAdvertisingIdThread() :: got Info " + adInfo);
		
		return adInfo;
	}

	// checks one pending transaction from the DB per run
	Runnable myRunner = new Runnable() {
		// The first run opens the database, queries the table and moves to its first row. Each
		// later run moves one row forward. A run does not repeat itself; the next run is posted by
		// clearData once the server reply for the current row has been handled, so only one check
		// is in flight at a time.
		public void run() {
			Logger.e("myRunner called");
			boolean isNext = true;
			if (database == null) {
				database = new DataBase(mContext);
				database.open();
			}
			if (cursor == null) {
				Logger.e("when c null", "when c null");
				cursor = database.fetchAllAlerts("tbl_transaction", 0);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					Logger.e("when null", "c" + cursor.getCount());
				}
			} else {
				Logger.e("when moveToNext", "when moveToNext");
				cursor.moveToNext();

			}

			if (cursor != null) {

				if (cursor.isAfterLast()) {
					Logger.e("when isAfterLast", "when isAfterLast");
					isNext = false;

				}
			}
			if (cursor != null && cursor.getCount() > 0 && isNext) {
				Logger.e("call pending transaction", "pending transaction");
				// Column order is taken as t_id, points, type, install type, package name and
				// status in columns 1 to 6. Column 0 is the row id that clearData uses for
				// deletion.
				String t_id = cursor.getString(1);
				String points = cursor.getString(2);
				String type = cursor.getString(3);
				String app_install_type = cursor.getString(4);
				String pkg_name = cursor.getString(5);
				String status = cursor.getString(6);
				
				Logger.e("call pending t_id", "pending t_id " + t_id);
				// Arguments go in the constructor's order: transaction id, type, install type,
				// points, then isLiveCall false and isPendingCallback true, so clearData continues
				// the chain and coins are reported together with the transaction id.
				new CheckTransactionOperation(t_id, type, app_install_type, points, false, true, pkg_name, status).execute();

			}

			// Once the cursor is past its last row, the cursor and database are released. The
			// fields are set to null so that the next getPendingCoins pass queries again from the
			// start.
			if (!isNext) {
				if (cursor != null) {
					cursor.close();
				}
				if (database != null) {
					database.close();
				}
				cursor = null;
				database = null;

			}
		}
	};

	/**
	 * Pending coin checks do not use the stored asset value or close-on-success flag, so both are
	 * cleared first. This method only checks whether any row exists; myRunner opens its own cursor
	 * and does the work.
	 */
	public void getPendingCoins(Context context) {
		Logger.d(getClass().getName() + " get pending coins Called !!");
		Cursor cursor = null;
		DataBase db = null;
		mContext = context;
		Settings setting = Settings.getInstance(context);
		setting.setPRE_ASSET_VALUE("");
		setting.setPRE_CLOSE_ON_SUCCESS_FLAG(false);
		db = new DataBase(mContext);
		db.open();
		Logger.e("when null", "when null");
		cursor = db.fetchAllAlerts("tbl_transaction", 0);
		// With zero rows, the coin listener receives a failure message. A null cursor takes the
		// else branch and still schedules myRunner.
		if (cursor != null && cursor.getCount() == 0) {
			if (coinResponseListener != null) {
				coinResponseListener.requestFailed("No pending coins available");
			}
			cursor.close();
			db.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			// call myrunner calling
			myHandler = new Handler();
			myHandler.postDelayed(myRunner, 100);
		}
	}
	
	/**
	 * The asset value and close-on-success flag are stored in Settings because the launched
	 * activity is a new instance that reads them back in preparePackage and onResume.
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
	 */
	public void getCoins(Context context, String asset_value,
			boolean close_on_success_flag) {
		Logger.d(getClass().getName() + " Get Coins with asset value Called !!");
		mContext = context;
		Settings setting = Settings.getInstance(context);
		setting.setPRE_ASSET_VALUE(asset_value);
		setting.setPRE_CLOSE_ON_SUCCESS_FLAG(close_on_success_flag);
		Intent intent = new Intent(context, PokktManager.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The extra makes the first onResume show the offer wall instead of closing at once when
		// close-on-success is set.
		intent.putExtra("firstTimeLaunch", true);
		context.startActivity(intent);
	}
	
	/**
	 * Same as the overload above, but the stored asset value is cleared.
	 */
	public void getCoins(Context context, boolean close_on_success_flag) {
		Logger.d(getClass().getName() + " Get Coins Called !!");
		mContext = context;
		Settings setting = Settings.getInstance(context);
		setting.setPRE_ASSET_VALUE("");
		setting.setPRE_CLOSE_ON_SUCCESS_FLAG(close_on_success_flag);
		Intent intent = new Intent(context, PokktManager.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("firstTimeLaunch", true);
		context.startActivity(intent);
		Logger.d(getClass().getName() + " Starting Activity !!");
	}
	
	public void cacheVideoCampaign(Context context) {
		cacheVideoCampaign(context, true, "");
	}
	
	private void cacheVideoCampaign(Context context, boolean aIsIncentivised, String aScreenName) 
	{
		// Runs only for the video or all integration types. bIsDownloadInstance is set on the
		// static manager while the other flags are set on this object, so on the manager a
		// completed download is reported to the listener instead of being played.
		if(integrationType == INTEGRATION_TYPE_VIDEO || integrationType == INTEGRATION_TYPE_ALL) {
			pokktManager.bIsDownloadInstance = true;
			try {
				bIsCached = true;
				bIsIncentivised = aIsIncentivised;
				mScreenName = aScreenName;
				
				startVideoCaching(context, "getVideoCampaigns()");
			} catch (Exception e) {
				Logger.printStackTrace("PokktManager getInstance()() :: ", e);
			}	
		}
		Logger.e("PokktManager getInstance()()");
	}
	
	
	private void startVideoCaching(Context context, String callingMethod) {
		
		try {
			// The package is refreshed first, because the video-list URL and the registration body
			// both read it.
			final Settings setting = Settings.getInstance(context);
			setUserInfoParams(setting, context);
			
			String accessKey = "";
			// A null access key is treated like an empty one, which sends the flow to
			// registration.
			if(setting.getAccess_Key() != null) {
				accessKey = setting.getAccess_Key().trim();				
			}
			
			if(accessKey.length() > 0) {
				// If a fetch is already running, no new task starts and nothing is reported to
				// listeners.
				if(!bIsInProcess) {
					Logger.e("Start GetVideoListTask in startVideoCaching()" );
					final Settings settings = Settings.getInstance(context);	
					String pending = settings.getPending_Success_Param();
					// A stored pending success report is sent again before the new list request.
					// Both tasks run independently, and the code does not wait for the first to
					// finish.
					if(Constant.hasValue(pending)) {						
						new SuccessfulCompletionTask(context, settings).execute("http://vdo.sdkvendor.example/index.php/api/videoStatus/campaign", settings.getPending_Success_Param());
					} 
					new GetVideoListTask(context).execute(createGetVdoRequestUrl(context, setting, ""));
				}
			} else {
				Logger.e("Start registerUser() in startVideoCaching()");
				// register the user first then cache video campaign.
				registerUser(context, new RegisterUserListener() {
					
					@Override
					public void onUserRegistered() {
						Logger.e("after complition of parsing data of SendUserInfo response, calling GetVideoListTask task");
						new GetVideoListTask(context).execute(createGetVdoRequestUrl(context, setting, ""));
					}

					@Override
					public void onUserNotRegistered(String message) {
						downloadFailed(message);
					}
				});
			}
		} catch (Exception ex) {
			Logger.printStackTrace("startVideoCaching() :: ", ex);
		}
	}
	
	private void registerUser(Context context, RegisterUserListener registerUserListener) {
		
		// Builds a form-encoded body. The fields from app_bundle_name to token are always sent,
		// even when empty. Each optional field is added, trimmed, only when Constant.hasValue
		// accepts it. limitedTracking is always appended as true or false.
		String parameters = "app_bundle_name=" + pokktPackage.getApp_bundle_name()
        		+ "&appid=" + pokktPackage.getAppid()
        		+ "&uid=" + pokktPackage.getUid()
        		+ "&device_id=" + pokktPackage.getDevice_id()
        		+ "&os_version=" + pokktPackage.getOs_version()
        		+ "&app_version=" + pokktPackage.getApp_version()
        		+ "&timestamp=" + pokktPackage.getTimestamp()
        		+ "&token=" + pokktPackage.getToken();

        String email = pokktPackage.getEmail_address();
        if (Constant.hasValue(email)) {
              parameters = parameters + "&email_address=" + email.trim();
        }

        String mobile = pokktPackage.getMobile_no();
        if (Constant.hasValue(mobile)) {
              parameters = parameters + "&mobile_no=" + mobile.trim();
        }

        String source = pokktPackage.getSource();
        if (Constant.hasValue(source)) {
              parameters = parameters + "&source=" + source.trim();
        }

        String mac = pokktPackage.getMac_address();
        if (Constant.hasValue(mac)) {
              parameters = parameters + "&mac_address=" + mac.trim();
        }

        String deviceType = pokktPackage.getDevice_type();
        if (Constant.hasValue(deviceType)) {
              parameters = parameters + "&device_type=" + deviceType.trim();
        }

        String connType = pokktPackage.getConnection_type();
        if (Constant.hasValue(connType)) {
              parameters = parameters + "&connection_type=" + connType.trim();
        }

        String screenX = pokktPackage.getScreen_density_x();
        if (Constant.hasValue(screenX)) {
              parameters = parameters + "&screen_density_x=" + screenX.trim();
        }

        String screenY = pokktPackage.getScreen_density_y();
        if (Constant.hasValue(screenY)) {
              parameters = parameters + "&screen_density_y=" + screenY.trim();
        }

        String screenHt = pokktPackage.getScreen_height();
        if (Constant.hasValue(screenHt)) {
              parameters = parameters + "&screen_height=" + screenHt.trim();
        }

        String carrier = pokktPackage.getCarrier_name();
        if (Constant.hasValue(carrier)) {
              parameters = parameters + "&carrier_name=" + carrier.trim();
        }

        String screenCat = pokktPackage.getScreen_density_category();
        if (Constant.hasValue(screenCat)) {
              parameters = parameters + "&screen_density_category=" + screenCat.trim();
        }

        String deviceModel = pokktPackage.getDevice_model();
        if (Constant.hasValue(deviceModel)) {
              parameters = parameters + "&device_model=" + deviceModel.trim();
        }

        String lang = pokktPackage.getLanguage();
        if (Constant.hasValue(lang)) {
              parameters = parameters + "&language=" + lang.trim();
        }

        String asset = pokktPackage.getAsset_value();
        if (Constant.hasValue(asset)) {
              parameters = parameters + "&asset_value=" + asset.trim();
        }

        String name = pokktPackage.getName();
        if (Constant.hasValue(name)) {
              parameters = parameters + "&name=" + name.trim();
        }

        String age = pokktPackage.getAge();
        if (Constant.hasValue(age)) {
              parameters = parameters + "&age=" + age.trim();
        }

        String sex = pokktPackage.getSex();
        if (Constant.hasValue(sex)) {
              parameters = parameters + "&sex=" + sex.trim();
        }

        String location = pokktPackage.getLocation();
        if (Constant.hasValue(location)) {
              parameters = parameters + "&location=" + location.trim();
        }

        String marital = pokktPackage.getMarital_status();
        if (Constant.hasValue(marital)) {
              parameters = parameters + "&marital_status=" + marital.trim();
        }

        String bday = pokktPackage.getBirthday();
        if (Constant.hasValue(bday)) {
              parameters = parameters + "&birthday=" + bday.trim();
        }

        String fb = pokktPackage.getFacebook_id();
        if (Constant.hasValue(fb)) {
              parameters = parameters + "&facebook_id=" + fb.trim();
        }

        String twit = pokktPackage.getTwitter_handle();
        if (Constant.hasValue(twit)) {
              parameters = parameters + "&twitter_handle=" + twit.trim();
        }

        String edu = pokktPackage.getEducation();
        if (Constant.hasValue(edu)) {
              parameters = parameters + "&education=" + edu.trim();
        }

        String nationality = pokktPackage.getNationality();
        if (Constant.hasValue(nationality)) {
              parameters = parameters + "&nationality=" + nationality.trim();
        }

        String employ = pokktPackage.getEmployment();
        if (Constant.hasValue(employ)) {
              parameters = parameters + "&employment=" + employ.trim();
        }

        String advertisingID = pokktPackage.getAdvertisingID();
        if (Constant.hasValue(advertisingID)) {
              parameters = parameters + "&advertisingID=" + advertisingID.trim();
        }

        String thirdPartyUserId = pokktPackage.getThird_party_user_id();
        if (Constant.hasValue(thirdPartyUserId)) {
              parameters = parameters + "&opt_userid=" + thirdPartyUserId.trim();
        }
        
        parameters = parameters + "&limitedTracking=" + pokktPackage.isLimitAdTrackingEnabled();
        
        // Returns at once. SendUserInfoTask posts the body and reports through the listener, which
        // decides what runs next.
        new SendUserInfoTask(context, registerUserListener).execute("http://vdo.sdkvendor.example/index.php/api/userInfo/register", parameters);
	}
	
	/**
	 * onUserRegistered is called only after the new access key has been saved. onUserNotRegistered
	 * receives the server's message or the default failure text.
	 */
	interface RegisterUserListener {
		public void onUserRegistered();
		public void onUserNotRegistered(String message);
	}
	
	void onVideoGratified(VideoResponse videoResponse) {
		
		if(mVideoGratifiedListener != null) {
			mVideoGratifiedListener.onVideoGratified(videoResponse);
		}
	}
	
	void onVideoCompletion() {
		
		if(mVideoCompletedListener != null) {
			mVideoCompletedListener.onVideoCompleted();
		}
	}

	void onVideoSkipped() {
		
		if(mVideoSkippedListener != null) {
			mVideoSkippedListener.onVideoSkipped();
		}
	}

	void onVideoClosed(boolean backPressed) {
		
		// After the listener runs, the video is marked unavailable and, if autoCacheVideo is set,
		// the next list is requested at once. This fetch skips the bIsInProcess check and the
		// registration step used by startVideoCaching.
		if(mVideoClosedListener != null) {
			mVideoClosedListener.onVideoClosed(backPressed);
		}
		setVideoAvailable(false);
		if(autoCacheVideo) {
			final Settings setting = Settings.getInstance(mContext);
			new GetVideoListTask(mContext).execute(createGetVdoRequestUrl(mContext, setting, ""));
		}
	}	
	
	void onVideoDisplayed() {
		if(mVideoDisplayedListener != null) {
			mVideoDisplayedListener.onVideoDisplayed();
		}
	}
	
	/**
	 * Fetches the video campaign list in the background, then parses it and checks the cache on
	 * the main thread. Every failure path clears bIsInProcess and reports getVideoListMsg to the
	 * download listener.
	 */
	class GetVideoListTask extends AsyncTask<String, Void, String> {

		Settings setting;
		Context context = null;

		GetVideoListTask(Context ctx) {
			context = ctx;
			// The in-progress flag is set when the task is constructed, before execute, so
			// startVideoCaching already sees it as busy.
			bIsInProcess = true;
			Logger.e("inside constructor of GetVideoListTask");
			
			if(pokktPackage == null) {
				pokktPackage = new PokktPackage();
			}
			
			setting = Settings.getInstance(ctx);
		}

		@Override
		protected String doInBackground(String... params) {

			String responseString = null;

			try {
				// The request is made only when the access key, app id and bundle name are all
				// non-empty. Otherwise, or if any of them is null and trim throws, the result
				// stays null and onPostExecute reports a failure.
				if(Constant.hasValue(setting.getAccess_Key().trim()) && Constant.hasValue(pokktPackage.getAppid().trim()) && Constant.hasValue(pokktPackage.getApp_bundle_name().trim())) 
				{
					String requestUrl = params[0];
					Logger.e("GetVideoListTask requestUrl :: " + requestUrl);
					
					responseString = Constant.reqGet(requestUrl);
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String results) {
			try {
				Logger.e("GetVideoListTask onPostExecute results :: " + results);
				if(Constant.hasValue(results) ) {					
					Logger.e("before parseVideoListResponse in onPostExecute of GetVideoListTask :: ");
					boolean resReturn = parseVideoListResponse(context, results);
					if(resReturn) {
						Logger.e("before isVideoCached(context) in onPostExecute of GetVideoListTask :: ");
						VideoPrefs videoPrefs = VideoPrefs.getInstance(mContext);
						Logger.i( "in onPostExecute of GetVideoListTask setting gratified as false.");
						// A new list means a new video, so the gratified flag is reset before the
						// cache check.
						videoPrefs.setGratified(false);
						checkVideoCached(context);
					} else {
						bIsInProcess = false;
						if(mDownloadListener != null) {
							mDownloadListener.onDownloadFailed(getVideoListMsg);
						}
					}
				} else {
					bIsInProcess = false;
					if(mDownloadListener != null) {
						mDownloadListener.onDownloadFailed(getVideoListMsg);
					}
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
				bIsInProcess = false;
				if(mDownloadListener != null) {
					mDownloadListener.onDownloadFailed(getVideoListMsg);
				}
			}
		}
	}
	
	
	/**
	 * Posts the registration body and saves the returned access key. It sets bIsInProcess when
	 * constructed. On success the flag is left set, because the caller's next step follows at
	 * once.
	 */
	class SendUserInfoTask extends AsyncTask<String, Void, String> {

		Context context = null;
		RegisterUserListener registerUserListener;
		SendUserInfoTask(Context ctx, RegisterUserListener l) {
			this.context = ctx;
			bIsInProcess = true;
			registerUserListener = l;
		}

		@Override
		protected String doInBackground(String... params) {

			String responseString = null;

			try {
				// The third argument 1 is passed to Constant.reqPostORPut unchanged. An
				// IOException leaves the result null, which onPostExecute treats as an empty
				// response.
				responseString = Constant.reqPostORPut(params[0], params[1], 1);
			} catch (IOException e) {
				Logger.printStackTrace("SuccessfulCompletionTask doInBackground() :: ", e);
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String results) {
			Logger.e("SendUserInfo results :: " + results);
			if(Constant.hasValue(results)){
				try {
					
					// Expects status, message and others. others is read with getString, which
					// returns nested JSON as text, so either an object or a string holding JSON
					// can be parsed again. For example, a status of "1" and others of
					// {"accesskey":"abc"} stores "abc".
					JSONObject mainJson = new JSONObject(results);
					String status =  mainJson.getString("status").trim();
					String message = mainJson.getString("message").trim();
					String others = mainJson.getString("others").trim();
					
					if(Constant.hasValue(status) &&  status.equalsIgnoreCase("1")) {
						JSONObject othersObject = new JSONObject(others);
						String accessKey = othersObject.getString("accesskey").trim();
						Settings setting = Settings.getInstance(context);
						setting.setAccess_Key(accessKey);
						
						registerUserListener.onUserRegistered();
					} else {
						bIsInProcess = false;
						registerUserListener.onUserNotRegistered(message);
					}
				} catch (Exception ex) {
					Logger.printStackTrace(ex);
					bIsInProcess = false;
					registerUserListener.onUserNotRegistered(getVideoListMsg);
				}
			}else{
				Logger.e(" SendUserInfo response is empty:: ");
				bIsInProcess = false;
				registerUserListener.onUserNotRegistered(getVideoListMsg);
				// Only the empty-response path finishes the activity. On the manager instance,
				// which was never started as an activity, this has no visible screen to close.
				PokktManager.this.finish();
			}
		}
	}
	
	
	/**
	 * Builds the video-list path from the access key, app id and bundle name. resolution is 1 on
	 * Wifi and 0 otherwise, and preroll is 1 when bIsCached is set. A Wifi caching call for screen
	 * "Home" ends with /resolution/1/preroll/1/screen/Home/offerid/0.
	 */
	private String createGetVdoRequestUrl(Context context, Settings setting, String offer_id) {

		VideoPrefs videoPrefs = VideoPrefs.getInstance(context);

		int resolution = 0;
		int preroll = 0;
		try {
			if (Comman.getNetworkClass(context).equalsIgnoreCase("Wifi")) {
				resolution = 1;
			}

			if (bIsCached) {
				preroll = 1;
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		// The offer id comes from the argument, then from the id stored in VideoPrefs, then falls
		// back to "0".
		String offerId = "0";
		if (Constant.hasValue(offer_id)) {
			offerId = offer_id;
		} else {
			offerId = videoPrefs.getOffer_Id();
			if (!Constant.hasValue(offerId)) {
				offerId = "0";
			}
		}
		
		// This test uses the trimmed argument, not the chosen id. An empty argument therefore runs
		// the file lookup. For example, with argument "" and stored id "42", the request sends
		// "42" only if Constant.getFileName finds a video file, and "0" otherwise.
		if (!"0".equalsIgnoreCase(offer_id.trim())) {
			String videoFileName = Constant.getFileName(context, "", "", Constant.getVideoFolderName(mContext, applicationId), false);
			if (!Constant.hasValue(videoFileName)) {
				Logger.e("For offer id " + offerId + " video file was not there!!");
				offerId = "0";
			}
		}

		if(!Constant.hasValue(mScreenName)) {
			mScreenName = "PokktManager";
		}
		
		String requestUrl = "http://vdo.sdkvendor.example/index.php/api/getVideoList/" + "user/key/" + setting.getAccess_Key().trim() + "/appId/" + pokktPackage.getAppid().trim() + "/app_bundle_name/" + pokktPackage.getApp_bundle_name().trim()
				+ "/resolution/" + resolution + "/preroll/" + preroll + "/screen/" + mScreenName+"/offerid/" + offerId;
		
		return requestUrl;
	}

	/**
	 * Refreshes the shared package before video or registration requests. Unlike preparePackage,
	 * it copies every profile field from Settings, keeps an asset value already in the package,
	 * and builds the token from the device id rather than the Android ID.
	 */
	private void setUserInfoParams(Settings setting, Context context) {
		
		if(pokktPackage == null) {
			pokktPackage = new PokktPackage();
		}
		
		pokktPackage.setAppid(applicationId);
		pokktPackage.setApp_bundle_name(Comman.getPackageName(context));
		
		if("".equals(pokktPackage.getAsset_value())) {
			pokktPackage.setAsset_value(setting.getPRE_ASSET_VALUE());
		}
		
		pokktPackage.setClose_on_success_flag(setting.getPRE_CLOSE_ON_SUCCESS_FLAG());
		
		String email = "";
		try {
			email = UserEmailFetcher.getEmail(context);
		} catch (SecurityException e) {
			Logger.printStackTrace(e);
		}		
		
		if("".equals(pokktPackage.getEmail_address()) && "".equals(setting.getEmail_address())) {
			setEmail_address(email);
		} else {
			setEmail_address(setting.getEmail_address());
		}		
		
		pokktPackage.setUid(UID);
		pokktPackage.setSecurity_key(securityKey);
		
		String timeStamp = ""+Comman.getTimestamp();
		
		pokktPackage.setOs_version(Comman.getOsVersion(context));
		pokktPackage.setTimestamp(timeStamp);
		pokktPackage.setAndroidID(Comman.getAndroidId(context));
		pokktPackage.setMac_address(Comman.getMacAddress(context));
		pokktPackage.setDevice_type(Comman.getTablet(context));
		pokktPackage.setConnection_type(Comman.getNetworkClass(context));
		pokktPackage.setScreen_density_x(Comman.screen_density_x(context));
		pokktPackage.setScreen_density_y(Comman.screen_density_y(context));
		pokktPackage.setScreen_height(Comman.screen_height(context));
		pokktPackage.setCarrier_name(Comman.getcarrier_name(context));
		pokktPackage.setMobile_no(setting.getMobile_number());
		pokktPackage.setMaturity_rating(setting.getMaturity_rating());
		pokktPackage.setApp_version(Comman.appVersion(context));
		pokktPackage.setThird_party_user_id(setting.getThirdPartyUserId());
		pokktPackage.setName(setting.getName());
		pokktPackage.setAge(setting.getAge());
		pokktPackage.setSex(setting.getSex());
		pokktPackage.setLocation(setting.getLocation());
		pokktPackage.setMarital_status(setting.getMarital_Status());
		pokktPackage.setBirthday(setting.getBirthday());
		pokktPackage.setFacebook_id(setting.getFacebook_ID());
		pokktPackage.setTwitter_handle(setting.getTwitter_Handle());
		pokktPackage.setEducation(setting.getEducation_Information());
		pokktPackage.setNationality(setting.getNationality());
		pokktPackage.setEmployment(setting.getEmployment_Status());
		
		String deviceId = Comman.getIMEINo(context);
		if(deviceId == null || deviceId.length() == 0) {
			deviceId = Comman.getAndroidId(context);
		}
		
		pokktPackage.setDevice_id(deviceId);

		String md5_token = "";
		try {
			// The token hashes the device id (the IMEI, or the Android ID as fallback), the
			// timestamp and the security key. The server can only match it if it was sent the same
			// device id and timestamp from this call.
			String hashkey = deviceId + timeStamp + pokktPackage.getSecurity_key();
			md5_token = Comman.MD5(hashkey);
			Logger.e("md5_token id " + md5_token);
		} catch (NoSuchAlgorithmException e) {
			Logger.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			Logger.printStackTrace(e);
		}
		pokktPackage.setToken(md5_token);
		
		// The advertising ID lookup blocks, so it runs on a worker thread. The remaining display
		// and language fields and pub_meta are set only after the lookup, on the UI thread, so
		// they may still hold old values when startVideoCaching builds its URL.
		new Thread() {
			public void run() {
				AdvertisingIdClient.Info adInfo = getAdvertisingIdThread(mContext);
				if(adInfo != null) {
					pokktPackage.setAdvertisingID(adInfo.getId());
					pokktPackage.setLimitAdTrackingEnabled(adInfo.isLimitAdTrackingEnabled());
				} else {
					pokktPackage.setAdvertisingID("");
					pokktPackage.setLimitAdTrackingEnabled(false);
				}				
				Logger.e("Inside run of Thread after gettng getAdvertisingIdThread :: ");
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						pokktPackage.setScreen_density_category(Comman
								.screenDensityCategory(context));
						pokktPackage.setCarrier_name(Comman
								.getcarrier_name(context));
						pokktPackage.setSdk_version(sdk_version);
						pokktPackage.setDevice_model(Comman.getDeviceName());
						pokktPackage.setLanguage(Comman.language());
						pokktPackage.setPage(Comman.page());
						setPub_meta();
						
						Logger.e("Inside run of runOnUiThread(new Runnable()");
					}
				});
			
			};
		}.start();
	}
	
	/**
	 * Writes both Settings and the live package, so the new value is in the next request without
	 * waiting for a refresh.
	 */
	protected void setMaturity_rating(String maturity_rating) {
		Settings setting = Settings.getInstance(mContext);
		setting.setMaturity_rating(maturity_rating);
		pokktPackage.setMaturity_rating(maturity_rating);
	}
	
	protected void setAsset_value(String asset_value) {
		Settings setting = Settings.getInstance(mContext);
		setting.setPRE_ASSET_VALUE(asset_value);
		pokktPackage.setAsset_value(asset_value);
	}

	/**
	 * Builds the pub_meta JSON from the stored profile fields and publisher list. If every field
	 * and the list are empty, the package keeps its existing pub_meta value.
	 */
	private void setPub_meta() {

		Settings setting = Settings.getInstance(mContext);
		String Name = setting.getName();
		String Age = setting.getAge();
		String Sex = setting.getSex();
		String Location = setting.getLocation();
		String Marital_Status = setting.getMarital_Status();
		String Birthday = setting.getBirthday();
		String Facebook_ID = setting.getFacebook_ID();
		String Twitter_Handle = setting.getTwitter_Handle();
		String Education_Information = setting.getEducation_Information();
		String Nationality = setting.getNationality();
		String Employment_Status = setting.getEmployment_Status();
		String Content_type = setting.getContent_type();

		String pubs = setting.getPubs();

		String[] pubs_array = null;
		try {
			// The stored list is split on '#', so "a#b" becomes ["a","b"]. If the stored value is
			// null, the split throws, the array stays null, and that null is passed on.
			pubs_array = pubs.split("#");
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		boolean isNeedToPub = false;

		if (!"".equals(Name) || !"".equals(Age) || !"".equals(Sex)
				|| !"".equals(Location) || !"".equals(Marital_Status)
				|| !"".equals(Birthday) || !"".equals(Facebook_ID)
				|| !"".equals(Twitter_Handle)
				|| !"".equals(Education_Information)
				|| !"".equals(Nationality) || !"".equals(Employment_Status)
				|| !"".equals(Content_type) || !"".equals(pubs)) {
			isNeedToPub = true;
		}
        
        String json;
        if(isNeedToPub)
        {
        	json = Comman.pub_meta_json(Name, Age, Sex, Location, Marital_Status, Birthday, Facebook_ID, Twitter_Handle, Education_Information, Nationality, Employment_Status, Content_type, pubs_array);
        	pokktPackage.setPub_meta(json);
        }
	}

	protected void setMobile_no(String mobile_no) {
		Settings setting = Settings.getInstance(mContext);
		setting.setMobile_number(mobile_no);
		pokktPackage.setMobile_no(mobile_no);
	}

	/**
	 * The email is written to both Settings and the package. This is why preparePackage and
	 * setUserInfoParams then prefer the stored email over the fetched account email.
	 */
	protected void setEmail_address(String email_address) {
		Settings setting = Settings.getInstance(mContext);
		setting.setEmail_address(email_address);
		pokktPackage.setEmail_address(email_address);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// Back first moves back within the offer-wall web view. Only when there is no page to
		// return to is the dialog dropped, the listener told that the wall closed, and the
		// activity finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (adscreen != null) {

				if (adscreen.adview != null && adscreen.adview.canGoBack()) {

					Logger.e("onKeyUp go back", "yes ");
					adscreen.adview.goBack();
					return true;

				} else {
					adscreen = null;
				}
			}

			Logger.e("onKeyUp in reciever", "yes ");
			
			if(offerWallEventListener != null) {
				offerWallEventListener.onOfferWallClosed(this);
			}
			
			finish();

		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		Logger.e(getClass().getName() + "PokktManager onResume() called");
	
		// The extra is removed once read, so any resume after the first, for example when
		// returning from an app opened from the wall, sees false.
		firstTimeLaunch = getIntent().getBooleanExtra("firstTimeLaunch", false);
		
		if (firstTimeLaunch) {
			getIntent().removeExtra("firstTimeLaunch");
		}
		
		Logger.e(getClass().getName() + "PokktManager onResume() first time launch is " + firstTimeLaunch);
		
		super.onResume();
		Settings setting = Settings.getInstance(mContext);

		// On a later resume with close-on-success set, the flag is cleared and the activity closes
		// before the wall is shown again. This flag is the one getCoins stored.
		if (!firstTimeLaunch) {
			if (setting.getPRE_CLOSE_ON_SUCCESS_FLAG()) {
				if(offerWallEventListener != null) {
					offerWallEventListener.onOfferWallClosed(this);
				}
				setting.setPRE_CLOSE_ON_SUCCESS_FLAG(false);
				finish();
				return;
			}
		}
		AppInstallBroadcastReceiver.printAllDbRecords(this);
		// Each qualifying resume refreshes the package and builds a new dialog, so the campaign
		// list is reloaded every time the activity comes back.
		if(integrationType == INTEGRATION_TYPE_OFFERWALL || integrationType == INTEGRATION_TYPE_ALL) {
			try {
				preparePackage(mContext);
				callCampaignList();
			} catch (Exception e) {
				Logger.printStackTrace("PokktManager onResume() :: ", e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		Logger.e(getClass().getName() + "PokktManager onDestroy() called");
		super.onDestroy();
		adscreen = null;
	}

	@Override
	protected void onStop() {
		Logger.e(getClass().getName() + "PokktManager onStop() called");
		super.onStop();
	}
	


	/**
	 * The checks run in a fixed order and only the first missing permission is reported. The
	 * network check runs only when every listed permission is present. Toasts appear only when
	 * debug logging is on.
	 */
	private void checkPermission(Context context) {

		if (!ManifestData.checkPermission(context,
				"android.permission.INTERNET")) {
			Logger.e("Undefined permission: android.permission.INTERNET, Please make sure you have added this permission in manifest");
			if (Logger.getShouldLog()){
				Toast.makeText(context,
						"Undefined permission: android.permission.INTERNET",
						Toast.LENGTH_LONG).show();
			}
		} else if (!ManifestData.checkPermission(context,
				"android.permission.READ_PHONE_STATE")) {
			Logger.e("Undefined permission: android.permission.READ_PHONE_STATE, Please make sure you have added this permission in manifest");
			if (Logger.getShouldLog()){
				Toast.makeText(context,
						"Undefined permission: android.permission.READ_PHONE_STATE",
						Toast.LENGTH_LONG).show();
			}
		} else if (!ManifestData.checkPermission(context,
				"android.permission.ACCESS_NETWORK_STATE")) {
			Logger.e("Undefined permission: android.permission.ACCESS_NETWORK_STATE, Please make sure you have added this permission in manifest");
			if (Logger.getShouldLog()){
				Toast.makeText(context,
						"Undefined permission: android.permission.ACCESS_NETWORK_STATE",
						Toast.LENGTH_LONG).show();
			}
		} else if (!ManifestData.checkPermission(context,
				"android.permission.WAKE_LOCK")) {
			Logger.e("Undefined permission: android.permission.WAKE_LOCK, Please make sure you have added this permission in manifest");
			if (Logger.getShouldLog()){
				Toast.makeText(context,
						"Undefined permission: android.permission.WAKE_LOCK",
						Toast.LENGTH_LONG).show();
			}
		} else if (!ManifestData.checkPermission(context,
				"android.permission.WRITE_EXTERNAL_STORAGE")) {
			Logger.e("Undefined permission: android.permission.WRITE_EXTERNAL_STORAGE, Please make sure you have added this permission in manifest");
			if (Logger.getShouldLog()){
				Toast.makeText(context,
						"Undefined permission: android.permission.WRITE_EXTERNAL_STORAGE",
						Toast.LENGTH_LONG).show();
			}
		} else if (!Comman.isNetworkAvailable(context)) {
			Logger.e("Problem connecting to the internet. Please Check your Internet connection.");

			if (Logger.getShouldLog()) {
				Toast.makeText(
						context,
						"Problem connecting to the internet. Please Check your Internet connection.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * This method deletes the DB record for the TID on success, then either
	 * continues with the next pending transaction or resets the stored transaction values.
	 **/
	private void clearData(boolean isSuccess, String tid,
			boolean isPendingTransaction) {
		// The t_id value is inserted directly into the selection. Column 0 of the matching row is
		// used as the row id for deletion.
		try {
			DataBase db;
			Cursor cursor = null;
			// Shared preferences initialization

			Settings setting = Settings.getInstance(mContext);

			Logger.e("clearData", "1");
			db = new DataBase(mContext);
			Logger.e("clearData", "2");
			db.open();
			if (isSuccess) {
				Logger.e("clearData", "data deleted");
				cursor = db.fetchAlert("tbl_transaction", 0, "t_id=" + tid);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					db.deleteAlert("tbl_transaction", 0, cursor.getInt(0));
				}
				Logger.e("clearData", "3");
			}
			if (cursor != null) {
				cursor.close();
			}

			db.close();
			// For a pending transaction, myRunner is posted again after one second, which checks
			// the next row. For a live transaction, the stored transaction values are reset.
			if(isPendingTransaction){
				 myHandler.postDelayed(myRunner, 1000);
			}else{
			// update the share preference for app install type
			setting.setAPPINSTALLED_TYPE("");
			setting.setPoints("");
			setting.setT_id("");
			setting.setWebdirect(false);
			setting.setAppInstall(false);
			}

		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
	}
	
	/**
	 * Returns true if at least one entry was accepted. An entry with active "1" is accepted
	 * without reading its fields or adding it to videoList. Otherwise an entry is accepted only
	 * when the top-level status is "1". An empty others array returns false.
	 */
	private boolean parseVideoListResponse(Context context, String results) {
		boolean resStatus = false;
		
		try {
			VideoPrefs videoPrefs = VideoPrefs.getInstance(context);
			JSONObject mainJson = new JSONObject(results);
			String status = mainJson.getString("status");
			String message = mainJson.getString("message");
			// The message is stored before the entries are read, so even a rejected response
			// supplies the text later given to onDownloadFailed.
			getVideoListMsg = message;
			JSONArray othersArray = mainJson.getJSONArray("others");
			videoList = new ArrayList<VideoCampaign>();
			for (int i = 0; i < othersArray.length(); i++) {
				JSONObject jsonObj = (JSONObject) othersArray.get(i);
				VideoCampaign videoCampaign = new VideoCampaign();
				
				String active = "";
				if(jsonObj.has("active")) {
					active = jsonObj.getString("active").trim();
				}
				
				// if active value is 1 then set resStatus = true. Otherwise check for status field for 1.
				if(Constant.hasValue(active) && active.equalsIgnoreCase("1")) {
					resStatus = true;
				} else if (status.equalsIgnoreCase("1")) {
					String offerId = jsonObj.getString("offer_id").trim();
					videoCampaign.setOffer_id(offerId);
					if(Constant.hasValue(offerId)) {
						// VideoPrefs holds a single set of values, so with several accepted
						// entries the last entry's ids, skip, track id, banner URL and vc are the
						// ones stored.
						videoPrefs.setOffer_Id(offerId);
					}
					String campaignId = jsonObj.getString("campaign_id").trim();
					videoCampaign.setCampaign_id(campaignId);
					if(Constant.hasValue(campaignId)) {
						videoPrefs.setCampaign_Id(campaignId);
					}
					videoCampaign.setOffer_title(Constant.getStringFromJson(jsonObj, "offer_title"));
					videoCampaign.setCampaign_description(jsonObj.getString("campaign_description").trim());
					videoCampaign.setCampaign_form_url(Constant.getStringFromJson(jsonObj, "campaign_form_url"));
					videoCampaign.setMaxlead(Constant.getStringFromJson(jsonObj, "maxlead"));
					videoCampaign.setVideo_time(Constant.getStringFromJson(jsonObj, "video_time"));
					videoCampaign.setCamp_success_limit(Constant.getStringFromJson(jsonObj, "camp_success_limit"));
					videoCampaign.setVideo_type(Constant.getStringFromJson(jsonObj, "video_type"));
					String adId = Constant.getStringFromJson(jsonObj, "adid");
					videoCampaign.setAdid(adId);
					if(Constant.hasValue(adId)) {
						videoPrefs.setAd_Id(adId);
					}
					String skip = Constant.getStringFromJson(jsonObj, "skip");
					videoCampaign.setSkip(skip);
					if(Constant.hasValue(skip)) {
						// A skip value that cannot be parsed is stored as -1. The same applies to
						// vc below.
						int skipInt = -1;
						try {
							skipInt = Integer.parseInt(skip);
						} catch (Exception e) {
							Logger.printStackTrace(e);
						}						
						videoPrefs.setSkip(skipInt);
					}
					String trackId = Constant.getStringFromJson(jsonObj, "track_id");
					videoCampaign.setTrack_id(trackId);
					if(Constant.hasValue(trackId)) {
						videoPrefs.setTrack_Id(trackId);
					}
					videoCampaign.setBanner_src(Constant.getStringFromJson(jsonObj, "video_banner_src"));
					String bannerClickUrl = Constant.getStringFromJson(jsonObj, "video_banner_click_thru");
					videoCampaign.setBanner_click_url(bannerClickUrl);
					if(Constant.hasValue(bannerClickUrl)) {
						videoPrefs.setBanner_Click_Url(bannerClickUrl);
					}
					String vc = Constant.getStringFromJson(jsonObj, "vc");
					videoCampaign.setVc(vc);
					if(Constant.hasValue(vc)) {
						int vcInt = -1;
						try {
							vcInt = Integer.parseInt(vc);
						} catch (Exception e) {
							Logger.printStackTrace(e);
						}
						videoPrefs.setVc(vcInt);
					}					
					Settings settings = Settings.getInstance(context);
					// Points are stored as the raw vc text, even when it does not parse as an
					// integer.
					settings.setPoints(vc);
					videoList.add(videoCampaign);
					resStatus = true;
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return resStatus;
	}
	
	private void playVideo() {
		
		// The in-progress flag is cleared before anything else, so a failed or skipped playback
		// does not block the next fetch.
		bIsInProcess = false;
		
		try {
			VideoCampaign videoCampDefault = null;			
			
			// Playback needs only a non-null listing of the video folder. The first campaign is
			// passed when one exists, and null when videoList is empty.
			if (Constant.getAllVideos(mContext, Constant.getVideoFolderName(mContext, applicationId)) != null) {
				if (videoList != null && videoList.size() > 0) {
					videoCampDefault = videoList.get(0);
				}			
				
				if(pokktPackage == null) {
					pokktPackage = new PokktPackage();
				}
	
				Intent newIntent = new Intent(mContext, PlayVideoCampaignActivity.class);
				newIntent.putExtra("isCached", bIsCached);
				newIntent.putExtra("isIncentivised", bIsIncentivised);
								
				// The package values are trimmed directly, so a null value throws. That exception
				// reaches the catch block below, which deletes the video record and marks the
				// video unavailable.
				newIntent.putExtra("androidID", pokktPackage.getAndroidID().trim());				
				newIntent.putExtra("timestamp", pokktPackage.getTimestamp().trim());				
				newIntent.putExtra("pkgname", pokktPackage.getApp_bundle_name().trim());
				newIntent.putExtra("token", pokktPackage.getToken().trim());
				
				newIntent.putExtra("VideoCampaign", videoCampDefault);
	
				startVideoActivity(mContext, newIntent);
			} else {
				Constant.deleteVideoRecord(mContext);
				setVideoAvailable(false);
			}
		} catch (Exception e) {
			Constant.deleteVideoRecord(mContext);
			setVideoAvailable(false);
			Logger.printStackTrace("Inside playVideo :: ", e);
		}
	}

	/**
	 * Acts only when bIsCached is set. Derives the expected file name, looks for it in the video
	 * folder, and then either reports completion or starts a download.
	 */
	private void checkVideoCached(Context context) {
		Logger.e("Inside isVideoCached ");
		if (bIsCached) {
			VideoCampaign videoCampDefault = null;
			String videoName = "";
			if (videoList != null && videoList.size() > 0) {
				videoCampDefault = videoList.get(0);
				Logger.e("Inside isVideoCached: bIsCached = true ");
				videoName = Constant.getFileName(context, videoCampDefault.getCampaign_form_url().trim(), videoCampDefault.getAdid(), Constant.getVideoFolderName(mContext, applicationId), false);
			} else {
				videoName = Constant.getFileName(context, "", "", Constant.getVideoFolderName(mContext, applicationId), false);
			}
			
			Logger.e("Inside isVideoCached: video url: " + videoName);
			
			// Only the part after the last '/' is compared, so ".../videos/abc.mp4" is matched as
			// "abc.mp4".
			videoName = videoName.substring(videoName.lastIndexOf("/") + 1).trim();
			
			Logger.e("Inside isVideoCached:  video file name: " + videoName);

			if (Constant.getAllVideos(context, Constant.getVideoFolderName(mContext, applicationId)) != null && (Constant.getAllVideos(context, Constant.getVideoFolderName(mContext, applicationId)).contains(videoName))) {
				bIsInProcess = false;
				setVideoAvailable(true);
				Logger.e("Inside isVideoCached:  video is cached : ");
				if (Logger.getShouldLog()) {
					Toast.makeText(mContext, "video is Cached ", Toast.LENGTH_SHORT).show();
				}
				Logger.e("GetVideoListTask results :: Already downloaded");
				downloadCompleted();
			} else if(videoCampDefault != null) {
				downloadVideo(videoCampDefault);
			}
		}
		
	}

	void downloadCompleted() {
		
		try {
			bIsInProcess = false;
			VideoPrefs videoPrefs = VideoPrefs.getInstance(mContext);
			// The coin value saved during parsing is copied into Settings, which makes it visible
			// through getVideoVc, and is also given to the listener.
			int vcValue = videoPrefs.getVc();
			setVideoVc(vcValue);
			if (!bIsDownloadInstance) {
				playVideo();
			} else {
				if(mDownloadListener != null) {
					mDownloadListener.onDownloadCompletion(vcValue);
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}
	
	void downloadFailed(String message) {
		
		if(mDownloadListener != null) {
			mDownloadListener.onDownloadFailed(message);
		}
	}
	
	/**
	 * Marks a download as in progress and resets the stored coin value to 0 until completion. The
	 * video and its optional banner download in separate tasks into their own folders, each with a
	 * part folder, and both use the campaign's ad id.
	 */
	private void downloadVideo(VideoCampaign videoCampDefault) {
		Logger.e("GetVideoListTask results :: new DownloadTask :: " + videoCampDefault.getCampaign_form_url().trim());
		isDownloadingInProgress = true;
		String videoUrl = videoCampDefault.getCampaign_form_url().trim();
		String adId = videoCampDefault.getAdid().trim();
		if(Constant.hasValue(videoUrl) && (videoUrl.endsWith(EXTENSION_MP4) || videoUrl.endsWith(EXTENSION_3GP))) {
			setVideoVc(0);
			new DownloadTask(mContext, Constant.getVideoFolderName(mContext, applicationId), Constant.getVideoPartFolderName(mContext, applicationId)).execute(videoUrl, adId);
			// banner image is downloaded along with the video when present
			String bannerSrc = videoCampDefault.getBanner_src();
			if(Constant.hasValue(bannerSrc)) {
				bIsBannerAvailable = true;
				new DownloadTask(mContext, Constant.getImageFolderName(mContext, applicationId), Constant.getImagePartFolderName(mContext, applicationId)).execute(bannerSrc, adId);
			}
		}
	}

	/**
	 * Asks the server whether a recorded transaction has completed, and on a status of "1" awards
	 * its points through coinResponseListener. Every outcome ends in clearData, which deletes or
	 * keeps the database row and continues the pending chain when isPendingCallback is true.
	 */
	public class CheckTransactionOperation extends AsyncTask<String, Void, String> {

		Settings setting;
		String t_id;
		String type;
		String points;
		boolean isLiveCall;
		String app_install_type;
		boolean isPendingCallback;
		String pkg_name;
		String status;

		
		public CheckTransactionOperation(String t_id, String type, String app_install_type, String points, boolean isLiveCall, boolean isPendingCallback, String pkg_name, String status) {
			this.t_id = t_id;
			this.type = type;
			this.points = points;
			this.isLiveCall = isLiveCall;
			this.app_install_type = app_install_type;
			this.isPendingCallback = isPendingCallback;
			this.pkg_name = pkg_name;
			this.status = status;

			setting = Settings.getInstance(mContext);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			JSONObject object = null;
			String request = null;
			try {

				object = new JSONObject();

				// Type "0" adds an install or open flag, chosen by whether the install type is
				// "appinstall". For example, type "0", "appinstall" and t_id "7" with a blank
				// status give {"is_installed":"yes","t_id":"7"}.
				if (type.equals("0")) {
					if(app_install_type.equalsIgnoreCase("appinstall")){
						object.put("is_installed", "yes");
					}else{
						object.put("is_opened", "yes");
					}
				}
				object.put("t_id", t_id);
				if(status!=null && status.trim().length()>0){
					object.put("status", status);
				}
				
				Logger.e("CheckTransactionOperation request "+object.toString() );
				
				// If encoding fails, no request is sent and the empty response is handled in
				// onPostExecute as a failure, which keeps the row.
				try {
					request = Comman.getEncodedValue(object.toString());
				} catch (Throwable throwable) {
					Logger.printStackTrace(
							"CheckTransactionOperation Encoding Failed .. retry ...",
							throwable);
				}
				if (request != null) {
					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					
					postParameters.add(new BasicNameValuePair("fields", request));

					response = HttpProcess.postDataOnServerPOST("http://www.sdkvendor.example/mobile/checkTransaction?fields=", postParameters);
				}
			} catch (Exception ex) {
				Logger.printStackTrace(ex);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// A live call resets these Settings flags before the response is examined, so they are
			// cleared even when the check fails.
			if (isLiveCall) {
				setting.setWebdirect(false);
				setting.setAppInstall(false);
			}
			
			Logger.e("CheckTransactionOperation result", "" + result);
			String response = null;
			if (result != null && !"".equals(result)) {

				try {
					response = Comman.getDecodedValue(result);
				} catch (Throwable throwable) {
					Logger.printStackTrace(
							"CheckTransactionOperation Decoding Failed .. retry ...",
							throwable);
				}

				if (response != null) {
					
					Logger.e(getClass().getName() + " response for check transaction is " + response);
					
					// This local variable hides the status field, which holds the value sent to
					// the server. The branches below test only the status from the server's reply.
					String status = "";

					try {
						JSONObject json = new JSONObject(response);
						if (json.has("status")) {
							try {
								status = json.getString("status");
							} catch (JSONException e) {
								Logger.printStackTrace(e);
							}
						}
						if (json.has("message")) {
							try {
								json.getString("message");
							} catch (JSONException e) {
								Logger.printStackTrace(e);
							}
						}

					} catch (JSONException e) {
						Logger.printStackTrace(e);
					}
					
					// A status of "-1" deletes the row without awarding coins. "0", any other
					// value, and a reply that cannot be decoded all keep the row for a later pass.
					if (status.equals("-1")) {
						clearData(true, t_id, isPendingCallback);						
					} else if (status.equals("0")) {						
						clearData(false, t_id, isPendingCallback);
					} else if (status.equals("1")) {
						
						int coins = 0;
						
						try {
							// Points that do not parse are reported as 0 coins, and the row is
							// still deleted.
							coins = Integer.parseInt(points);
						} catch (NumberFormatException e) {
							Logger.printStackTrace(getClass().getName()+"Error while parsing coins ", e);
						}												
						
						// Pending checks report coins together with the transaction id, and live
						// checks report the count only. In both cases the stored transaction id is
						// cleared only when it matches this one.
						if (isPendingCallback) {
							
							Logger.e(getClass().getName() + " check transaction isPendingCallback with points " + points);
							
							if(coinResponseListener != null) {
								coinResponseListener.earnedCoins(coins, t_id);
							} else {
								Logger.e(getClass().getName() + "CoinResponseListener is null");
							}
							
							
							if (setting.getT_id().equals(t_id)) {
								setting.setT_id("");
							}
						} else {
							
							Logger.e(getClass().getName() + " check transaction isNotPendingCallback with points " + points);
							
							if(coinResponseListener != null) {
								coinResponseListener.earnedCoins(coins);
							} else {
								Logger.e(getClass().getName() + "CoinResponseListener is null");
							}
							
							if (setting.getT_id().equals(t_id)) {
								setting.setT_id("");
							}
						}
						clearData(true, t_id, isPendingCallback);
					} else {
						clearData(false, t_id, isPendingCallback);
					}

				} else {
					clearData(false, t_id, isPendingCallback);
				}
			} else {
				Logger.d(getClass().getName() +" response for check transaction is null or empty");
				clearData(false, t_id, isPendingCallback);
			}
		}

	}
	
	/**
	 * The activity is started from mContext rather than the context argument.
	 * FLAG_ACTIVITY_NEW_TASK is needed because that context may be the application context.
	 */
	private void startVideoActivity(Context context, Intent intent) {
		
		Logger.e("Inside startVideoActivity()");
		
		if (intent != null) {
			try {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} catch (Exception ex) {
				Logger.printStackTrace(ex);
			}
		}
	}

	/**
	 * This and the following profile setters write only to Settings. The values reach requests
	 * when setUserInfoParams or setPub_meta next runs.
	 */
	public void setName(String name) {		
		Settings setting = Settings.getInstance(mContext);
		setting.setName(name);
	}
	
	public void setAge(String age) {
		Settings setting = Settings.getInstance(mContext);		
		setting.setAge(age);
	}
	
	public void setSex(String sex) {
		Settings setting = Settings.getInstance(mContext);		
		setting.setSex(sex);
	}
		
	public void setLocation(String location) {
		Settings setting = Settings.getInstance(mContext);		
		setting.setLocation(location);
	}
	
	public void setMarital_Status(String marital_Status) {
		Settings setting = Settings.getInstance(mContext);		
		setting.setMarital_Status(marital_Status);
	}
	
	public void setBirthday(String birthday) {
		Settings setting = Settings.getInstance(mContext);
		setting.setBirthday(birthday);
	}
	
	public void setFacebook_ID(String facebook_ID) {
		Settings setting = Settings.getInstance(mContext);		
		setting.setFacebook_ID(facebook_ID);
	}
	
	public void setTwitter_Handle(String twitter_Handle) {
		Settings setting = Settings.getInstance(mContext);		
		setting.setTwitter_Handle(twitter_Handle);
	}
	
	public void setEducation_Information(String education_Information) {
		Settings setting = Settings.getInstance(mContext);		
		setting.setEducation_Information(education_Information);
	}
	
	public void setNationality(String nationality) {
		Settings setting = Settings.getInstance(mContext);		
		setting.setNationality(nationality);
	}
	
	public void setEmployment_Status(String employment_Status) {
		Settings setting = Settings.getInstance(mContext);		
		setting.setEmployment_Status(employment_Status);
	}
	
	public void setContent_type(String content_type) {
		Settings setting = Settings.getInstance(mContext);		
		setting.setContent_type(content_type);
	}

	public void setPubs(String[] pubs) {

		Settings setting = Settings.getInstance(mContext);
		String pubs_temp = "";

		// Entries are joined with '#' and the trailing separator is removed, so ["a","b"] is
		// stored as "a#b" and an empty array as "". An entry that itself contains '#' comes back
		// as two entries when setPub_meta splits the list.
		for (String pub : pubs)
			pubs_temp += pub + "#";

		if (pubs_temp.length() > 0) {
			pubs_temp = pubs_temp.substring(0, pubs_temp.length() - 1);
		}

		setting.setPubs(pubs_temp);
	}
	
	public void setThirdPartyUserId(String thirdPartyUserId) {
		Settings setting = Settings.getInstance(mContext);	
		setting.setThirdPartyUserId(thirdPartyUserId);
	}	
	
	/**
	 * Plays whatever video is already cached and does not fetch a new list. The screen name is
	 * kept for the next video-list request.
	 */
	public void playVideoCampaign(boolean aIsIncentivised, String aScreenName) {
		bIsIncentivised = aIsIncentivised;
		mScreenName = aScreenName;
		playVideo();
	}

	@Override
	public void onCompletion() {
		Logger.d(getClass().getName() + " onCompletion called");
	}
	
	/**
	 * onSaveInstanceState : Saves activity state
	 * 
	 * @params Bundle state
	 **/
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		// The static configuration is saved with the instance state, so a recreated process can
		// recover it through onRestoreInstanceState.
		Logger.d(getClass().getName() + " onSaveInstanceState called with " + outState);
		super.onSaveInstanceState(outState);
		
		outState.putString(SECURITY_KEY, securityKey);
		outState.putString(APPLICATION_ID, applicationId);
		outState.putString(USER_ID, UID);
		outState.putInt(INTEGRATION_TYPE, integrationType);
		outState.putBoolean(AUTO_CACHE_VIDEO, autoCacheVideo);
		outState.putBoolean(DEBUG_ON, Logger.getShouldLog());
	}

	/**
	 * onRestoreInstanceState : Restores activity state
	 * 
	 * @params Bundle savedInstanceState
	 **/
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Logger.d(getClass().getName() + " onRestoreInstanceState called with " + savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
		
		// Each value is restored only when its key is present, so a missing key leaves the current
		// static value unchanged.
		if(savedInstanceState.containsKey(SECURITY_KEY)) {
			securityKey = savedInstanceState.getString(SECURITY_KEY);
		}
		
		if(savedInstanceState.containsKey(APPLICATION_ID)) {
			applicationId = savedInstanceState.getString(APPLICATION_ID);
		}
		    	    
		if(savedInstanceState.containsKey(USER_ID)) {
			UID = savedInstanceState.getString(USER_ID);
		}
		
		if(savedInstanceState.containsKey(INTEGRATION_TYPE)) {
			integrationType = savedInstanceState.getInt(INTEGRATION_TYPE);
		}
		
		if(savedInstanceState.containsKey(AUTO_CACHE_VIDEO)) {
			autoCacheVideo = savedInstanceState.getBoolean(AUTO_CACHE_VIDEO);
		}
		
		if(savedInstanceState.containsKey(DEBUG_ON)) {
			Logger.setShouldLog(savedInstanceState.getBoolean(DEBUG_ON));
		}
	}
    
    /*******************************
	 * Offer wall related section
	 *******************************/
	public void checkCampaignAvailable(final Context context) {
		// Reloads the manifest listener, then fetches the offer-wall campaigns on a background
		// thread. On the UI thread it reports whether any campaign remains for an app that is not
		// installed. Without an access key it registers first, and a failed registration is
		// reported as no campaigns.
		Logger.e("Offerwall checkCampaignAvailable called");
		
		String implClass = String.valueOf(ManifestData.get(mContext, IMPL_CLASS));
		if(Constant.hasValue(implClass)) {
			try {
				Class<?> clazz = Class.forName(implClass);
				offerWallEventListener = (OfferWallEventListener) clazz.newInstance();
				Logger.e("Offerwall checkCampaignAvailable loaded offer wall event listener");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		final Settings setting = Settings.getInstance(context);	
		
		String accessKey = "";
		if(setting.getAccess_Key() != null) {
			accessKey = setting.getAccess_Key().trim();				
		}
		
		Logger.e("Offerwall checkCampaignAvailable access key is " + accessKey);
		
		final Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				
				// The package is prepared on this worker thread, just before its values are read
				// into the query string.
				preparePackage(context);
				
				String callCampaignUrl = "http://www.sdkvendor.example/mobile/userInfo?" + buildRequestString() + "&res_type=json";
				Logger.e("Offerwall checkCampaignAvailable callCampaignUrl is " + callCampaignUrl);
				
				String response = "";
				
				try {
					response = Constant.reqGet(callCampaignUrl);
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}

				Logger.e("Offerwall checkCampaignAvailable callCampaignUrl reponse is " + response);
				
				final String campaignResponse = response;
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						if(Constant.hasValue(campaignResponse)) {
							
							// Any campaign whose package is installed is excluded from the count.
							// An empty or failed response reports false.
							int campaignCount = filterCampaignList(campaignResponse);
							
							Logger.e("Offerwall checkCampaignAvailable callCampaignUrl campaignCount is " + campaignCount);
							
							if(offerWallEventListener != null) {
								offerWallEventListener.onOfferWallCampaignCheck(context, campaignCount > 0);
							}
							
							Logger.e("Offerwall checkCampaignAvailable callCampaignUrl offer wall listener called !!");
						} else {
							
							if(offerWallEventListener != null) {
								offerWallEventListener.onOfferWallCampaignCheck(context, false);
							}
						}
					}
				});					
			}
		};
		
		if(accessKey.length() <= 0) {
			
			// The package is filled before registerUser reads its fields into the registration
			// body.
			setUserInfoParams(setting, context);
			// register the user first then access offerwallcampaig check operation.
			registerUser(context, new RegisterUserListener() {
				
				@Override
				public void onUserRegistered() {
					new Thread(runnable).start();
				}

				@Override
				public void onUserNotRegistered(String message) {
					if(offerWallEventListener != null) {
						offerWallEventListener.onOfferWallCampaignCheck(context, false);
					}
				}
			});
		} else {
			new Thread(runnable).start();
		}			
	}

	/**
	 * Required fields are always added, and each optional field only when it is not "". A null
	 * optional value is not equal to "" and is appended as the text "null", except the email,
	 * which is checked for null first. Returns "" when there is no package.
	 */
	protected String buildRequestString() {

		String request = "";
		StringBuilder request_optional = null;

		if (pokktPackage == null) {		
			Logger.e("GetCoinScreen:: buildRequestString pokkt package is null");
		} else {

			StringBuilder requestBuilder = new StringBuilder();

			requestBuilder.append("uid=" + pokktPackage.getUid()).append("&appid=" + pokktPackage.getAppid()).append("&os_version=" + pokktPackage.getOs_version())
					.append("&androidID=" + pokktPackage.getAndroidID()).append("&app_version=" + pokktPackage.getApp_version()).append("&device_id=" + pokktPackage.getDevice_id())
					.append("&Page=" + pokktPackage.getPage()).append("&timestamp=" + pokktPackage.getTimestamp()).append("&app_bundle_name=" + pokktPackage.getApp_bundle_name())
					.append("&sdk_version=" + pokktPackage.getSdk_version()).append("&token=" + pokktPackage.getToken()).append("&advertisingID=" + pokktPackage.getAdvertisingID())
					.append("&limitedTracking=" + pokktPackage.isLimitAdTrackingEnabled());

			request_optional = new StringBuilder();
			if (!"".equals(pokktPackage.getMac_address()))
				request_optional.append("&mac_address=" + pokktPackage.getMac_address());

			if (!"".equals(pokktPackage.getDevice_type()))
				request_optional.append("&device_type=" + pokktPackage.getDevice_type());

			if (!"".equals(pokktPackage.getMobile_no()))
				request_optional.append("&mobile_no=" + pokktPackage.getMobile_no());			

			if (pokktPackage.getEmail_address() != null)
				if (!"".equals(pokktPackage.getEmail_address()))
					request_optional.append("&email_address=" + pokktPackage.getEmail_address());
				

			if (!"".equals(pokktPackage.getConnection_type()))
				request_optional.append("&connection_type=" + pokktPackage.getConnection_type());

			if (!"".equals(pokktPackage.getScreen_density_x()))
				request_optional.append("&screen_density_x=" + pokktPackage.getScreen_density_x());

			if (!"".equals(pokktPackage.getScreen_density_y()))
				request_optional.append("&screen_density_y=" + pokktPackage.getScreen_density_y());

			if (!"".equals(pokktPackage.getScreen_height()))
				request_optional.append("&screen_height=" + pokktPackage.getScreen_height());

			if (!"".equals(pokktPackage.getCarrier_name()))
				request_optional.append("&carrier_name=" + pokktPackage.getCarrier_name());

			if (!"".equals(pokktPackage.getScreen_density_category()))
				request_optional.append("&screen_density_category=" + pokktPackage.getScreen_density_category());

			if (!"".equals(pokktPackage.getDevice_model()))
				request_optional.append("&device_model=" + pokktPackage.getDevice_model());

			if (!"".equals(pokktPackage.getLanguage()))
				request_optional.append("&language=" + pokktPackage.getLanguage());

			if (!"".equals(pokktPackage.getMaturity_rating()))
				request_optional.append("&maturity_rating=" + pokktPackage.getMaturity_rating());

			if (!"".equals(pokktPackage.getAsset_value()))
				request_optional.append("&asset_value=" + pokktPackage.getAsset_value());

			if (!"".equals(pokktPackage.getPub_meta()))
				request_optional.append("&pub_meta=" + pokktPackage.getPub_meta());
			
			if (!"".equals(pokktPackage.getThird_party_user_id()))
				request_optional.append("&opt_userid=" + pokktPackage.getThird_party_user_id());

			// Each whitespace character is replaced with %20, so "Galaxy S5" is sent as
			// "Galaxy%20S5". No other character is escaped.
			request = requestBuilder.append(request_optional).toString().replaceAll("\\s", "%20");
		}
		return request;		
	}
	
	/**
	 * Returns the number of campaigns left after removing those whose package is already
	 * installed, or 0 if the JSON cannot be parsed. For example, three campaigns with only the
	 * second installed give 2. The log after filtering prints obj, which still holds the
	 * unfiltered list.
	 */
	protected int filterCampaignList(String campaign_list_json)	{
		
		Logger.e("MyJavaScriptInterface:: filtering campaign_list_json start ...");
		
		ArrayList<Integer> pos = new ArrayList<Integer>();
		try {
			JSONObject obj = new JSONObject(campaign_list_json);
			JSONArray array =obj.getJSONArray("campaigns");
			
			for (int i = 0; i < array.length(); i++) {
				String pack = array.getJSONObject(i).getString("package_name");
				Logger.e("MyJavaScriptInterface:: filtering campaign_list_json found package "+pack);
				if (Comman.isPackageInstalled(mContext, pack)) {
					Logger.e("MyJavaScriptInterface:: filtering campaign_list_json filtering package "+pack);
					pos.add(i);
				}
			}
			
			array = removeFromJSONArray(array, pos);
			Logger.e("MyJavaScriptInterface:: filtering campaign_list_json after filtering "+obj.toString());
			
			Logger.e("MyJavaScriptInterface:: filtering campaign_list_json end ...");
			return array.length();
		} catch (JSONException e) {
			Logger.printStackTrace("MyJavaScriptInterface:: filtering campaign_list_json gave error ...", e);
		}		
		return 0;
	}
	
	/**
	 * Expects the positions in ascending order, as filterCampaignList adds them. It consumes the
	 * list as it matches, so the caller's list is emptied. For length 4 and positions [1,3], it
	 * keeps the elements at 0 and 2. A null or empty list returns the input array itself.
	 */
	protected JSONArray removeFromJSONArray(JSONArray jsonArray,ArrayList<Integer> pos){
        JSONArray finalJsonArray=new JSONArray();
        try{
            if (pos==null||pos.size()<=0){
                finalJsonArray= jsonArray;
            }else{
                for (int i=0; i<jsonArray.length(); i++){
                    if (pos.size()>0){
                        if (pos.get(0)!=i)
                            finalJsonArray.put(jsonArray.get(i));
                        else
                            pos.remove(0);
                    }else{
                        finalJsonArray.put(jsonArray.get(i));
                    }
                }
            }
        }catch (Exception e){
			Logger.printStackTrace(e);
        }
        return finalJsonArray;
    }
}
