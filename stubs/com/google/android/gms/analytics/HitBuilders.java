/*
 * Stand-in for the Google Analytics hit builders: a hit is a map of its fields.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> mHit = new HashMap<>();

        public EventBuilder setCategory(String category) {
            mHit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }

        public Map<String, String> build() {
            return mHit;
        }
    }

    public static class ScreenViewBuilder {
        /**
         * Returns an empty map; the real builder sets the screenview hit type.
         */
        public Map<String, String> build() {
            return new HashMap<>();
        }
    }
}
