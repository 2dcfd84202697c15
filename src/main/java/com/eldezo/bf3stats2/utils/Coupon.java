/*
 * Checks whether any Google account on the device holds a valid coupon by querying a remote
 * service with each account name, and records a success in the app settings so later calls return
 * at once.
 */
package com.eldezo.bf3stats2.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.cache.Settings2;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

public class Coupon {

	public static class CouponException extends Exception {

		public CouponException(String detailMessage) {
			super(detailMessage);
		}
	}

	private Coupon() {

	}

	/**
	 * Sends the account name URL-encoded as a query parameter and parses the response body as a
	 * Java properties file, read for its status and message keys.
	 */
	private static Properties validateUser(String gmail) throws IOException {
		URL url = new URL("https://coupons.example/read?gmail=" + URLEncoder.encode(gmail));
		Properties result = new Properties();
		result.load(url.openStream());
		return result;
	}

	public static void validateUser(Context context) throws IOException, CouponException {
		Settings2 settings = App.getInstance().getSettings();
		if (settings.hasValidatedCoupon()) {
			return;
		}

		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		StringBuilder errorMessage = new StringBuilder();
		// Accounts are tried in order, and the first success stops the loop; each failure's
		// message is collected, one per line. With no Google accounts the exception carries an
		// empty message, and an IOException on any account ends the whole check.
		for (Account account : accounts) {
			String gmail = account.name.trim();
			Properties result = validateUser(gmail);

			if (result.getProperty("status").equals("success")) {
				settings.setValidCoupon();
				return;
			} else {
				errorMessage.append(result.getProperty("message"));
				errorMessage.append('\n');
			}
		}

		throw new CouponException(errorMessage.toString());
	}

}
