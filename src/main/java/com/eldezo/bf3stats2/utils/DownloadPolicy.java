/*
 * Gives each download policy a text label; fromLabel returns the constant whose label matches
 * exactly.
 */
package com.eldezo.bf3stats2.utils;

public enum DownloadPolicy {
	ALWAYS("always"),
	WIFI_ONLY("wifi"),
	OFF("off");

	private final String label;

	DownloadPolicy(String label) {
		this.label = label;
	}

	public static DownloadPolicy fromLabel(String label) {
		for (DownloadPolicy value : values()) {
			if (value.label.equals(label)) return value;
		}
		// Reached for any unmatched label, including null, since equals(null) is false.
		throw new IllegalArgumentException(label + " is an invalid value for DownloadPolicy");
	}
}
