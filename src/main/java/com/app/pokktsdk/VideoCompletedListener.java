/*
 * A single-method callback, with no arguments, for a completed video.
 */
package com.app.pokktsdk;

public interface VideoCompletedListener {
	void onVideoCompleted();
}
