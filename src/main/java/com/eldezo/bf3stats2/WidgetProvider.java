/*
 * Home-screen widget provider that shows one stored player's platform, name, rank and progress per
 * widget. Each widget id maps to a player slot in the shared player store. onUpdate redraws
 * widgets whose slot holds a player, and onDeleted frees the slots of removed widgets.
 * updateWidget builds the whole RemoteViews, requests the rank icon and sets a click that opens
 * MainActivity for that player.
 */
package com.eldezo.bf3stats2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.eldezo.bf3stats2.a.PlayerRankStats;
import com.eldezo.bf3stats2.activities.MainActivity;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.image.ImageLoader;
import com.eldezo.bf3stats2.image.ImageRefBuilder;
import com.eldezo.bf3statsfetch.PlayerIdentity;
import com.eldezo.bf3stats3.R;

public class WidgetProvider extends AppWidgetProvider {
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		PlayerStatsManager playerStore = App.getInstance().getPlayerStore();

		for (int id : appWidgetIds) {
			playerStore.removeSlot(id);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		PlayerStatsManager playerStore = App.getInstance().getPlayerStore();
		for (int appWidgetId : appWidgetIds) {
			PlayerIdentity id = playerStore.getPlayer(appWidgetId);
			// Widgets that have no assigned player are left unchanged.
			if (id == null) {
				continue;
			}

			PlayerRankStats player = playerStore.getPlayerRecord(id);
			updateWidget(player, appWidgetId, context);
		}
	}

	public static void updateWidget(PlayerRankStats rankStats, int widgetId, Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.player_bar);
		ImageLoader imageLoader = App.getInstance().getImageLoader();



		views.setTextViewText(R.id.lblPlatform, rankStats.platform.asPrettyName());
		views.setTextViewText(R.id.lblPlayerName, rankStats.name);
		views.setTextViewText(R.id.lblPointsLevel, String.format("%d / %d",
				rankStats.currentPointsToNextRank, rankStats.totalPointsToNextRank));
		views.setTextViewText(R.id.lblRankNumber,  "Rank " + rankStats.rankNumber);
		views.setProgressBar(R.id.pgrbLevel,
				(int)rankStats.totalPointsToNextRank,
				(int)rankStats.currentPointsToNextRank, false);

		// A drawable resource fills the icon until the image loader supplies the player's image
		// for this widget.
		views.setImageViewResource(R.id.imgPlayerLevel, R.drawable.r0);
		imageLoader.request(new ImageRefBuilder(rankStats.mediumImg).widget(views, R.id.imgPlayerLevel, widgetId).build());

		// on click -> launch activity for user
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("player", rankStats.toPlayer());
		// SINGLE_TOP together with CLEAR_TOP reuses an existing MainActivity in the task instead
		// of stacking a new one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The widget id is the request code, so each widget keeps its own PendingIntent. With one
		// shared code, FLAG_UPDATE_CURRENT would make every widget open the player set last.
		views.setOnClickPendingIntent(R.id.layoutPlayerBar,
				PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		appWidgetManager.updateAppWidget(widgetId, views);
	}

}
