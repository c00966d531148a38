/*
 * Posts the video-status parameters in the background and handles the JSON reply on the main
 * thread. A status of "1" clears the pending parameters, marks the video gratified and reports the
 * coins to the manager. Any other reply, a failed request or an unreadable body stores the
 * parameters as pending in Settings.
 */
package com.app.pokktsdk;

import android.content.Context;
import android.os.AsyncTask;

import com.app.pokktsdk.model.VideoResponse;
import com.app.util.Logger;
import com.app.util.Settings;
import com.app.util.VideoPrefs;

import org.json.JSONObject;

/** Reports a completed video ad to the server; what the server did not take stays pending in Settings. */
class SuccessfulCompletionTask extends AsyncTask<String, Void, String> {

	Context context;
	Settings settings;
	String params;

	SuccessfulCompletionTask(Context context, Settings settings) {
		this.context = context;
		this.settings = settings;
	}

	@Override
	protected String doInBackground(String... request) {
		// request[0] is the URL and request[1] the form body; params is kept so onPostExecute can
		// save it on failure.
		params = request[1];
		try {
			return Constant.reqPostORPut(request[0], params, 1);
		} catch (Exception e) {
			Logger.printStackTrace("SuccessfulCompletionTask doInBackground() :: ", e);
			// null marks a failed request; parsing it throws into the catch, so the parameters end
			// up saved as pending.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Logger.e("SuccessfulCompletionTask result :: " + result);
		try {
			JSONObject json = new JSONObject(result);
			if ("1".equals(json.getString("status").trim())) {
				settings.setPending_Success_Param("");
				// Gratified is set before the callbacks, so a later end of the same video does not
				// post again.
				VideoPrefs.getInstance(context).setGratified(true);
				JSONObject others = json.optJSONObject("others");
				// Missing others gives 0 coins, and a missing coins key also gives 0 through
				// optInt.
				int coins = others == null ? 0 : others.optInt("coins");
				PokktManager.pokktManager.onVideoGratified(new VideoResponse(coins, json.optString("message")));
				PokktManager.pokktManager.onCompletion();
				return;
			}
		} catch (Exception e) {
			Logger.printStackTrace("SuccessfulCompletionTask onPostExecute() :: ", e);
		}
		settings.setPending_Success_Param(params);
	}
}
