/*
 * Ordered, user-configurable tab list saved as a comma-separated string of enum names. Tabs before
 * DISABLED_TABS_DELIMITER are shown and those after it are hidden.
 */
package com.eldezo.bf3stats2;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TabList implements Iterable<Tab> {
	private final List<Tab> tabs;

	public static TabList fromString(String conf) {
		// With no saved string, or when isFeatureEnabled() is false, the saved order is ignored
		// and the default order is returned.
		if (conf == null || conf.length() == 0 || ! App.getInstance().isFeatureEnabled()) {
			return defaultTabs();
		}

		return new TabList(conf);
	}

	public static TabList defaultTabs() {
		List<Tab> tabs;
		tabs = new LinkedList<Tab>();
		tabs.add(Tab.GENERAL);
		tabs.add(Tab.UNLOCKS);
		tabs.add(Tab.KITS);
		tabs.add(Tab.WEAPONS);
		tabs.add(Tab.VEHICLES);
		tabs.add(Tab.EQUIPMENTS);
		tabs.add(Tab.DOGTAG_LIST);
		tabs.add(Tab.DOGTAG_GRID);
		tabs.add(Tab.ASSIGNMENTS);
		tabs.add(Tab.RIBBONS);
		tabs.add(Tab.MEDAL_GRID);
		tabs.add(Tab.MEDAL_PROGRESS);
		tabs.add(Tab.RANKINGS);
		tabs.add(Tab.ABOUT);
		tabs.add(Tab.DISABLED_TABS_DELIMITER);
		return new TabList(tabs);
	}

	private TabList(List<Tab> tabs) {
		this.tabs = tabs;
	}

	private TabList(String conf) {
		tabs = new LinkedList<Tab>();

		// parse list
		String[] parts = conf.split(",");
		for (String tabName : parts) {
			try {
				// Names that match no Tab constant are skipped; duplicates are kept.
				tabs.add(Tab.valueOf(tabName));
			} catch (IllegalArgumentException e) {
				// ignore
			}
		}

		insertMissingTabs();
	}

	@Override
	public Iterator<Tab> iterator() {
		return tabs.iterator();
	}

	public int size() {
		return tabs.size();
	}

	public Tab getTab(int i) {
		return tabs.get(i);
	}

	/**
	 * Each name is followed by a comma, as in "GENERAL,ABOUT,"; when the string is read back,
	 * split drops the trailing empty part.
	 */
	public String serialize() {
		StringBuilder sb = new StringBuilder();
		for (Tab t : tabs) {
			sb.append(t.name());
			sb.append(',');
		}
		return sb.toString();
	}

	public void moveTab(int from, int to) {
		Tab tab = tabs.remove(from);
		tabs.add(to, tab);
	}

	private void insertMissingTabs() {
		// The position is read only once, so each missing tab goes in at the same index, ahead of
		// earlier ones. For example, with ABOUT and KITS missing and the delimiter at index 3, the
		// list ends KITS, ABOUT, delimiter, which keeps new tabs enabled.
		int tabsDelimiterPos = tabs.indexOf(Tab.DISABLED_TABS_DELIMITER);
		for (Tab tab : Tab.values()) {
			if (tabs.contains(tab)) {
				continue;
			}

			tabs.add(tabsDelimiterPos, tab);
		}
	}

}
