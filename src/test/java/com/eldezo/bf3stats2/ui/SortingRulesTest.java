/*
 * Checks the page rules through the adapters rather than the screen. The rules are the header taps
 * that resort the weapons list, the checkbox that mixes weapon upgrades into the unlocks, and the
 * dogtag grid's mode buttons, hide checkbox and purchase prompt. Each test opens its page through
 * PagesTest.openPage, so every test starts from the same stored players. cells binds every grid
 * position through getView with no recycled view, so its result does not depend on which cells are
 * on screen, and it folds counts and dimming into one short string to compare.
 */
package com.eldezo.bf3stats2.ui;

import static com.eldezo.bf3stats2.ui.PagesTest.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.GeneralUnlock;
import com.eldezo.bf3statsfetch.entities.raw.Weapon;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rules the pages rest on: sortable headers, the unlock filter and the dogtag grid's filter,
 * highlight and licence gate (Alpha: dogtags plain and veteran taken; plain, skull, star and
 * veteran unlocked; wings and gold locked).
 */
@RunWith(RobolectricTestRunner.class)
public class SortingRulesTest {

    private static String weaponNames(Adapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Reads the name of each adapter item in adapter order; List.toString gives the "[a,
            // b]" form that the assertions compare.
            names.add(((Weapon) adapter.getItem(i)).name);
        }
        return names.toString();
    }

    private static List<String> unlockNames(Adapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((GeneralUnlock) adapter.getItem(i)).name);
        }
        return names;
    }

    /** Each cell as the grid binds it: its count label or "-", and "*" where the image is dimmed. */
    private static String cells(AbsListView grid) {
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh cell instead of reusing one.
            View cell = grid.getAdapter().getView(i, null, grid);
            CharSequence count = ((TextView) cell.findViewById(R.id.lblDogtagCount)).getText();
            // An empty count label becomes "-" and an image alpha below 255 adds "*". So "-*" is a
            // dimmed cell without a count, and "x1 x2" is two undimmed cells with counts.
            cells.append(count.length() > 0 ? count : "-")
                    .append(((ImageView) cell.findViewById(R.id.imgDogtag)).getImageAlpha() < 255 ? "*" : "").append(' ');
        }
        // trim drops the space appended after the last cell.
        return cells.toString().trim();
    }

    @Test
    public void tappingASortableHeaderResortsItsList() throws Exception {
        View page = openPage(3);
        Adapter weapons = ((AbsListView) page.findViewById(R.id.lstWeapons)).getAdapter();
        assertEquals("[AK-74M, M16A3, SV98, M9]", weaponNames(weapons)); // by kills, highest first

        // The first tap sorts by name descending (SV98 > M9 > M16A3 > AK-74M as strings, '9' being
        // after '1'), and the second tap reverses it to ascending.
        page.findViewById(R.id.lblHeaderWeapon).performClick();
        assertEquals("[SV98, M9, M16A3, AK-74M]", weaponNames(weapons));
        page.findViewById(R.id.lblHeaderWeapon).performClick();
        assertEquals("[AK-74M, M16A3, M9, SV98]", weaponNames(weapons));
        // A tap on another sortable header switches the list to that column's order.
        page.findViewById(R.id.lblHeaderWeaponAccuracy).performClick();
        assertEquals("[M9, SV98, AK-74M, M16A3]", weaponNames(weapons));
    }

    @Test
    public void weaponUpgradesJoinTheUnlocksOnlyWhenIncluded() throws Exception {
        View page = openPage(1);
        Adapter unlocks = ((AbsListView) page.findViewById(R.id.lstUnlocks)).getAdapter();
        List<String> without = unlockNames(unlocks);
        assertFalse(without.contains("M16A3 - Foregrip"));

        page.findViewById(R.id.chkWeaponUnlocks).performClick();
        List<String> with = unlockNames(unlocks);
        // The list grows by exactly three, and the checks below name the three added entries.
        assertEquals(without.size() + 3, with.size());
        assertTrue(with.contains("M16A3 - Foregrip") && with.contains("AK-74M - ACOG") && with.contains("SV98 - Rifle Scope"));
        assertFalse(with.contains("AK-74M - Red Dot")); // already unlocked
    }

    @Test
    public void unlicensedDogtagGridShowsTakenTagsAndPromptsForTheOtherModes() throws Exception {
        View page = openPage(7);
        AbsListView grid = (AbsListView) page.findViewById(R.id.grdDogtags);
        // Without a licence, only the two taken tags show, with counts x1 and x2, and the hide
        // checkbox cannot be changed.
        assertEquals("x1 x2", cells(grid));
        assertFalse(page.findViewById(R.id.chkHideUntakenLocked).isEnabled());

        page.findViewById(R.id.rdUnlocked).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(App.getInstance().getString(R.string.buy_donate_key_for_unlocked_access),
                shadowOf(prompt).getMessage().toString());
        // Choosing Unlocked without a licence opens the purchase prompt and leaves the grid with
        // no cells.
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void licensedDogtagGridFiltersAndHighlightsByMode() throws Exception {
        // Set before openPage, so the page is built with the licence already valid.
        App.getInstance().getSettings().setValidCoupon();
        View page = openPage(7);
        AbsListView grid = (AbsListView) page.findViewById(R.id.grdDogtags);
        View hide = page.findViewById(R.id.chkHideUntakenLocked);
        // The latest dialog before any mode change, kept to show at the end that no new dialog
        // appeared.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("x1 x2", cells(grid)); // Taken, untaken hidden

        hide.performClick(); // Taken, all shown: untaken dimmed
        // Six cells: the two taken tags keep their counts and the four untaken ones are "-*".
        assertEquals("-* x1 -* x2 -* -*", cells(grid));

        page.findViewById(R.id.rdUnlocked).performClick(); // Unlocked: locked dimmed, no counts
        // The two dimmed cells match the two locked tags.
        assertEquals("- - -* - - -*", cells(grid));
        hide.performClick(); // Unlocked, locked hidden
        // Hiding the locked tags leaves 6 - 2 = 4 cells.
        assertEquals(4, grid.getAdapter().getCount());

        page.findViewById(R.id.rdAll).performClick(); // All: hiding off and not offered
        assertFalse(((CheckBox) hide).isChecked() || hide.isEnabled());
        // All six tags are shown again, since hiding no longer applies.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog()); // no purchase prompt
    }
}
