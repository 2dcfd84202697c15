/*
 * Drives the real MainActivity under Robolectric to each pager position and checks the values
 * bound into that page's views for the player Alpha. openPage stores the players, launches the
 * activity, finds Alpha's row in the chooser by comparing each item's player, clicks it and
 * switches the pager without animation. It idles the main looper after each step so that posted
 * fragment and adapter work has run before any view is read. pageFragment relies on the tag format
 * FragmentPagerAdapter gives its fragments. The later tests cover how the lists react to
 * player-change notices, and how the image loader fills its caches or stays idle when downloads
 * are off.
 */
package com.eldezo.bf3stats2.ui;

import static com.eldezo.bf3stats2.AppRun.ALPHA;
import static com.eldezo.bf3stats2.AppRun.BRAVO;
import static com.eldezo.bf3stats2.AppRun.addPlayers;
import static com.eldezo.bf3stats2.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.a.PlayerRankStats;
import com.eldezo.bf3stats2.activities.MainActivity;
import com.eldezo.bf3stats2.cache.DataCache;
import com.eldezo.bf3stats2.cache.StatsListener;
import com.eldezo.bf3stats2.cache.Settings2;
import com.eldezo.bf3stats2.image.ImageRefBuilder;
import com.eldezo.bf3stats3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each stats page as a user reaches it: Alpha and Bravo are stored, the app starts on the
 * chooser, Alpha's row is tapped and the pager is moved to the page (order of TabList.defaultTabs).
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /** Starts the app, picks Alpha in the chooser, moves the pager to the page and returns its view. */
    static View openPage(int position) throws Exception {
        addPlayers(ALPHA, BRAVO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Runs the work the activity posted during setup, so the chooser list has its adapter and
        // rows before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView players = (ListView) activity.findViewById(R.id.player_list);
        int row = 0;
        // There is no bound on row: the loop relies on Alpha being among the stored players.
        while (!((PlayerRankStats) players.getAdapter().getItem(row)).toPlayer().equals(ALPHA)) {
            row++;
        }
        // performItemClick with a null view still passes the row position to the list's item click
        // listener; the id passed is 0.
        players.performItemClick(null, row, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
        // setCurrentItem with false switches without smooth scrolling, and this idle lets the
        // fragment at the new position create and bind its view.
        shadowOf(Looper.getMainLooper()).idle();
        // getView is null while the fragment has not created its view, so the text lookups in the
        // tests would throw.
        return pageFragment(activity, position).getView();
    }

    /** The pager's fragment at the position. */
    static Fragment pageFragment(FragmentActivity activity, int position) {
        // The pager lives inside the stats fragment, so its pages are in that fragment's child
        // fragment manager, not the activity's.
        Fragment stats = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // Example: position 3 looks up "android:switcher:" + R.id.pager + ":3"; findFragmentByTag
        // returns null if that page was never instantiated.
        return stats.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static View row(View page, int listId, int position) {
        AbsListView list = (AbsListView) page.findViewById(listId);
        // getChildAt indexes the rows currently laid out, so position counts from the first
        // attached row and is null past the last one.
        return list.getChildAt(position);
    }

    @Test
    public void general() throws Exception {
        View page = openPage(0);
        assertEquals("Alpha", text(page, R.id.lblPlayerName));
        assertEquals("298", text(page, R.id.stats_general_combat_kills));
    }

    @Test
    public void unlocks() throws Exception {
        View row = row(openPage(1), R.id.lstUnlocks, 0);
        assertEquals("M16A3", text(row, R.id.lblUnlockName));
        assertEquals("13000 / 30000 assault score", text(row, R.id.lblUnlockProgressText));
    }

    @Test
    public void kits() throws Exception {
        View assault = openPage(2).findViewById(R.id.loKitAssualt);
        assertEquals("13000 / 220000 score", text(assault, R.id.lblServiceStarProgress));
    }

    @Test
    public void weapons() throws Exception {
        View row = row(openPage(3), R.id.lstWeapons, 0);
        assertEquals("AK-74M", text(row, R.id.lblWeaponName));
        assertEquals("85", text(row, R.id.lblWeaponKills));
    }

    @Test
    public void vehicles() throws Exception {
        View row = row(openPage(4), R.id.lstVehicles, 0);
        assertEquals("M1 Abrams", text(row, R.id.lblVehicleName));
        assertEquals("25", text(row, R.id.lblVehicleKills));
    }

    @Test
    public void equipment() throws Exception {
        View row = row(openPage(5), android.R.id.list, 0);
        assertEquals("REPAIR TOOL", text(row, R.id.lblEquipmentsName));
        assertEquals("48", text(row, R.id.lblEquipmentV3));
    }

    @Test
    public void dogtagList() throws Exception {
        View row = row(openPage(6), R.id.lstDogtags, 0);
        assertEquals("Zulu", text(row, R.id.lblDogtagName));
        assertEquals("x2", text(row, R.id.lblDogtagCount));
    }

    @Test
    public void dogtagGrid() throws Exception {
        View page = openPage(7);
        assertEquals(2, ((AbsListView) page.findViewById(R.id.grdDogtags)).getCount());
        assertEquals("x2", text(row(page, R.id.grdDogtags, 1), R.id.lblDogtagCount));
    }

    @Test
    public void assignments() throws Exception {
        View row = row(openPage(8), R.id.grdAssignments, 0);
        assertEquals("Armor Basics", text(row, R.id.lblAssignmentName));
        // Only the end of the label is compared, so any text before the last criterion is not
        // checked.
        assertTrue(text(row, R.id.lblAssignmentCriterias).endsWith("25 of 50 - tank kills"));
    }

    @Test
    public void ribbons() throws Exception {
        assertEquals("x4", text(row(openPage(9), R.id.grdRibbons, 0), R.id.lblRibbonCount));
    }

    @Test
    public void medals() throws Exception {
        assertEquals("x2", text(row(openPage(10), R.id.grdMedals, 0), R.id.lblMedalCount));
    }

    @Test
    public void medalProgress() throws Exception {
        View row = row(openPage(11), R.id.lstMedals, 0);
        assertEquals("Assault Rifle Medal", text(row, R.id.lblMedalName));
        assertEquals("25 / 50 kills", text(row, R.id.lblMedalProgress));
    }

    @Test
    public void rankings() throws Exception {
        View row = row(openPage(12), R.id.lstRankings, 0); // by top percentage, lowest first
        assertEquals("longest headshot distance", text(row, R.id.lblRankName));
        assertEquals("11", text(row, R.id.lblRankRank));
    }

    @Test
    public void about() throws Exception {
        assertEquals("1.0", text(openPage(13), R.id.lblVersion));
    }

    @Test
    public void rateWithNoStoreInstalledStaysOnAbout() throws Exception {
        View page = openPage(13);
        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // when no installed activity matches; the test passes only if the click handler absorbs
        // that and records no started activity.
        shadowOf(App.getInstance()).checkActivities(true);
        page.findViewById(R.id.btnRate).performClick();
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
    }

    /**
     * Weapons, vehicles, medals, medal progress and rankings: the same player again keeps each
     * list's rows, and a change to no player empties the list and tells it so.
     */
    @Test
    public void listsFollowPlayerChanges() throws Exception {
        // A page view's context is the hosting activity, which is reused for every page in the
        // loop.
        FragmentActivity activity = (FragmentActivity) openPage(3).getContext();
        int[][] pages = { { 3, R.id.lstWeapons }, { 4, R.id.lstVehicles }, { 10, R.id.grdMedals },
                { 11, R.id.lstMedals }, { 12, R.id.lstRankings } };
        for (int[] page : pages) {
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page[0], false);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = pageFragment(activity, page[0]);
            Adapter adapter = ((AbsListView) fragment.getView().findViewById(page[1])).getAdapter();
            // Row count before a notice for the same player, compared afterwards to show the list
            // kept its rows.
            int rows = adapter.getCount();
            ((StatsListener) fragment).onPlayerChanged(App.getInstance().getPlayerStore().getCurrentStats());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("page " + page[0], rows, adapter.getCount());

            // A one-element array lets the anonymous observer count. It is registered only after
            // the same-player notice, so only the change to no player is counted.
            final int[] notices = { 0 };
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notices[0]++;
                }
            });
            ((StatsListener) fragment).onPlayerChanged(null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("page " + page[0], 0, adapter.getCount());
            // Exactly one onChanged: clearing the list must notify once, not zero times and not
            // once per removed row.
            assertEquals("page " + page[0], 1, notices[0]);
        }
    }

    @Test
    public void pictureComesFromTheImageHostIntoTheDiskAndMemoryCaches() throws Exception {
        final ImageView image = (ImageView) row(openPage(3), R.id.lstWeapons, 0).findViewById(R.id.imgWeapon);
        // The loader fills the view asynchronously, so the test waits until a drawable has been
        // set.
        waitFor(() -> image.getDrawable() != null);
        DataCache disk = App.getInstance().getDataCache();
        assertTrue(disk.hasImage("weapons/ak74m.png"));
        // Both the original and a copy named with the 0.300 scale are on disk, so the row's
        // request was a scaled one.
        assertTrue(disk.hasImage("weapons/ak74m-0.300.png"));
        disk.clearCache();
        // With the disk cache emptied, load still returns a bitmap for the same scaled ref.
        assertNotNull(App.getInstance().getImageLoader().load(new ImageRefBuilder("weapons/ak74m.png").scale(0.3).build()));
    }

    @Test
    public void withImageDownloadOffNothingIsFetched() throws Exception {
        // commit writes synchronously, so the setting is in place before openPage starts the app.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString(Settings2.IMAGE_DOWNLOAD_KEY, "off").commit();
        View row = row(openPage(3), R.id.lstWeapons, 0);

        // A probe whose original is already on disk needs no download; once it shows, the loader
        // has passed the page's requests.
        DataCache disk = App.getInstance().getDataCache();
        disk.saveImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "probe/p.png");
        final ImageView probe = new ImageView(row.getContext());
        App.getInstance().getImageLoader().request(new ImageRefBuilder("probe/p.png").view(probe, (Activity) row.getContext()).scale(0.5).build());
        waitFor(() -> probe.getDrawable() != null);

        assertNull(((ImageView) row.findViewById(R.id.imgWeapon)).getDrawable());
        // With downloads off, the weapon image stays empty and its original is never written to
        // disk.
        assertFalse(disk.hasImage("weapons/ak74m.png"));
    }
}
