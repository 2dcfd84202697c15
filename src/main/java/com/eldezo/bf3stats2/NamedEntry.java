package com.eldezo.bf3stats2;

/**
 * Pairs a display name with its tab.
 */
@SuppressWarnings("WeakerAccess")
class NamedEntry {
    /**
     * Immutable pair. The constructor does no null checks, so either field may be null.
     */
    public final String name;
    public final Tab tab;

    public NamedEntry(String name, Tab tab) {
        this.name = name;
        this.tab = tab;
    }
}
