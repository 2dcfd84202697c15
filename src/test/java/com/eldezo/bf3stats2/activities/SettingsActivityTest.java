/*
 * Checks SettingsActivity along the path a user takes. openSettings launches MainActivity, picks
 * the settings menu item and builds, through open, whatever activity the started Intent names.
 * click finds a preference row by its key in the list adapter and taps it, choose then picks an
 * entry in the list dialog that the tap opened, and drag replays a press, move and release over
 * ListView rows. Each effect is checked where it lands: the image loader, the alarm manager, the
 * default locale, toasts, and the pager that a fresh MainActivity shows.
 */
package com.eldezo.bf3stats2.activities;

import static com.eldezo.bf3stats2.AppRun.ALPHA;
import static com.eldezo.bf3stats2.AppRun.addPlayers;
import static com.eldezo.bf3stats2.AppRun.waitFor;
import static com.eldezo.bf3stats2.activities.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.Tab;
import com.eldezo.bf3stats2.UpdateService;
import com.eldezo.bf3stats2.image.ImageLoader;
import com.eldezo.bf3stats2.image.ImageRef;
import com.eldezo.bf3stats2.image.ImageRefBuilder;
import com.eldezo.bf3stats3.R;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Every test and every activity share this singleton, so settings changed here are the ones
     * the screens read.
     */
    private final App app = App.getInstance();

    private static void idle() {
        // Runs the work posted to the main thread, such as dialogs and list refreshes, before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Menu Settings of a launched MainActivity, and the screen it starts. */
    private static SettingsActivity openSettings() {
        MainActivity main = launch();
        // Clearing earlier starts, such as the add-player screen on a first launch, makes the next
        // read return the settings Intent.
        shadowOf(main).clearNextStartedActivities();
        main.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(4)));
        return (SettingsActivity) open(shadowOf(main).getNextStartedActivity()).get();
    }

    private static ActivityController<? extends Activity> open(Intent intent) {
        try {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            idle();
            return screen;
        } catch (ClassNotFoundException e) {
            // A component whose class cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    /** A tap on the settings row with this key. */
    private static void click(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows without a key never match, because equals is called on the searched key.
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // performItemClick at the adapter position is how the preference list receives a
                // row tap.
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** Opens a list setting and picks its entry at this index. */
    private static void choose(SettingsActivity settings, String key, int index) {
        click(settings, key);
        // clickOnItem picks the entry at this index in the list dialog that the row opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    @Test
    public void settingsTakeEffectAtOnce() throws Exception {
        SettingsActivity settings = openSettings();
        ImageLoader loader = app.getImageLoader();
        ImageView view = new ImageView(settings);
        ImageRef image = new ImageRefBuilder("ranks/m/r12.png").view(view, settings).build();
        loader.request(image);
        // The image loads asynchronously; a drawable on the view shows that it reached the cache.
        waitFor(() -> view.getDrawable() != null);
        click(settings, "clear_cache");
        assertNull(loader.load(image)); // neither in memory nor on disk
        assertEquals("Image cache cleared", ShadowToast.getTextOfLatestToast());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        choose(settings, "UPDATE_FREQ_KEY", 1);
        // Entry 1 of the update frequency list schedules a repeating alarm every 3600000 ms, which
        // is one hour.
        assertEquals(3600000, alarms.peekNextScheduledAlarm().getIntervalMs());
        // The alarm's pending intent targets UpdateService.
        assertEquals(UpdateService.class.getName(), shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        choose(settings, "UPDATE_FREQ_KEY", 0);
        // Entry 0 cancels the alarm, leaving none scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        choose(settings, "MEM_CACHE_SIZE_KEY", 3);
        // Entry 3 sets the loader's memory cache limit to 16 * 1024 * 1024 = 16777216, read by
        // reflection from the memoryCache field.
        assertEquals(16 * 1024 * 1024, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(loader, "memoryCache"), "maxSize"));

        // The starting locale is kept so that entry 0 can be checked to restore it.
        Locale system = Locale.getDefault();
        choose(settings, "language", 2);
        assertEquals("Language changed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Entry 2 switches both the JVM default locale and the app's resource configuration to
        // German.
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("de", app.getResources().getConfiguration().locale.getLanguage());
        choose(settings, "language", 0);
        assertEquals(system, Locale.getDefault());
    }

    @Test
    public void refusedCouponLeavesTheAppUnlicensedAndSaysWhy() throws Exception {
        SettingsActivity settings = openSettings();
        click(settings, "coupon");
        // The coupon check runs off the main thread; waiting on the toast count lets its result
        // arrive.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Could not activate the coupon:\n", ShadowToast.getTextOfLatestToast()); // no Google account

        // An account of type com.google lets the check get past the account step, so the toast now
        // carries a reason line.
        shadowOf(AccountManager.get(settings)).addAccount(new Account("alpha@example.com", "com.google"));
        click(settings, "coupon");
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Could not activate the coupon:\nThis coupon is not valid.\n", ShadowToast.getTextOfLatestToast());
        // After the refusal, the latest dialog is no longer showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(app.isFeatureEnabled());

        click(settings, "tabs_config"); // disabled while unlicensed
        // No started activity shows that tapping the tab order row did nothing.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void licensedTabOrderIsDraggedSavedShownAndReset() throws Exception {
        app.getSettings().setValidCoupon(); // the test's own licence
        // A stored player makes launch() show the stats pager that assertPages reads.
        addPlayers(ALPHA);
        SettingsActivity settings = openSettings();
        click(settings, "tabs_config");
        ActivityController<? extends Activity> screen = open(shadowOf(settings).getNextStartedActivity());
        ListView list = ((TabsConfigurationActivity) screen.get()).getListView();
        // From the order shown after a reset, GENERAL, UNLOCKS, KITS, WEAPONS, moving row 3 to 1
        // gives GENERAL, WEAPONS, UNLOCKS, KITS, and moving row 0 to 2 then gives WEAPONS,
        // UNLOCKS, GENERAL, KITS.
        drag(list, 3, 1);
        drag(list, 0, 2);
        screen.pause().stop().destroy(); // leaving the screen saves the order
        assertPages(Tab.WEAPONS, Tab.UNLOCKS, Tab.GENERAL, Tab.KITS);

        click(settings, "tabs_config");
        screen = open(shadowOf(settings).getNextStartedActivity());
        // The reset button restores the order that the next assertPages call checks.
        screen.get().findViewById(R.id.btn_reset_tabs_button).performClick();
        screen.pause().stop().destroy();
        assertPages(Tab.GENERAL, Tab.UNLOCKS, Tab.KITS, Tab.WEAPONS);
    }

    /** Presses the row at one position, moves to the row at the other and lifts, as a finger does. */
    private static void drag(ListView list, int from, int to) {
        // Every event uses the list's horizontal centre, so only the vertical position changes.
        float x = list.getWidth() / 2f;
        float fromY = rowCenter(list, from), toY = rowCenter(list, to);
        // All events share the down time as the gesture's start, and their event times advance 20
        // ms per move.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Four moves each cover a quarter of the distance; with row centres at 50 and 150 px they
        // land at 75, 100, 125 and 150.
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * step / 4, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, toY, 0));
        // Idling lets the list settle the dropped row before the next drag measures row positions.
        idle();
    }

    private static float rowCenter(ListView list, int position) {
        // Child indexes count from the first visible row, so the position is shifted by
        // getFirstVisiblePosition, and the row must be on screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row.getTop() + row.getHeight() / 2f;
    }

    /** The first pages of the pager that MainActivity shows for the stored player. */
    private void assertPages(Tab... tabs) {
        // A fresh launch builds the pager from the saved tab order.
        PagerAdapter pages = ((ViewPager) launch().findViewById(R.id.pager)).getAdapter();
        for (int i = 0; i < tabs.length; i++) {
            // Page titles are the tab titles in upper case.
            assertEquals(tabs[i].getTitle(app).toUpperCase(), pages.getPageTitle(i));
        }
    }
}
