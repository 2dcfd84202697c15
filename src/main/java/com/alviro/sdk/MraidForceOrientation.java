/*
 * Lists the MRAID force-orientation values and converts each one to and from its JSON string name.
 */
package com.alviro.sdk;

import org.json.JSONException;

enum MraidForceOrientation {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape"),
    NONE("none");

    private String mraidName;

    /**
     * Matching is exact and case-sensitive; null or any unknown string, such as "Portrait", throws
     * JSONException instead of falling back to NONE.
     */
    public static MraidForceOrientation createFromJson(String json) throws JSONException {
        MraidForceOrientation forceOrientation = null;

        if (json != null) {
            for (MraidForceOrientation aForceOrientation : MraidForceOrientation.values()) {
                if (aForceOrientation.getMraidName().equals(json)) {
                    forceOrientation = aForceOrientation;
                    break;
                }
            }
        }

        if (forceOrientation == null) {
            throw new JSONException("Mraid force orientation flag is unknown: " + json);
        }

        return forceOrientation;
    }

    private MraidForceOrientation(String mraidName) {
        this.mraidName = mraidName;
    }

    public String getMraidName() {
        return mraidName;
    }

    public String toJson() {
        return mraidName;
    }
}
