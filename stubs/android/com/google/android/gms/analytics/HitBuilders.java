package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics hit builders: a hit is a map of its parameters.
 */
public class HitBuilders {
    public static class AppViewBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public AppViewBuilder setNewSession() {
            // Stored under a plain key here, while Play services sets the Measurement Protocol's
            // session control parameter.
            hit.put("sessionControl", "start");
            return this;
        }

        public Map<String, String> build() {
            return hit;
        }
    }
}
