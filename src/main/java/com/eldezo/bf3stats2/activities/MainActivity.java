/*
 * Hosts the start screen. onCreate stacks the player chooser fragment and shows release notes.
 * Then, by how many players the PlayerStatsManager tracks, it opens the new-player screen or swaps
 * in the stats fragment. Each onStart sends an analytics view, acts on the launch intent, and may
 * refresh all players once the last update is an hour old. With two back-stack entries (chooser
 * plus stats), back pops to the chooser; otherwise it shows an interstitial ad and finishes. At
 * most one RefreshTask runs at a time. reportProgress and showMessage post their work to the UI
 * thread, so any thread may call them.
 */
package com.eldezo.bf3stats2.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.SparseBooleanArray;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import app.changelog.ChangelogDialog;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.cache.LicenseChecker;
import com.eldezo.bf3stats2.cache.MessageCallback;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.cache.ProgressListener;
import com.eldezo.bf3stats2.cache.Settings2;
import com.eldezo.bf3stats2.utils.AppUtils;
import com.eldezo.bf3stats2.utils.DownloadPolicy;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.PlayerIdentity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Launcher activity for Bf3Stats Android app.
 */
public class MainActivity extends SherlockFragmentActivity implements ProgressListener, MessageCallback {

    // -------------------- MEMBERS --------------------

    final PlayerStatsManager playerRepository = App.getInstance().getPlayerStore();
    /**
     * A new task is created only when this is null or has finished. It is volatile so each status
     * check reads the latest task reference.
     */
    private volatile RefreshTask updateTask;
    private final LicenseChecker imageCache = App.getInstance().getFeatureFlags();
    private final Settings2 appPreferences = App.getInstance().getSettings();
    /**
     * Recreated on every onStart, and loaded only when App.isFeatureEnabled() is false;
     * showInterstitialAd shows it only once loading has finished.
     */
    private InterstitialAd interstitialAd;

    // -------------------- ACTIVITY CALLBACKS --------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as the platform rejects window features requested after
        // content is set.
        requestWindowFeatures();
        forceOverflowMenu();

        setContentView(R.layout.main);

        // Empties any back stack restored from savedInstanceState. The chooser pushed next is then
        // the bottom entry, which the back-stack count checks in onBackPressed and
        // onOptionsItemSelected rely on.
        clearBackStack();
        showPlayerChooser();

        initImageCache();

        showReleaseNotesIfNew();

        // A fresh start already shows the chooser, so the launcher action has nothing to return
        // from; handleLaunchIntent acts on it only for a later intent.
        getIntent().setAction("processed");

        // Runs after the chooser is stacked. A single player's stats then replace it with the
        // chooser still beneath, and back returns to it.
        autoSelectPlayer();

