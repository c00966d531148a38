/*
 * A single-method callback, with no arguments, for a displayed video.
 */
package com.app.pokktsdk;

public interface VideoDisplayedListener {
	void onVideoDisplayed();
}
