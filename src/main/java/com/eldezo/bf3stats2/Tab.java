/*
 * Lists the screens that can appear as tabs, each pairing a title string resource with the
 * fragment class shown for it. DISABLED_TABS_DELIMITER is a marker with no fragment. In a tab list
 * it separates the enabled tabs before it from the disabled ones after it. Fragments are created
 * by reflection.
 */
package com.eldezo.bf3stats2;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.eldezo.bf3stats2.ui.AboutFragment;
import com.eldezo.bf3stats2.ui.AssignmentsFragment;
import com.eldezo.bf3stats2.ui.DogtagGridFragment;
import com.eldezo.bf3stats2.ui.DogtagListFragment;
import com.eldezo.bf3stats2.ui.EquipmentListFragment;
import com.eldezo.bf3stats2.ui.GeneralFragment;
import com.eldezo.bf3stats2.ui.KitsFragment;
import com.eldezo.bf3stats2.ui.MedalProgressFragment;
import com.eldezo.bf3stats2.ui.MedalsFragment;
import com.eldezo.bf3stats2.ui.RankingsFragment;
import com.eldezo.bf3stats2.ui.RibbonsFragment;
import com.eldezo.bf3stats2.ui.UnlocksFragment;
import com.eldezo.bf3stats2.ui.VehiclesFragment;
import com.eldezo.bf3stats2.ui.WeaponsFragment;
import com.eldezo.bf3stats3.R;

public enum Tab {
	ABOUT(R.string.about_tab, AboutFragment.class),
	ASSIGNMENTS(R.string.assignments_tab, AssignmentsFragment.class),
	/**
	 * The two dogtag tabs share a title, and so do the two medal tabs.
	 */
	DOGTAG_GRID(R.string.dogtag_tab, DogtagGridFragment.class),
	DOGTAG_LIST(R.string.dogtag_tab, DogtagListFragment.class),
	EQUIPMENTS(R.string.equipments_tab, EquipmentListFragment.class),
	GENERAL(R.string.general_tab, GeneralFragment.class),
	MEDAL_PROGRESS(R.string.medals_tab,MedalProgressFragment.class),
	MEDAL_GRID(R.string.medals_tab, MedalsFragment.class),
	RANKINGS(R.string.ranking_tab, RankingsFragment.class),
	RIBBONS(R.string.ribbons_tab, RibbonsFragment.class),
	UNLOCKS(R.string.unlocks_tab, UnlocksFragment.class),
	VEHICLES(R.string.vehicles_tab, VehiclesFragment.class),
	WEAPONS(R.string.weapons_tab, WeaponsFragment.class),
	KITS(R.string.kits_tab, KitsFragment.class),
	DISABLED_TABS_DELIMITER(R.string.disabled_tabs, null),
	;

	private final Class<? extends Fragment> fragmentClass;
	private final int titleRes;

	Tab(int titleRes, Class<? extends Fragment> fragmentClass) {
		this.fragmentClass = fragmentClass;
		this.titleRes = titleRes;
	}

	/**
	 * This needs each fragment class to have an accessible no-argument constructor, and any
	 * reflection failure is rethrown as an unchecked exception. On DISABLED_TABS_DELIMITER the
	 * null class also makes it throw.
	 */
	public Fragment createFragment() {
		try {
			return fragmentClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String getTitle(Context context) {
		return context.getString(titleRes);
	}
}
