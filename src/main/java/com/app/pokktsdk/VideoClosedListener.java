/*
 * A single-method callback for a closed video, carrying a backPressed flag.
 */
package com.app.pokktsdk;

public interface VideoClosedListener {
	void onVideoClosed(boolean backPressed);
}
