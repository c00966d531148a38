/*
 * A single-method callback, with no arguments, for a skipped video.
 */
package com.app.pokktsdk;

public interface VideoSkippedListener {
	void onVideoSkipped();
}
