package com.eldezo.bf3stats2.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.PlayerAdapter;
import com.eldezo.bf3stats2.WidgetProvider;
import com.eldezo.bf3stats2.a.PlayerRankStats;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats3.R;

/**
 * Widget configuration screen. The user picks a saved player, and that player is bound to the
 * widget id passed in by the host.
 */
public class WidgetConfigureActivity extends SherlockListActivity {
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private PlayerAdapter adapter;

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra leaves the id at INVALID_APPWIDGET_ID.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // If they gave us an intent without the widget id, just bail.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) finish();

        adapter = new PlayerAdapter(this, R.layout.player_bar);
        setListAdapter(adapter);
    }

    @Override protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final PlayerStatsManager playerStore = App.getInstance().getPlayerStore();
        final PlayerRankStats stats = adapter.getItem(position);
        // Stores the player for this widget id, then draws the widget at once with the chosen
        // player's stats.
        playerStore.assignSlot(stats.toPlayer(), widgetId);
        WidgetProvider.updateWidget(stats, widgetId, App.getInstance());

        // Make sure we pass back the original appWidgetId
        final Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // RESULT_OK together with the id tells the host to keep the placed widget.
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
