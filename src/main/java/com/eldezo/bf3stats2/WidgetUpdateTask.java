/*
 * Refreshes the stats of every stored player in the background, then stops the service that
 * started it. doInBackground hands off to updateWidgets, which checks the configured player update
 * type through AppUtils.isAllowed. If it is allowed, the PlayerStatsManager updates each player
 * using the service's listener. onPostExecute then calls stopSelf. The repository and settings
 * come from the App singleton when the task is constructed.
 */
package com.eldezo.bf3stats2;

import android.os.AsyncTask;
import android.util.Log;

import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.cache.Settings2;
import com.eldezo.bf3stats2.utils.AppUtils;
import com.eldezo.bf3statsfetch.PlayerIdentity;

import java.util.Set;

class WidgetUpdateTask extends AsyncTask<Void, Void, Void> {

	private final PlayerStatsManager repository = App.getInstance().getPlayerStore();
	private final Settings2 settings = App.getInstance().getSettings();

	final UpdateService service;

	WidgetUpdateTask(UpdateService service) {
		this.service = service;
	}

	protected Void updateWidgets(Void... params) {
		// Any exception ends the loop early and is logged. The remaining players are skipped, and
		// onPostExecute still stops the service.
		try {
			Log.d("BF3STATS", "Initiating automatic widget update");
			// When the update type is not allowed, no player is touched, but the service is still
			// stopped afterwards.
			if (AppUtils.isAllowed(settings.getPlayerUpdateType())) {
				Set<PlayerIdentity> allPlayers = repository.getPlayerSet();
				for (PlayerIdentity player : allPlayers) {
					repository.updatePlayerStats(player, service.listener);
				}
				Log.d("BF3STATS", "Automatic widget update finished!");
			} else {
				Log.d("BF3STATS", "No widgets to update");
			}
		} catch (Exception e) {
			Log.e("BF3STATS", "Automatic widget update failed", e);
		}
		return null;
	}

	protected void stopUpdateService(Void empty) {
		service.stopSelf();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return updateWidgets(params);
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		stopUpdateService(aVoid);
	}
}
