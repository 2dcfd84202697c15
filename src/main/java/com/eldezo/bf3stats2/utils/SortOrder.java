/*
 * Sort states for a SortableTable column; DISABLE leaves the list order and hides the icon.
 */
package com.eldezo.bf3stats2.utils;

public enum SortOrder {
	INCREASING, DECREASING, DISABLE
}
