/*
 * Collects every JSON property of a group object into a map of assignments keyed by property name,
 * and writes them back out as flat properties.
 */
package com.eldezo.bf3statsfetch.entities.raw;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;

public class AssignmentGroup implements Serializable {
    @JsonAnySetter
    public void addValueProperty(String key, Assignment value) {
        this.assignments.put(key, value);
    }

    @JsonAnyGetter
    public Map<String,?> getKeyValues() {
        return this.assignments;
    }

    /**
     * Jackson ignores this field, so the map is not also written under its own field name. A
     * repeated key replaces the earlier entry.
     */
    @JsonIgnore
    public Map<String, Assignment> assignments = new HashMap<String, Assignment>();
}
