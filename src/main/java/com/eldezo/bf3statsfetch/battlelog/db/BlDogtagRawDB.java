/*
 * Turns the map-keyed dogtag definitions into the array form used by BlDogtagDB, dropping the
 * keys.
 */
package com.eldezo.bf3statsfetch.battlelog.db;

import java.util.Map;

public class BlDogtagRawDB {

    public Map<String, BlDogtagDbEntry> advanced, basic;

    public BlDogtagDB toDogtagDB() {
        // The arrays are filled in each map's iteration order, and i is reset so the basic array
        // also starts at slot 0.
        int i = 0;
        BlDogtagDbEntry[] advanced = new BlDogtagDbEntry[this.advanced.size()], basic = new BlDogtagDbEntry[this.basic.size()];

        for (Map.Entry<String, BlDogtagDbEntry> iEntry : this.advanced.entrySet())
            advanced[i++] = iEntry.getValue();
        i = 0;
        for (Map.Entry<String, BlDogtagDbEntry> iEntry : this.basic.entrySet())
            basic[i++] = iEntry.getValue();

        return new BlDogtagDB(advanced, basic);
    }
}
