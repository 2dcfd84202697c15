/*
 * Drives the widget through Robolectric shadows: widgets places widgets and reads their views,
 * alarms records scheduled alarms, and store reads the player data the app keeps. configure picks
 * the player from the configuration screen's rows, so addPlayers must run first. runUpdateService
 * stands in for the alarm starting the service and returns once the service stops itself.
 */
package com.eldezo.bf3stats2;

import static com.eldezo.bf3stats2.AppRun.ALPHA;
import static com.eldezo.bf3stats2.AppRun.BRAVO;
import static com.eldezo.bf3stats2.AppRun.addPlayers;
import static com.eldezo.bf3stats2.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldezo.bf3stats2.a.PlayerRankStats;
import com.eldezo.bf3stats2.a.StatsDatabase;
import com.eldezo.bf3stats2.activities.MainActivity;
import com.eldezo.bf3stats2.activities.WidgetConfigureActivity;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.cache.Settings2;
import com.eldezo.bf3stats2.utils.AppUtils;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.PlayerIdentity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The home-screen widget and the background update that refreshes it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final App app = App.getInstance();
    private final PlayerStatsManager store = app.getPlayerStore();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Places a widget as a home screen does and picks the player's row on its configuration screen;
     * waits until the rank image has reached the widget.
     */
    private int configure(PlayerIdentity player) throws Exception {
        // createWidget binds a new widget id to the provider with the player_bar layout, as
        // placing it on a home screen would.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.player_bar);
        WidgetConfigureActivity screen = Robolectric.buildActivity(WidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        ListView list = screen.getListView();
        int row = 0;
        // Scans the rows for the player, which must be among them.
        while (!((PlayerRankStats) list.getItemAtPosition(row)).toPlayer().equals(player)) {
            row++;
        }
        // The row index is also passed as the item id.
        list.performItemClick(null, row, row);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        final ImageView image = (ImageView) widgets.getViewFor(id).findViewById(R.id.imgPlayerLevel);
        // Waits until the image is no longer drawn from r0, the sign used here that the rank image
        // has reached the widget.
        waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.r0);
        return id;
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast is delivered on the main looper, so idle lets the receiver set or
        // cancel the alarm before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the update service as its alarm does and waits until it has stopped itself. */
    private void runUpdateService(Intent intent) throws Exception {
        // startCommand with flags 0 and start id 1, as the system would pass for a first start.
        final ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, intent).create()
                .startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    private long dateCheck(PlayerIdentity player) {
        // The time of the stats' last check; a later value shows that a fetch replaced the stored
        // stats.
        return store.getOrLoadStats(player).player.stats.date_check.getTime();
    }

    @Test
    public void configuredWidgetShowsTheRankBarOpensThePlayerAndFreesItsSlotOnRemoval() throws Exception {
        addPlayers(ALPHA, BRAVO);
        int id = configure(BRAVO);

        assertEquals(BRAVO, store.getPlayer(id));
        assertEquals("Bravo", text(id, R.id.lblPlayerName));
        // The platform pc is shown upper-cased.
        assertEquals("PC", text(id, R.id.lblPlatform));
        assertEquals("Rank 25", text(id, R.id.lblRankNumber));
        // Current points over points needed, the same two numbers the progress bar holds.
        assertEquals("2500 / 40000", text(id, R.id.lblPointsLevel));
        ProgressBar level = (ProgressBar) widgets.getViewFor(id).findViewById(R.id.pgrbLevel);
        assertEquals(40000, level.getMax());
        assertEquals(2500, level.getProgress());

        widgets.getViewFor(id).findViewById(R.id.layoutPlayerBar).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap's intent is started by hand, and the app then makes the widget's player current.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BRAVO, store.getCurrentStats().getPlayerId());

        // The deletion is delivered straight to the widget's provider; afterwards the widget id
        // maps to no player.
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertNull(store.getPlayer(id));
    }

    @Test
    public void bootAlarmRunsTheUpdateThatRefreshesPlayersAndWidgets() throws Exception {
        addPlayers(ALPHA);
        PlayerRankStats fresh = store.getPlayerRecord(ALPHA);
        // Writes a stale copy with the rank number one lower and 0 as the second constructor
        // argument, so the widget first shows an old rank that only a fetch can correct.
        new StatsDatabase(app).savePlayerStats(ALPHA, new PlayerRankStats(fresh.totalPointsToNextRank, 0,
                fresh.platform, fresh.name, fresh.rankNumber - 1, fresh.mediumImg, fresh.battlelogId), null, null, null);
        int id = configure(ALPHA);
        assertEquals("Rank " + (fresh.rankNumber - 1), text(id, R.id.lblRankNumber));
        long checked = dateCheck(ALPHA);

        // 3600000 ms is one hour; the setting is stored as a string.
        setting(Settings2.UPDATE_FREQ_KEY, "3600000");
        boot();
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(3600000, alarm.getIntervalMs());
        // Firing sends the alarm's pending intent, which starts the update service; the started
        // intent is then run by hand.
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        runUpdateService(started);

        // A later date_check, the real rank restored and the real points show that the service
        // fetched the player and refreshed the widget.
        assertTrue(dateCheck(ALPHA) > checked);
        assertEquals("Rank " + fresh.rankNumber, text(id, R.id.lblRankNumber));
        assertEquals(String.format("%d / %d", fresh.currentPointsToNextRank, fresh.totalPointsToNextRank),
                text(id, R.id.lblPointsLevel));
    }

    @Test
    public void updateFrequencyZeroOrUnsetCancelsTheAlarm() {
        // With the frequency never set, boot schedules no alarm.
        boot();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // 86400000 ms is one day.
        setting(Settings2.UPDATE_FREQ_KEY, "86400000");
        boot();
        assertEquals(86400000, alarms.peekNextScheduledAlarm().getIntervalMs());
        // 0 clears the alarm set by the previous boot.
        setting(Settings2.UPDATE_FREQ_KEY, "0");
        boot();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void updatePolicyDecidesWhetherPlayersAreFetched() throws Exception {
        addPlayers(ALPHA);
        long checked = dateCheck(ALPHA);
        setting(Settings2.PLAYER_UPDATE_KEY, "off");
        // With updates off, the service still runs and stops itself, but date_check is left
        // unchanged.
        runUpdateService(new Intent(app, UpdateService.class));
        assertEquals(checked, dateCheck(ALPHA));
        assertFalse(AppUtils.isAllowed(app.getSettings().getPlayerUpdateType()));

        setting(Settings2.PLAYER_UPDATE_KEY, "always");
        assertTrue(AppUtils.isAllowed(app.getSettings().getPlayerUpdateType()));

        setting(Settings2.PLAYER_UPDATE_KEY, "wifi");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With updates allowed only on wifi, permission follows the shadow's wifi state: connected
        // allows, disconnected forbids.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AppUtils.isAllowed(app.getSettings().getPlayerUpdateType()));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(AppUtils.isAllowed(app.getSettings().getPlayerUpdateType()));
    }
}
