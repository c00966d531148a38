/*
 * Reads and writes the SDK's values in one private SharedPreferences file. getInstance builds a
 * new wrapper on each call, but every wrapper opens the same file through the application context,
 * so a value written through one wrapper is seen by the others. Every setter commits, which writes
 * synchronously before returning. Unset strings read as "", unset flags as false and the video vc
 * as 0.
 */
package com.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's stored values: the host's profile, the access key and the offer wall's last offer. */
public class Settings {

	private final SharedPreferences prefs;

	/**
	 * Using the application context keeps the wrapper from holding an Activity.
	 */
	private Settings(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("pokkt_settings", Context.MODE_PRIVATE);
	}

	/**
	 * Nothing is cached here. Context.getSharedPreferences itself returns one instance per file
	 * name, so the new wrappers share it.
	 */
	public static Settings getInstance(Context context) {
		return new Settings(context);
	}

	private String get(String key) {
		// An absent key reads as "", so a caller cannot tell an unset value from one set to "".
		return prefs.getString(key, "");
	}

	private void put(String key, String value) {
		// commit writes synchronously, and its boolean result is not checked.
		prefs.edit().putString(key, value).commit();
	}

	private void put(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public String getMobile_number() { return get("mobile_number"); }
	public void setMobile_number(String value) { put("mobile_number", value); }
	public String getEmail_address() { return get("email_address"); }
	public void setEmail_address(String value) { put("email_address", value); }
	public String getMaturity_rating() { return get("maturity_rating"); }
	public void setMaturity_rating(String value) { put("maturity_rating", value); }
	public String getPRE_ASSET_VALUE() { return get("pre_asset_value"); }
	public void setPRE_ASSET_VALUE(String value) { put("pre_asset_value", value); }
	/**
	 * An absent flag reads as false.
	 */
	public boolean getPRE_CLOSE_ON_SUCCESS_FLAG() { return prefs.getBoolean("pre_close_on_success_flag", false); }
	public void setPRE_CLOSE_ON_SUCCESS_FLAG(boolean value) { put("pre_close_on_success_flag", value); }
	public String getThirdPartyUserId() { return get("third_party_user_id"); }
	public void setThirdPartyUserId(String value) { put("third_party_user_id", value); }
	public String getAccess_Key() { return get("access_key"); }
	public void setAccess_Key(String value) { put("access_key", value); }
	public String getPending_Success_Param() { return get("pending_success_param"); }
	public void setPending_Success_Param(String value) { put("pending_success_param", value); }
	/**
	 * The int is kept under its own key and reads as 0 when absent.
	 */
	public int getVideo_Vc() { return prefs.getInt("video_vc", 0); }
	public void setVideo_Vc(int value) { prefs.edit().putInt("video_vc", value).commit(); }

	/**
	 * The next four pairs hold the offer wall's last offer, and these are the fields DbManager.add
	 * copies into tbl_transaction.
	 */
	public String getAPPINSTALLED_TYPE() { return get("appinstalled_type"); }
	public void setAPPINSTALLED_TYPE(String value) { put("appinstalled_type", value); }
	public String getPackage_install() { return get("package_install"); }
	public void setPackage_install(String value) { put("package_install", value); }
	public String getPoints() { return get("points"); }
	public void setPoints(String value) { put("points", value); }
	public String getT_id() { return get("t_id"); }
	public void setT_id(String value) { put("t_id", value); }
	public boolean isWebdirect() { return prefs.getBoolean("webdirect", false); }
	public void setWebdirect(boolean value) { put("webdirect", value); }
	public boolean isAppInstall() { return prefs.getBoolean("app_install", false); }
	public void setAppInstall(boolean value) { put("app_install", value); }

	/**
	 * The host's profile fields follow. Each is a plain string, and an unset field reads as "".
	 */
	public String getName() { return get("name"); }
	public void setName(String value) { put("name", value); }
	public String getAge() { return get("age"); }
	public void setAge(String value) { put("age", value); }
	public String getSex() { return get("sex"); }
	public void setSex(String value) { put("sex", value); }
	public String getLocation() { return get("location"); }
	public void setLocation(String value) { put("location", value); }
	/**
	 * The stored key is spelled martial_status. Renaming the key would hide values already stored
	 * under it.
	 */
	public String getMarital_Status() { return get("martial_status"); }
	public void setMarital_Status(String value) { put("martial_status", value); }
	public String getBirthday() { return get("birthday"); }
	public void setBirthday(String value) { put("birthday", value); }
	public String getFacebook_ID() { return get("facebook_id"); }
	public void setFacebook_ID(String value) { put("facebook_id", value); }
	public String getTwitter_Handle() { return get("twitter_handle"); }
	public void setTwitter_Handle(String value) { put("twitter_handle", value); }
	public String getEducation_Information() { return get("education_information"); }
	public void setEducation_Information(String value) { put("education_information", value); }
	public String getNationality() { return get("nationality"); }
	public void setNationality(String value) { put("nationality", value); }
	public String getEmployment_Status() { return get("employment_status"); }
	public void setEmployment_Status(String value) { put("employment_status", value); }
	public String getContent_type() { return get("content_type"); }
	public void setContent_type(String value) { put("content_type", value); }
	public String getPubs() { return get("pubs"); }
	public void setPubs(String value) { put("pubs", value); }
}
