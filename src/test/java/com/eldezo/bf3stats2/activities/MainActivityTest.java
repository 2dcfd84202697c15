/*
 * Exercises MainActivity's start-up decisions and menu actions, together with the add-player
 * screen, through Robolectric. launch and start build the activity, run its lifecycle to resumed
 * and idle the main looper, so posted work such as dialogs, fragment commits and activity starts
 * has happened before any assertion. shown reads the fragment in the main container to tell the
 * player chooser from the stats tabs. select feeds a menu item id through onOptionsItemSelected as
 * the action bar would. Lookups and updates run off the main thread, so the tests poll with
 * waitFor and check the shared PlayerStatsManager held in store.
 */
package com.eldezo.bf3stats2.activities;

import static com.eldezo.bf3stats2.AppRun.ALPHA;
import static com.eldezo.bf3stats2.AppRun.BRAVO;
import static com.eldezo.bf3stats2.AppRun.addPlayers;
import static com.eldezo.bf3stats2.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.a.PlayerRankStats;
import com.eldezo.bf3stats2.a.StatsDatabase;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.PlayerIdentity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Taken from the App singleton when the test instance is created, so every test reads and
     * changes the same store that the activities use.
     */
    private final PlayerStatsManager store = App.getInstance().getPlayerStore();

    private static MainActivity start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs the work posted during start-up, such as fragment transactions and dialogs, before
        // the activity is returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The app as the launcher starts it, with the main looper run. */
    static MainActivity launch() {
        // The launcher Intent carries no player extra, so MainActivity decides what to show from
        // the stored players alone.
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private Fragment shown(MainActivity activity) {
        // The fragment in the main container shows which screen MainActivity decided to display.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    private void select(MainActivity activity, int itemId) {
        // The Robolectric menu item is wrapped in ActionBarSherlock's MenuItemWrapper because that
        // is the type the options handler here is given.
        activity.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(new RoboMenuItem(itemId)));
    }

    @Test
    public void firstStartShowsReleaseNotesOnceAndOpensTheAddScreen() {
        MainActivity activity = launch();

        // With no player stored, the first start launches NewPlayerActivity.
        assertEquals(NewPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notes.isShowing());
        // The neutral button of the release notes opens the full changelog as a new dialog.
        notes.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Full changelog", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
        // A second launch shows no notes, so the latest dialog stays the same instance.
        launch();
        assertSame(full, ShadowAlertDialog.getLatestAlertDialog());
        // Entries under the Ads tag show that an ad request was made while no coupon is set.
        assertTrue(ShadowLog.getLogsForTag("Ads").size() > 0);
    }

    @Test
    public void addScreenStoresAFoundPlayerAndReportsErrors() throws Exception {
        final NewPlayerActivity add = Robolectric.buildActivity(NewPlayerActivity.class).setup().get();
        ((RadioButton) add.findViewById(R.id.platform_ps3)).setChecked(true);
        ((EditText) add.findViewById(R.id.player_name_field)).setText(" Charlie ");
        // The name was entered with spaces around it, and the store holds it trimmed.
        add.findViewById(R.id.add_player_button).performClick();
        // The lookup runs off the main thread; the screen finishing marks success.
        waitFor(() -> add.isFinishing());
        assertEquals(1, store.getPlayers().size());
        assertEquals("Charlie", store.getPlayers().get(0).getName());

        final NewPlayerActivity again = Robolectric.buildActivity(NewPlayerActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.player_name_field)).setText("Nobody");
        again.findViewById(R.id.add_player_button).performClick();
        // A failed lookup shows a toast and keeps the screen open, leaving the store unchanged.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not found"));
        assertFalse(again.isFinishing());
        assertEquals(1, store.getPlayers().size());

        // Turning the device while the lookup runs keeps the screen that the lookup closes.
        final ActivityController<NewPlayerActivity> turned = Robolectric.buildActivity(NewPlayerActivity.class).setup();
        ((EditText) turned.get().findViewById(R.id.player_name_field)).setText("Alpha");
        turned.get().findViewById(R.id.add_player_button).performClick();
        Configuration landscape = new Configuration(turned.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The controller carries the activity through the configuration change, so turned.get()
        // names the screen that is now in front and that the running lookup must finish.
        turned.configurationChange(landscape);
        waitFor(() -> turned.get().isFinishing());
        // The turned lookup stored Alpha alongside Charlie.
        assertEquals(2, store.getPlayers().size());
    }

    @Test
    public void oneStoredPlayerOpensItsStatsAndSeveralKeepTheChooser() throws Exception {
        addPlayers(ALPHA);
        // A single stored player skips the chooser and opens the stats tabs.
        assertTrue(shown(launch()) instanceof StatsTabsFragment);

        // Bravo joins Alpha in the same store, giving the next launch two players.
        addPlayers(BRAVO);
        MainActivity activity = launch();
        assertTrue(shown(activity) instanceof PlayerChooserFragment);
        ListView list = (ListView) activity.findViewById(R.id.player_list);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void deleteFromTheChooserRemovesThePlayer() throws Exception {
        addPlayers(ALPHA, BRAVO);
        MainActivity activity = launch();
        final PlayerChooserFragment chooser = (PlayerChooserFragment) shown(activity);
        final ListView list = (ListView) activity.findViewById(R.id.player_list);

        // The context item with id 0 is treated by the test as delete; its menu info points at
        // list row 0, which is Alpha.
        chooser.onContextItemSelected(new RoboMenuItem(0) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new android.widget.AdapterView.AdapterContextMenuInfo(list, 0, 0);
            }
        });
        // Idling runs the posted list refresh before the adapter is counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getCount());
        assertEquals(BRAVO, store.getPlayers().get(0));
        // A fresh StatsDatabase reads the persisted data, showing that the removal reached the
        // database and not only the in-memory list.
        assertFalse(new StatsDatabase(activity).getPlayers().contains(ALPHA));
    }

    @Test
    public void updateAllRefreshesEveryPlayerAndShowsWhatFailed() throws Exception {
        addPlayers(ALPHA);
        PlayerRankStats alpha = store.getPlayerRecord(ALPHA);
        // A record for the identity Ghost is saved straight to the database using Alpha's data, so
        // the update-all run meets a player whose refresh is reported as failed.
        new StatsDatabase(App.getInstance()).savePlayerStats(new PlayerIdentity("Ghost", "pc"), alpha,
                store.getCurrentStats().player.getUnderlyingData(), null, null);
        // The last update time of 0 is what makes the stored data stale for the next launch.
        App.getInstance().getSettings().setLastUpdate(0);
        // before lets the wait tell a newly written update time from the old one.
        long before = System.currentTimeMillis();

        MainActivity activity = launch(); // the data is stale, so the start updates all players
        waitFor(() -> App.getInstance().getSettings().getLastUpdate() >= before);
        // The failure summary arrives as a dialog with this title once the update has run.
        waitFor(() -> "Important announcement!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        // The message names the failed player with its platform in capitals.
        assertTrue(((TextView) shadowOf(message).getView()).getText().toString().startsWith("Ghost (PC)"));
        assertTrue(store.getPlayerRecord(ALPHA) != null);
        // The action bar subtitle clears once the update has finished.
        waitFor(() -> activity.getSupportActionBar().getSubtitle() == null);
    }

    @Test
    public void updateCurrentRefreshesTheShownPlayer() throws Exception {
        addPlayers(ALPHA);
        MainActivity activity = launch();
        // The check date of the shown stats before the update; a later date proves the refresh
        // stored new data.
        long checked = store.getCurrentStats().player.stats.date_check.getTime();

        // Menu item 3 is the action this test treats as updating the shown player.
        select(activity, 3);
        waitFor(() -> store.getCurrentStats().player.stats.date_check.getTime() > checked);
    }

    @Test
    public void playerExtraOpensThatPlayerOrSaysItIsUnknown() throws Exception {
        addPlayers(ALPHA, BRAVO);
        // The extra names Bravo although two players are stored, so the stats open directly
        // instead of the chooser.
        MainActivity activity = start(new Intent().putExtra("player", BRAVO));
        assertTrue(shown(activity) instanceof StatsTabsFragment);
        assertEquals(BRAVO, store.getCurrentStats().getPlayerId());

        // An identity that is not in the store gets a toast instead of stats.
        start(new Intent().putExtra("player", new PlayerIdentity("Nobody", "pc")));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot find player"));
    }

    @Test
    public void adsAreRequestedOnlyWhenUnlicensed() {
        // A valid coupon licenses the app, so no ad request should be logged.
        App.getInstance().getSettings().setValidCoupon();
        // Clearing earlier logs keeps lines from other starts out of the check.
        ShadowLog.clear();
        launch();
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
        assertNotNull(ShadowLog.getLogsForTag("Analytics"));
    }

    @Test
    public void changelogMenuShowsTheNotes() {
        MainActivity activity = launch();
        // Resetting the dialogs first ensures that the dialog read is the one the menu opened and
        // not the release notes.
        ShadowAlertDialog.reset();
        select(activity, 6);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = (TextView) dialog.findViewById(R.id.changelog_version);
        // The changelog dialog's version field starts with the version label.
        assertTrue(text.getText().toString().startsWith("Version 1.0"));
    }
}
