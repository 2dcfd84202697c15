/*
 * A raw HashMap of stat numbers whose get always yields a Number, looking keys up with a
 * five-character prefix removed.
 */
package com.eldezo.bf3statsfetch.util;

import java.util.HashMap;

public class StatMap extends HashMap {
    /**
     * Overriding get routes plain Map lookups through getNumber. containsKey and put still use
     * keys exactly as given.
     */
    public Object get(Object key) {
        return getNumber(key);
    }

    /**
     * A null key or a missing entry returns 0. Keys shorter than five characters throw
     * StringIndexOutOfBoundsException, non-String keys throw ClassCastException, and so do stored
     * values that are not Numbers.
     */
    public Number getNumber(Object key) {
        Number returned = null;
        if (key == null) {
            returned = zero;
        }
        else {
            // keys are looked up without their first five characters
            String shortKey = ((String) key).substring(5);
            returned = (Number)super.get(shortKey);

            if (returned == null) {
                returned = zero;
            }
        }

        return returned;
    }

    private final Long zero = Long.valueOf(0);
}
