/*
 * Lists the three platforms. Each has a lowercase parameter value, a display name that toString
 * returns, and a number; the numbers 1, 2 and 4 are distinct powers of two.
 */
package com.eldezo.bf3statsfetch.entities;

public enum Platform {
    PC("pc", "PC", 1),
    XBOX360("360", "X360", 2),
    PS3("ps3", "PS3", 4);

    Platform(String parameterValue, String prettyName, int number) {
        this.parameterValue = parameterValue;
        this.prettyName = prettyName;
        this.number = number;
    }

    public String asParameterValue() {
        return parameterValue;
    }

    public String asPrettyName() {
        return prettyName;
    }

    public int asNumber() {
        return number;
    }

    /**
     * Matches only the parameter value, ignoring case, so "PS3" gives PS3 but the display name
     * "X360" throws. A null argument never matches, so it also ends in IllegalArgumentException.
     */
    public static Platform fromString(String platform) {
        for (Platform value : Platform.values()) {
            if (value.asParameterValue().equalsIgnoreCase(platform)) {
                return value;
            }
        }

        throw new IllegalArgumentException("Invalid platform name: " + platform);
    }

    @Override
    public String toString() {
        return this.asPrettyName();
    }

    private final String parameterValue;
    private final String prettyName;
    private final int number;
}
