/*
 * A single callback, run when an operation completes.
 */
package com.app.pokktsdk;

public interface OnSuccessListener {
	void onCompletion();
}
