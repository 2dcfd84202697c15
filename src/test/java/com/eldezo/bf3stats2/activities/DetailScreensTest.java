/*
 * Reaches the weapon, vehicle and kit detail screens the way a user does. showPage launches
 * MainActivity for Alpha and moves the pager to a tab, clickRow or a direct view click starts a
 * detail Intent, and next asserts the target class and builds that activity from the Intent. texts
 * flattens every visible TextView under a view tree, so assertShows can check a screen's content
 * as a bag of strings whatever view holds each value. The last test checks
 * UnlockProgressComparator directly against the stored stats, with no screen involved.
 */
package com.eldezo.bf3stats2.activities;

import static com.eldezo.bf3stats2.AppRun.ALPHA;
import static com.eldezo.bf3stats2.AppRun.addPlayers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.Tab;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Unlock;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The weapon, vehicle and kit detail screens, opened from their pages as the user does, for the
 * stub's player Alpha.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // room for the unlock rows under the detail screens' headers
public class DetailScreensTest {

    /** Starts the app on Alpha (the only stored player) and shows the page of the given tab. */
    private MainActivity showPage(Tab tab) throws Exception {
        // Alpha must be stored before MainActivity starts, so the app opens straight onto that
        // player's stats pages.
        addPlayers(ALPHA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // page counts the tabs that come before the wanted one in the configured order, so the
        // index follows the user's tab order rather than the enum order.
        int page = 0;
        for (Tab shown : App.getInstance().getSettings().getTabsConfiguration()) {
            if (shown == tab) break;
            page++;
        }
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
        // Idling lets the selected page's fragment create and fill its list before rows are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the list row showing the text and starts the screen its Intent names. */
    private static <T extends Activity> T clickRow(Activity activity, int listId, String text, Class<T> screen) {
        ListView list = (ListView) activity.findViewById(listId);
        // Only rows currently attached to the ListView are searched, so the wanted row must be in
        // the laid-out part of the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every attached row containing the text is clicked; the started Intent is then read
            // once by next.
            if (texts(list.getChildAt(i)).contains(text)) list.getChildAt(i).performClick();
        }
        return next(activity, screen);
    }

    private static <T extends Activity> T next(Activity activity, Class<T> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails when the click started a different screen. When nothing started, the Intent is
        // null and getComponent throws.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling after setup finishes the work the detail screen posted, such as filling the
        // unlock rows, before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A hidden or gone view contributes nothing, and neither do its children, so a block that
        // is made invisible drops out of the screen's texts.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Buttons and other TextView subclasses also contribute their text.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Recursion collects texts depth first in child order, though assertShows ignores
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static List<String> screen(Activity activity) {
        // Starting from the decor view covers the whole window, including the action bar.
        return texts(activity.getWindow().getDecorView());
    }

    private static void assertShows(Activity activity, String... texts) {
        // The full text list is the failure message, so a failed check shows what was actually on
        // screen; order and duplicates are ignored.
        assertTrue(screen(activity).toString(), screen(activity).containsAll(Arrays.asList(texts)));
    }

    @Test
    public void weaponRowOpensTheWeaponsStatsStarAndUnlocks() throws Exception {
        WeaponDetailActivity weapon = clickRow(showPage(Tab.WEAPONS), R.id.lstWeapons, "AK-74M", WeaponDetailActivity.class);

        // The texts cover the header stats, the star progress and each unlock's progress; the
        // unlock rows fit only because of the tall screen set by the Config qualifier.
        assertShows(weapon, "AK-74M", "85", "530", "2 666", "19.9 %",
                "x0", "85 / 100 kills", "Unlocks", "Red Dot", "85 / 10 kills", "ACOG", "56.7 %", "85 / 150 kills");
    }

    @Test
    public void vehicleRowOpensTheVehicleAndItsCategoryOrOnlyTheVehicle() throws Exception {
        MainActivity activity = showPage(Tab.VEHICLES);
        // The same MainActivity is reused below to open a second vehicle, because next consumed
        // this first Intent.
        VehicleDetailActivity tank = clickRow(activity, R.id.lstVehicles, "M1 Abrams", VehicleDetailActivity.class);
        assertShows(tank, "M1 Abrams", "25", "4", "Main Battle Tanks", "5 433",
                "x0", "5433 / 50000 score", "Unlocks", "Smoke Screen", "Zoom Optics", "5433 / 30000 score");

        // The quad bike has no category: no category block, no unlocks.
        List<String> quad = screen(clickRow(activity, R.id.lstVehicles, "Quad Bike", VehicleDetailActivity.class));
        assertTrue(quad.contains("Quad Bike"));
        // disjoint confirms that neither the Unlocks header nor the x0 text appears anywhere on
        // the quad's screen.
        assertTrue(Collections.disjoint(quad, Arrays.asList("Unlocks", "x0")));
    }

    @Test
    public void kitBlockOpensTheKitWhoseWeaponUnlockOpensTheWeapon() throws Exception {
        MainActivity activity = showPage(Tab.KITS);
        // The Assault block is a plain view with its own click handler rather than a list row, so
        // it is clicked directly.
        activity.findViewById(R.id.loKitAssualt).performClick();
        KitDetailActivity kit = next(activity, KitDetailActivity.class);
        assertShows(kit, "Assault", "13 000", "03H 15M", "01H 37M", "x0", "5.9 %", "13000 / 220000 score");

        GridView items = (GridView) kit.findViewById(R.id.grdKitItems);
        // Both grid cells are attached, and the second click below reuses the first of them.
        assertEquals(2, items.getChildCount());
        // The first item is the kit's weapon unlock, whose image opens that weapon's screen.
        items.getChildAt(0).findViewById(R.id.imgKitItem).performClick();
        WeaponDetailActivity weapon = next(kit, WeaponDetailActivity.class);
        assertEquals("M16A3", ((TextView) weapon.findViewById(R.id.lblWeaponName)).getText().toString());

        // The weapon's cell, reused for the defibrillator (no weapon), opens nothing.
        items.getAdapter().getView(1, items.getChildAt(0), items).findViewById(R.id.imgKitItem).performClick();
        // next already consumed the weapon Intent, so null here means the click on the rebound
        // cell started nothing.
        assertNull(shadowOf(kit).getNextStartedActivity());
    }

    @Test
    public void unlocksSortMostCompletedFirstAndFinishedOnesTie() throws Exception {
        addPlayers(ALPHA);
        // getOrLoadStats returns Alpha's Player, whose progress values the comparator reads.
        Player alpha = App.getInstance().getPlayerStore().getOrLoadStats(ALPHA).player;
        List<Unlock> recon = Arrays.asList(App.getInstance().getPlayerStore().getDataStructure().stats.kits.recon.unlocks);
        List<Unlock> sorted = new ArrayList<Unlock>(recon); // beacon 6000/5000, sv98 6000/40000, mav 6000/120000
        // Reversing first means the sort must actually reorder the list to reproduce the stored
        // order.
        Collections.reverse(sorted);
        // The comparator puts the most completed unlock first. From the figures above, the beacon
        // at 6000/5000 is done, the SV98 at 15 % comes next and the MAV at 5 % comes last.
        Collections.sort(sorted, new UnlockProgressComparator(alpha));
        assertEquals(recon, sorted);

        Unlock reddot = App.getInstance().getPlayerStore().getDataStructure().stats.weapons.get("ak74m").unlocks.get(0);
        // Red Dot is also finished (85 of 10 kills), so the two finished unlocks compare equal
        // even though 8.5 and 1.2 differ as ratios.
        assertEquals(0, new UnlockProgressComparator(alpha).compare(recon.get(0), reddot)); // both done
    }
}
