/*
 * Pager adapter that reads the saved tab order from settings once, in its constructor. It pages
 * only through the tabs placed before DISABLED_TABS_DELIMITER, and each page gets a fresh fragment
 * from its Tab.
 */
package com.eldezo.bf3stats2;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.eldezo.bf3stats2.cache.Settings2;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
	private final List<NamedEntry
			> tabPages;


	public TabPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		tabPages = new ArrayList<NamedEntry>();


		Settings2 settings = new Settings2(context);
		TabList tabs = settings.getTabsConfiguration();
		addTabs(tabs, context);
	}

	private void addTabs(TabList tabs, Context context) {
		for (Tab tab : tabs) {
			// Tabs after the delimiter are disabled and never become pages.
			if (tab == Tab.DISABLED_TABS_DELIMITER) {
				break;
			}
			tabPages.add(new NamedEntry(tab.getTitle(context), tab));
		}
	}

	@Override
	public Fragment getItem(int i) {
		return tabPages.get(i).tab.createFragment();
	}

	@Override
	public int getCount() {
		return tabPages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Upper-casing uses the default locale, which App sets from settings.
		return tabPages.get(position).name.toUpperCase();
	}
}
