/*
 * Wraps Coupon.validateUser in two ways: a fire-and-forget background thread started for an
 * activity, and a direct call that throws. isLicensed never contacts the server; it reads only the
 * stored flag in the settings.
 */
package com.eldezo.bf3stats2.cache;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.utils.Coupon;

import java.io.IOException;

/**
 * The licence: a coupon that the coupon server accepted for one of the device's Google accounts
 * (utils.Coupon), remembered in the settings.
 */
public class LicenseChecker {
	private final Context context;

	public LicenseChecker(Context context) {
		this.context = context;
	}

	public boolean isLicensed() {
		return App.getInstance().getSettings().hasValidatedCoupon();
	}

	/**
	 * Asks the coupon server in the background whether one of the device's accounts has a coupon;
	 * a refusal leaves the app unlicensed.
	 */
	public void checkLicense(final Activity activity) {
		// A plain thread with no callback: its result is visible only to later isLicensed calls,
		// and failures go only to the debug log.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Coupon.validateUser(activity);
				} catch (Exception e) {
					Log.d("BF3STATS", "No valid coupon: " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Validates the coupon now (CouponTask runs it in the background); throws with the server's
	 * reasons when no account has one.
	 */
	public void clearCache() throws IOException, Coupon.CouponException {
		// Uses the context given to the constructor rather than an activity, and lets failures
		// reach the caller.
		Coupon.validateUser(context);
	}
}
