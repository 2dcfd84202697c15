/*
 * Holds the SDK version; FULL_NAME is built from NAME once, when the class loads.
 */
package com.alviro.sdk;

public class Version {
	public static String NAME = "5.2.1";
	public static String FULL_NAME = "LiquidMSDKAnd_v" + NAME;
}
