/*
 * Callbacks for the offer wall closing, and for a check of whether it has campaigns.
 */
package com.app.pokktsdk;

import android.app.Activity;
import android.content.Context;

public interface OfferWallEventListener {
	void onOfferWallClosed(Activity activity);

	void onOfferWallCampaignCheck(Context context, boolean campaignAvailable);
}
