/*
 * Refreshes stats through MainActivity's playerRepository off the UI thread while the action bar
 * progress indicators are shown. onPreExecute turns them on and doInBackground runs the update.
 * onPostExecute turns them off, clears the subtitle, resets the title to the app name and passes
 * any error to ErrorReporter.
 */
package com.eldezo.bf3stats2.activities;

import android.os.AsyncTask;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.utils.ErrorReporter;
import com.eldezo.bf3stats3.R;

/**
 * With true it updates all players, reporting progress and messages to the activity; with false
 * it refreshes the current player. The result is the caught exception, or null.
 */
class RefreshTask extends AsyncTask<Boolean, Void, Exception> {
    final MainActivity activity;

    RefreshTask(final MainActivity activity) {
        this.activity = activity;
    }

    @Override protected void onPreExecute() {
        activity.setSupportProgressBarVisibility(true);
        activity.setSupportProgressBarIndeterminateVisibility(true);
        activity.setSupportProgress(0);
    }

    @Override protected Exception doInBackground(final Boolean... params) {
        try {
            // execute must be given one Boolean. An empty array or a null element throws here, and
            // that exception becomes the task result.
            boolean updateAll = params[0];
            if (updateAll) {
                activity.playerRepository.updateAllPlayers(activity, activity);
            } else {
                final PlayerData player = activity.playerRepository.getCurrentStats();
                // With no current player nothing is fetched, and the task still ends as a success.
                if (player != null) activity.playerRepository.updatePlayerStats(player.getPlayerId(), activity);
            }
            return null;
        } catch (final Exception e) {
            Log.e("BF3STATS", e.getMessage(), e);
            return e;
        }
    }

    @Override protected void onPostExecute(final Exception e) {
        activity.setSupportProgressBarVisibility(false);
        activity.setSupportProgressBarIndeterminateVisibility(false);
        final ActionBar ab = activity.getSupportActionBar();
        // This reset runs on success and failure alike, before any error is reported.
        ab.setSubtitle(null);
        ab.setTitle(activity.getString(R.string.app_name));
        if (e != null) {
            ErrorReporter.reportError(e, activity);
        }
    }

}
