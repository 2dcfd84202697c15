/*
 * Checks TabList parsing, completion, serialization and moves in one test, switching the license
 * on partway through with setValidCoupon.
 */
package com.eldezo.bf3stats2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabListTest {
    /**
     * All tabs in enum order with the delimiter last; every name ends in a comma, the last one
     * included.
     */
    private static final String DEFAULT = "GENERAL,UNLOCKS,KITS,WEAPONS,VEHICLES,EQUIPMENTS,DOGTAG_LIST,DOGTAG_GRID,"
            + "ASSIGNMENTS,RIBBONS,MEDAL_GRID,MEDAL_PROGRESS,RANKINGS,ABOUT,DISABLED_TABS_DELIMITER,";

    @Test
    public void savedOrderIsParsedOnlyWhenLicensedCompletedAndSerializedBack() {
        String saved = "KITS,GENERAL,DISABLED_TABS_DELIMITER,NO_SUCH_TAB,ABOUT,";
        assertEquals(DEFAULT, TabList.fromString(saved).serialize()); // unlicensed: the saved order is not used

        App.getInstance().getSettings().setValidCoupon();
        assertEquals(DEFAULT, TabList.fromString(null).serialize());
        assertEquals(DEFAULT, TabList.fromString("").serialize());
        // unknown names dropped; missing tabs enabled just before the delimiter, in reverse enum order
        TabList tabs = TabList.fromString(saved);
        assertEquals("KITS,GENERAL,WEAPONS,VEHICLES,UNLOCKS,RIBBONS,RANKINGS,MEDAL_GRID,MEDAL_PROGRESS,EQUIPMENTS,"
                + "DOGTAG_LIST,DOGTAG_GRID,ASSIGNMENTS,DISABLED_TABS_DELIMITER,ABOUT,", tabs.serialize());
        // Serializing, parsing and serializing again gives the same string, so a completed list is
        // stable.
        assertEquals(tabs.serialize(), TabList.fromString(tabs.serialize()).serialize());

        tabs.moveTab(0, 2); // the target index counts after the removal
        // After the first move ASSIGNMENTS is at 12, the delimiter at 13 and ABOUT at 14. Moving
        // 13 to 14 removes the delimiter, which shifts ABOUT to 13, then reinserts the delimiter
        // at 14, so ABOUT becomes enabled.
        tabs.moveTab(13, 14);
        // Length 21 covers exactly the first three names with their commas.
        assertEquals("GENERAL,WEAPONS,KITS,", tabs.serialize().substring(0, 21));
        assertEquals(Tab.ABOUT, tabs.getTab(13));
        assertEquals(Tab.DISABLED_TABS_DELIMITER, tabs.getTab(14));
    }
}
