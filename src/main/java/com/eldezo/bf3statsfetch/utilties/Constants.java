/*
 * Shared timing constants for cache expiry and network connection timeouts.
 */
package com.eldezo.bf3statsfetch.utilties;

public class Constants {
	
	public static final int CACHE_LIFE_TIME = 30 * 60 * 1000; // half hour
	/**
	 * Written as seconds times 1000, like the cache lifetime: 6000.
	 */
	public static final int CONN_TIMEOUT = 6*1000;
	public static final int SOCKET_TIMEOUT = 8*1000;
}
