/*
 * Callbacks for the end of a video's caching: an int on success, or a message on failure.
 */
package com.app.pokktsdk;

public interface DownloadCompleteListener {
	void onDownloadCompletion(int vc);
	void onDownloadFailed(String message);
}
