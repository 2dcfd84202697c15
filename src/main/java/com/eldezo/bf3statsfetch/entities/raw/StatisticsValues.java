/*
 * Holds a stat block's type plus a map from stat name to number. The Medal, Ribbon, Unlock, weapon
 * and vehicle classes read this map by stat name.
 */
package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.util.StatMap;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;

public class StatisticsValues implements DataEntity {
    
    /**
     * The type of the general statistics.
     */
    public String type;
    /**
     * The general stats for the particular 'type'.
     */
    @JsonIgnore
    public Map<String, Number> values = new StatMap();

    /**
     * Jackson calls this for each JSON property that has no matching field, so every stat name
     * lands in values.
     */
    @JsonAnySetter
    public void addValueProperty(String k, Number v) {
        values.put(k, v);
    }

    /**
     * On output, the map's entries are written as top-level properties beside type.
     */
    @JsonAnyGetter
    public Map<String, ?> getKeyValues() {
        return values;
    }
}