        // Hide progress indicators on startup
        setSupportProgressBarIndeterminateVisibility(false);
        setSupportProgressBarVisibility(false);
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // Items appear in the order added, not by id, so compare (id 5) sits second; each id must
        // match a case in onOptionsItemSelected.
        menu.add(0, NEW_PLAYER_ID, 0, R.string.new_player).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, COMPARE_PLAYER_ID, 0, R.string.compare_player).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        menu.add(0, UPDATE_ALL_ID, 0, R.string.update_all).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, UPDATE_CURRENT_ID, 0, R.string.update_current_player).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        menu.add(0, SETTINGS_ID, 0, R.string.settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, CHANGELOG_ID, 0, R.string.changelog_menu_item).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case UPDATE_ALL_ID:
                updateAllPlayers();
                break;

            case UPDATE_CURRENT_ID:
                updateCurrentPlayer();
                break;

            case SETTINGS_ID:
                openSettings();
                break;

            case NEW_PLAYER_ID:
                openNewPlayer();
                break;

            case COMPARE_PLAYER_ID:
                showComparePlayerDialog();
                break;

            case CHANGELOG_ID:
                new ChangelogDialog(this).createChangelogDialog().show();
                break;

            case android.R.id.home:
                // ActionBar "home"/icon click - pop back to start screen, if possible
                if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
                    // A count of 2 means the stats entry sits on the chooser, so this pop lands on
                    // the chooser; the item still goes on to the superclass.
                    onBackPressed();
                }
                // fall through to default handling

            default:
                // result stays true only for the items handled above; home and unknown ids return
                // whatever the superclass reports.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Any other count, including the chooser alone, leaves the app instead of popping a
        // fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() != 2) {
            // normal navigation - someone pressed "back"
            showInterstitialAd();
            // The ad is shown only if already loaded, so pressing back never waits on an ad
            // request.
            finish();
        } else {
            // handle fragment navigation
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Start app tracking
        Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics);
        tracker.setScreenName("Main");
        // setNewSession makes every onStart, including a return from another activity, count as a
        // new analytics session.
        tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());

        // Runs on every start, not only the first. A player extra or an intent stored by
        // onNewIntent is handled when the activity comes back, and the hourly auto-update check
        // runs each time.
        handleLaunchIntent();
        loadAds();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only stores the intent, so getIntent stops returning the first launch intent;
        // handleLaunchIntent acts on it at the next onStart.
        setIntent(intent);
    }

    // -------------------- HELPERS --------------------

    private static final int NEW_PLAYER_ID = 1;
    /**
     * Menu item ids. Their values only need to be distinct, because menu order comes from
     * onCreateOptionsMenu.
     */
    private static final int COMPARE_PLAYER_ID = 5;
    private static final int UPDATE_ALL_ID = 2;
    private static final int UPDATE_CURRENT_ID = 3;

    private static final int SETTINGS_ID = 4;

    private static final int CHANGELOG_ID = 6;

    private void showReleaseNotesIfNew() {
        ChangelogDialog notes = new ChangelogDialog(this);

        if (notes.shouldShow()) {
            notes.createUpdateDialog().show();
        }
    }

    private void autoSelectPlayer() {
        List<PlayerIdentity> players = playerRepository.getPlayers();

        // With no players the new-player screen opens, and with exactly one its stats are shown.
        // With two or more the chooser stays so the user can pick.
        if (players.isEmpty()) {
            openNewPlayer();
        } else if (players.size() == 1) {
            // Loads the player before the stats fragment is pushed, the same order
            // handleLaunchIntent uses.
            playerRepository.ensureLoaded(players.get(0));
            showPlayerStats();
        }
    }

    /**
     * Forces the overflow menu, even on devices with a hardware menu key.
     */
    private void forceOverflowMenu() {
        // Any reflection failure, such as the field being absent on a platform version, is
        // swallowed and leaves menu behaviour unchanged.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // The field is private in ViewConfiguration, so it is reached by reflection. Setting
            // it to false makes the framework report no permanent menu key.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
    }

    private void requestWindowFeatures() {
        // Both are requested so the title bar can show the progress bar and the spinner that
        // reportProgress drives.
        requestWindowFeature((long) Window.FEATURE_PROGRESS);
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    private void initImageCache() {

        imageCache.checkLicense(this);
    }

    private void autoUpdateIfStale() {

        // Update all players if the last update is at least an hour old
        DownloadPolicy policy = appPreferences.getPlayerUpdateType();

        // 3,600,000 ms. Example: an update 30 minutes ago gives 1,800,000, below the limit, so
        // nothing runs. At 61 minutes a refresh starts, but only if the network is up and the
        // download policy allows it.
        long oneHour = 60 * 60 * 1000;
        if ((System.currentTimeMillis() - appPreferences.getLastUpdate()) >= oneHour) {
            if (AppUtils.isNetworkAvailable() && AppUtils.isAllowed(policy)) {
                updateAllPlayers();
            }
        }
    }

    /**
     * Handles args passed in by intent (from home widget, launcher shortcut etc)
     */
    private void handleLaunchIntent() {

        // If launched from the app icon, return to the player chooser
        String action = getIntent().getAction();
        if (action != null && action.equals(Intent.ACTION_MAIN)) {

            // blank action so we don't do this again
            getIntent().setAction("processed");
            // Flags 0 pop every entry above the named chooser entry but keep the chooser itself.
            getSupportFragmentManager().popBackStack(PLAYER_CHOOSER_STACK_NAME, 0);
        }

        Intent i = getIntent();
        // A missing extra gives null, so ordinary launches skip this block; removing the extra
        // stops a later onStart from reopening the same stats.
        PlayerIdentity player = (PlayerIdentity) i.getSerializableExtra("player");
        if (player != null) {
            // blank player so we don't do this again
            i.removeExtra("player");


            if (playerRepository.isTracked(player)) {
                playerRepository.ensureLoaded(player);
                showPlayerStats();
            } else {
                // gracefully handle bad input / deleted player
                Toast.makeText(this, "Cannot find player with name '" + player.getName() + "'\n(Is widget referring to deleted player?)", Toast.LENGTH_LONG).show();
            }
        }

        // Runs whether or not an intent was handled, so returning to the app after an hour can
        // trigger a full refresh.
        autoUpdateIfStale();
    }

    private void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();

        // popBackStack only queues the pop, so the count does not shrink inside the loop and one
        // pop is queued per entry present.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }

    private void showPlayerChooser() {
        android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // add keeps anything already in the container. The named entry is the target that
        // handleLaunchIntent and openNewPlayer pop back to.
        transaction.add(R.id.main_fragment_container, new PlayerChooserFragment());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        transaction.addToBackStack(PLAYER_CHOOSER_STACK_NAME);
        transaction.commit();
    }

    private static final String PLAYER_CHOOSER_STACK_NAME = "player_chooser_fragment";

    private void showPlayerStats() {
        android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace takes the chooser out of view; back pops this unnamed entry and restores it.
        transaction.replace(R.id.main_fragment_container, new StatsTabsFragment());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void updateAllPlayers() {
        // A request made while a refresh is pending or running is dropped, not queued.
        if (updateTask == null || updateTask.getStatus() == AsyncTask.Status.FINISHED) {
            updateTask = new RefreshTask(this);
            // Passing true here, where updateCurrentPlayer passes false, is the only difference
            // between the two refreshes started from this class.
            updateTask.execute(true);
        }
    }

    private void updateCurrentPlayer() {
        // Does nothing unless the repository holds current stats. It shares the single-task guard
        // with updateAllPlayers, so either refresh blocks the other.
        if (playerRepository.hasCurrentStats()) {
            if (updateTask == null || updateTask.getStatus() == AsyncTask.Status.FINISHED) {
                updateTask = new RefreshTask(this);
                updateTask.execute(false);
            }
        }
    }

    private void openNewPlayer() {
        // Pops back to the chooser first, so the chooser rather than a stats page is underneath
        // when NewPlayerActivity returns.
        getSupportFragmentManager().popBackStack(PLAYER_CHOOSER_STACK_NAME, 0);
        Intent i = new Intent(this, NewPlayerActivity.class);
        startActivityForResult(i, 0);
    }

    private void openSettings() {
        Intent i = new Intent(this, SettingsActivity.class);
        startActivityForResult(i, 0);
    }

    // -------------------- ADS --------------------

    private void loadAds() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        // showInterstitialAd uses the same check, so with the feature on no ad is ever requested
        // or shown.
        if (!App.getInstance().isFeatureEnabled()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private void showInterstitialAd() {
        if (!App.getInstance().isFeatureEnabled()) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    // -------------------- PROGRESS UI --------------------

    @Override
    public void showMessage(final String msg) {
        // UI updates must be made on main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A TextView with LinkMovementMethod is used instead of the dialog's plain
                // message, so links in the HTML can be tapped.
                final TextView tv = new TextView(MainActivity.this);

                // allow html
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(Html.fromHtml(msg));

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setView(tv);
                builder.setTitle("Important announcement!");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    public void reportProgress(final PlayerIdentity player, final String currentAction, final double progress) {

        // UI updates must be made on main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActionBar actBar = getSupportActionBar();

                // A null player blanks the title instead of leaving the previous one.
                if (player != null) {
                    actBar.setTitle(player.toString());
                } else {
                    actBar.setTitle("");
                }

                // The spinner is switched on with every report; it starts hidden from onCreate.
                setSupportProgressBarIndeterminateVisibility(true);
                actBar.setSubtitle(currentAction);
                // Window progress runs from 0 to 10000, so progress is taken as a fraction: 0.25
                // becomes 2500.
                setSupportProgress((int) (progress * 10000));
            }
        });
    }

    // -------------------- COMPARISONS --------------------

    private void showComparePlayerDialog() {
        // Read once and captured by the OK handler, so checked positions index the same list the
        // names were built from.
        final List<PlayerIdentity> players = playerRepository.getPlayers();

        CharSequence[] names = new CharSequence[players.size()];
        for (int i = 0; i < players.size(); i++) {
            names[i] = players.get(i).toString();
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_player_to_compare)
                .setMultiChoiceItems(names, null, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // nothing to do, selection is read when OK is pressed
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog ad = (AlertDialog) dialog;
                        SparseBooleanArray checked = ad.getListView().getCheckedItemPositions();
                        // A row checked and unchecked again stays in the array, as false.
                        for (int i = checked.size() - 1; i >= 0; i--) {
                            // Walks from the end so that deleting an entry does not shift the
                            // indices still to be visited.
                            if (!checked.valueAt(i)) checked.delete(checked.keyAt(i));
                        }

                        // Example: rows 0, 2 and 3 checked, then 3 unchecked, leave {0:true,
                        // 2:true, 3:false}. The false entry is deleted, the size is 2, and players
                        // 0 and 2 are compared.
                        if (checked.size() != 2) {
                            Toast.makeText(MainActivity.this, "Error: Select exactly 2 players", Toast.LENGTH_SHORT).show();

                        } else {
                            // keyAt returns keys in ascending order, so player1 is the one higher
                            // in the list.
                            PlayerIdentity p1 = players.get(checked.keyAt(0));
                            PlayerIdentity p2 = players.get(checked.keyAt(1));

                            Intent intent = new Intent(MainActivity.this, CompareActivity.class);
                            intent.putExtra("player1", p1);
                            intent.putExtra("player2", p2);
                            MainActivity.this.startActivity(intent);
                        }
                    }
                })
                .create()
                .show();
    }

}
