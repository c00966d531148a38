/*
 * A single-method callback that receives the VideoResponse, with its coins and message, for a
 * gratified video.
 */
package com.app.pokktsdk;

import com.app.pokktsdk.model.VideoResponse;

public interface VideoGratifiedListener {
	void onVideoGratified(VideoResponse videoResponse);
}
