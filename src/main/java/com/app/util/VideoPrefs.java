/*
 * Keeps the current video campaign's ids, skip setting, vc, banner click URL and gratified flag in
 * a private preferences file of their own, apart from Settings. As in Settings, every getInstance
 * call makes a new wrapper over the same shared file, and every setter commits at once. clear
 * wipes every key, so the getters fall back to their defaults.
 */
package com.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The current video campaign's values, kept until the next video list replaces them. */
public class VideoPrefs {

	private final SharedPreferences prefs;

	private VideoPrefs(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("pokkt_video", Context.MODE_PRIVATE);
	}

	public static VideoPrefs getInstance(Context context) {
		return new VideoPrefs(context);
	}

	/**
	 * Removes every key in this file, which resets skip to -1, vc to 0 and gratified to false.
	 * Settings is not touched.
	 */
	public void clear() {
		prefs.edit().clear().commit();
	}

	public String getOffer_Id() { return prefs.getString("offer_id", ""); }
	public void setOffer_Id(String value) { prefs.edit().putString("offer_id", value).commit(); }
	public String getCampaign_Id() { return prefs.getString("campaign_id", ""); }
	public void setCampaign_Id(String value) { prefs.edit().putString("campaign_id", value).commit(); }
	public String getAd_Id() { return prefs.getString("ad_id", ""); }
	public void setAd_Id(String value) { prefs.edit().putString("ad_id", value).commit(); }
	public String getTrack_Id() { return prefs.getString("track_id", ""); }
	public void setTrack_Id(String value) { prefs.edit().putString("track_id", value).commit(); }
	/**
	 * Reads -1 when unset, so an unset value differs from a stored 0.
	 */
	public int getSkip() { return prefs.getInt("skip", -1); }
	public void setSkip(int value) { prefs.edit().putInt("skip", value).commit(); }
	public int getVc() { return prefs.getInt("vc", 0); }
	public void setVc(int value) { prefs.edit().putInt("vc", value).commit(); }
	public String getBanner_Click_Url() { return prefs.getString("banner_click_url", ""); }
	public void setBanner_Click_Url(String value) { prefs.edit().putString("banner_click_url", value).commit(); }
	/**
	 * False until it is set, and false again after clear.
	 */
	public boolean isGratified() { return prefs.getBoolean("gratified", false); }
	public void setGratified(boolean value) { prefs.edit().putBoolean("gratified", value).commit(); }
}
