/*
 * Lists every tab the main pager can show, each with its title string resource and the fragment
 * class to create for it. buildTab creates a fresh fragment by reflection. SERVER instead picks
 * its fragment by premium status. DISABLED_TABS_DELIMITER has no fragment and marks where the
 * enabled part of a saved tab order ends. Some tabs share a title, such as the two dogtag views.
 */
package com.eldezo.bf3stats2;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.eldezo.bf3stats2.tabs.AboutTab;
import com.eldezo.bf3stats2.tabs.AdsTab;
import com.eldezo.bf3stats2.tabs.AssignmentsTab;
import com.eldezo.bf3stats2.tabs.DogtagGridTab;
import com.eldezo.bf3stats2.tabs.DogtagListTab;
import com.eldezo.bf3stats2.tabs.EquipmentsTab;
import com.eldezo.bf3stats2.tabs.GeneralTab;
import com.eldezo.bf3stats2.tabs.MedalProgressTab;
import com.eldezo.bf3stats2.tabs.MedalsTab;
import com.eldezo.bf3stats2.tabs.RankingTab;
import com.eldezo.bf3stats2.tabs.RibbonsTab;
import com.eldezo.bf3stats2.tabs.ServerNonPremiumTab;
import com.eldezo.bf3stats2.tabs.ServerTab;
import com.eldezo.bf3stats2.tabs.UnlocksTab;
import com.eldezo.bf3stats2.tabs.VehiclesTab;
import com.eldezo.bf3stats2.tabs.WeaponTab;
import com.eldezo.bf3stats3.R;

public enum Tabs {
    ABOUT(R.string.about_tab, AboutTab.class),
    ADS(R.string.ads_tab, AdsTab.class),
    ASSIGNMENTS(R.string.assignments_tab, AssignmentsTab.class),
    DOGTAG_GRID(R.string.dogtag_tab, DogtagGridTab.class),
    DOGTAG_LIST(R.string.dogtag_tab, DogtagListTab.class),
    EQUIPMENTS(R.string.equipments_tab, EquipmentsTab.class),
    GENERAL(R.string.general_tab, GeneralTab.class),
    MEDAL_PROGRESS(R.string.medals_tab, MedalProgressTab.class),
    MEDAL_GRID(R.string.medals_tab, MedalsTab.class),
    RANKINGS(R.string.ranking_tab, RankingTab.class),
    RIBBONS(R.string.ribbons_tab, RibbonsTab.class),
    UNLOCKS(R.string.unlocks_tab, UnlocksTab.class),
    VEHICLES(R.string.vehicles_tab, VehiclesTab.class),
    WEAPONS(R.string.weapons_tab, WeaponTab.class),
    /**
     * The class passed here is not used by the override below, which returns the non-premium
     * server tab for free users.
     */
    SERVER(R.string.server_info_tab, ServerTab.class) {
        @Override
        public Fragment buildTab() {
            return App.getInstance().hasPremiumVersion() ? new ServerTab() : new ServerNonPremiumTab();
        }
    },

    /**
     * Has no fragment class, so buildTab on it would fail; TabsPageAdapter stops at this entry
     * before building.
     */
    DISABLED_TABS_DELIMITER(R.string.disabled_tabs, null);

    private final Class<? extends Fragment> tabFragment;
    private final int titleResourceId;

    private Tabs(int titleResourceId, Class<? extends Fragment> tabFragment) {
        this.tabFragment = tabFragment;
        this.titleResourceId = titleResourceId;
    }

    public Fragment buildTab() {
        try {
            // Needs a public no-argument constructor; any reflection failure is rethrown
            // unchecked.
            return tabFragment.newInstance();
        } catch (Exception exp) {
            throw new RuntimeException(exp);
        }
    }

    public String getTitle(Context context) {
        return context.getString(titleResourceId);
    }
}
