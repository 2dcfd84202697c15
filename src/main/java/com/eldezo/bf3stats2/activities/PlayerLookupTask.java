/*
 * Looks up a new player through PlayerStatsManager.lookupPlayer in the background while a progress
 * dialog shows the step text and a percentage. The task passes itself as the ProgressListener, so
 * reportProgress runs during the lookup and posts updates to the dialog on the UI thread. When the
 * lookup completes, the dialog is dismissed. An error then goes to ErrorReporter, while success
 * sets RESULT_OK and finishes the activity.
 */
package com.eldezo.bf3stats2.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.cache.ProgressListener;
import com.eldezo.bf3stats2.utils.ErrorReporter;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.PlayerIdentity;

class PlayerLookupTask extends AsyncTask<Void, Void, Exception> implements ProgressListener {
    final NewPlayerActivity activity;
    final ProgressDialog progressDialog;
    private final PlayerIdentity player;
    private final PlayerStatsManager playerStore = App.getInstance().getPlayerStore();

    PlayerLookupTask(final NewPlayerActivity activity, final PlayerIdentity player) {
        this.activity = activity;
        this.player = player;
        // The two false arguments make the dialog non-indeterminate and not cancelable. The max of
        // 100 matches the scaling used in reportProgress.
        this.progressDialog = ProgressDialog.show(activity, "",
                activity.getString(R.string.player_lookup_desc), false, false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.show();
    }


    @Override protected Exception doInBackground(final Void... params) {
        try {
            playerStore.lookupPlayer(player, this);
            return null;
        } catch (final Exception e) {
            Log.e("BF3STATS", e.getMessage(), e);
            return e;
        }
    }

    @Override protected void onPostExecute(final Exception e) {
        onLookupFinished(e);
    }

    protected void onLookupFinished(final Exception e) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (final Exception ignore) {}
        // The dismiss sits in its own try, so a failure there still lets the result be handled.
        if (e != null){
            ErrorReporter.reportError(e, activity);
        } else {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }


    @Override public void reportProgress(final PlayerIdentity polledPlayer, final String step, final double progress) {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                progressDialog.setMessage(step);
                // progress is a fraction that the cast truncates: 0.42 shows as 42 of 100, and
                // 0.999 shows as 99.
                progressDialog.setProgress((int) (progress * 100));
            }
        });
    }
}
