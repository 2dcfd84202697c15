/*
 * Holds the ordered list of tabs, with DISABLED_TABS_DELIMITER splitting the enabled tabs before
 * it from the disabled ones after it. The list is parsed from, and written back to, a
 * comma-separated string of Tabs constant names. Non-premium users and empty input get the default
 * order instead of a saved one.
 */
package com.eldezo.bf3stats2;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TabsConfiguration implements Iterable<Tabs> {

    private final List<Tabs> tabs;

    public static TabsConfiguration fromString(String serialized) {
        if (serialized == null || serialized.length() == 0 || ! App.getInstance().hasPremiumVersion()){
            return getDefaultConfiguration();
        }
        return new TabsConfiguration(serialized);
    }

    public static TabsConfiguration getDefaultConfiguration() {
        List<Tabs> defaultTabs = new LinkedList<Tabs>();
        // Default tabs
        defaultTabs.add(Tabs.GENERAL);
        defaultTabs.add(Tabs.UNLOCKS);
        defaultTabs.add(Tabs.WEAPONS);
        defaultTabs.add(Tabs.VEHICLES);
        // Ads if not premium
        if (! App.getInstance().hasPremiumVersion()) {
            defaultTabs.add(Tabs.ADS);
        }
        // Other default tabs
        defaultTabs.add(Tabs.EQUIPMENTS);
        defaultTabs.add(Tabs.SERVER);
        defaultTabs.add(Tabs.DOGTAG_LIST);
        defaultTabs.add(Tabs.DOGTAG_GRID);
        defaultTabs.add(Tabs.ASSIGNMENTS);
        defaultTabs.add(Tabs.RIBBONS);
        defaultTabs.add(Tabs.MEDAL_GRID);
        defaultTabs.add(Tabs.MEDAL_PROGRESS);
        defaultTabs.add(Tabs.RANKINGS);
        defaultTabs.add(Tabs.ABOUT);

        defaultTabs.add(Tabs.DISABLED_TABS_DELIMITER);

        return new TabsConfiguration(defaultTabs);
    }

    private TabsConfiguration(List<Tabs> tabs){
        this.tabs = tabs;
    }

    private TabsConfiguration(String serialized) {
        this.tabs = new LinkedList<Tabs>();

        // Names must match Tabs constants exactly, or valueOf throws. The trailing comma written
        // by serialize is harmless, because split drops trailing empty strings, so "GENERAL,ADS,"
        // gives two names.
        for (String tab : serialized.split(",")) {
            this.tabs.add(Tabs.valueOf(tab));
        }
        addMissingTabs();
        // ADS is removed after the missing tabs are added, since addMissingTabs would otherwise
        // insert it; this constructor is only reached for premium users.
        removeAdsTab();
    }


    @Override
    public Iterator<Tabs> iterator() {
        return this.tabs.iterator();
    }

    public int size() {
        return this.tabs.size();
    }

    public Tabs getTab(int index) {
        return tabs.get(index);
    }

    public String serialize() {
        StringBuilder builder = new StringBuilder();
        for (Tabs tab : this.tabs) {
            builder.append(tab.name());
            builder.append(',');
        }
        return builder.toString();
    }

    /**
     * desiredNewIdx counts positions after the removal: moving index 0 to 2 in [A, B, C] gives [B,
     * C, A].
     */
    public void moveItem(int currentTab, int desiredNewIdx) {
        Tabs item = tabs.remove(currentTab);
        tabs.add(desiredNewIdx, item);
    }

    private void addMissingTabs() {
        // The saved list must contain the delimiter, otherwise indexOf gives -1 and the first
        // insert throws. Inserting each missing tab at the same index places them just before the
        // delimiter in reverse enum order.
        int disabledIndex = this.tabs.indexOf(Tabs.DISABLED_TABS_DELIMITER);
        for (Tabs tab : Tabs.values()) {
            if (!this.tabs.contains(tab)) {
                tabs.add(disabledIndex, tab);
            }
        }
    }

    private void removeAdsTab() {
        this.tabs.remove(Tabs.ADS);
    }
}
