/*
 * Receiver for text collected during a refresh, such as update failures.
 */
package com.eldezo.bf3stats2.cache;

/**
 * Shows a message (HTML) that a refresh brought back. Called off the UI thread.
 */
public interface MessageCallback {
	void showMessage(String msg);
}
