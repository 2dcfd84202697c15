/*
 * Runs activity.imageCache.clearCache() off the UI thread while a progress dialog is up, then
 * reports the outcome in a toast. The constructor shows the dialog. doInBackground returns any
 * thrown exception instead of letting it escape. onPostExecute passes that value on the UI thread
 * to onCouponResult, which dismisses the dialog and picks one of three messages.
 */
package com.eldezo.bf3stats2.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.eldezo.bf3stats3.R;

import java.io.IOException;

/**
 * Shows a progress dialog, validates the coupon (LicenseChecker.clearCache) in the background,
 * then toasts the outcome.
 */
class CouponTask extends AsyncTask<Void, Void, Exception> {
    final SettingsActivity activity;
    private final ProgressDialog dialog;

    CouponTask(final SettingsActivity activity) {
        this.activity = activity;
        dialog = ProgressDialog.show(activity, "", activity.getString(R.string.validating_coupon));
        dialog.show();
    }

    @Override protected Exception doInBackground(final Void... params) {
        try {
            activity.imageCache.clearCache();
            return null;
        } catch (final Exception e) {
            return e;
        }
    }

    @Override protected void onPostExecute(final Exception e) {
        onCouponResult(e);
    }

    protected void onCouponResult(final Exception e) {
        try {
            // The isShowing check skips a dialog that is already gone. Any exception from
            // dismissing or toasting is swallowed by the outer catch, so the task then ends
            // without a message.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (e != null) {
                // An IOException gets the connection-failure text and any other exception gets the
                // activation-failure text. Both append the exception message after a colon and
                // newline, and both log the same debug line.
                if (e instanceof IOException) {
                    Toast.makeText(activity,
                            activity.getString(R.string.could_not_connect_to_coupon_server) + ":\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                    Log.d("BF3STATS", "Coupon not registered: " + e.getMessage());
                } else {
                    Toast.makeText(activity,
                            activity.getString(R.string.could_not_activate_coupon) + ":\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                    Log.d("BF3STATS", "Coupon not registered: " + e.getMessage());
                }
            } else {
                Toast.makeText(activity, activity.getString(R.string.coupon_activated), Toast.LENGTH_LONG).show();
                Log.d("BF3STATS", "Coupon registered! :D");
            }
        } catch (final Exception ignore) {}
    }
}
