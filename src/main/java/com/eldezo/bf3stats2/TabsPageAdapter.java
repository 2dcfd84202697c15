/*
 * Feeds the view pager the enabled tabs from the saved tab configuration. It builds every tab's
 * fragment once in the constructor and returns those same instances on request. Page titles are
 * the tab titles in upper case.
 */
package com.eldezo.bf3stats2;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.eldezo.bf3stats2.managers.SettingsManager;

import java.util.ArrayList;
import java.util.List;

public class TabsPageAdapter extends FragmentPagerAdapter {

    private final List<Tab> tabs = new ArrayList<Tab>();

    public TabsPageAdapter(FragmentManager fm, Context context) {
        super(fm);
        SettingsManager settingsMgr = new SettingsManager(context);
        addTabs(settingsMgr.getTabsConfiguration(), context);
    }

    private void addTabs(TabsConfiguration configuration, Context context) {
        for (Tabs tab : configuration) {
            // Tabs after the delimiter are disabled, so they get no page and their fragments are
            // never built.
            if (tab == Tabs.DISABLED_TABS_DELIMITER) {
                break;
            }
            this.tabs.add(new Tab(tab.getTitle(context), tab.buildTab()));
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance built in addTabs rather than a new fragment for each call.
        Tab tab = tabs.get(position);
        return tab.getTabFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle().toUpperCase();
    }


    private static class Tab {

        private final String title;
        private final Fragment tabFragment;

        public Tab(String title, Fragment tabFragment) {
            this.title = title;
            this.tabFragment = tabFragment;
        }

        public String getTitle() {
            return title;
        }

        public Fragment getTabFragment() {
            return tabFragment;
        }
    }
}
