/*
 * Static map from a key to fullscreen parameters, shared across threads; a launcher stores under a
 * key and the activity reads with the same key.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands the parameters of a fullscreen from its launcher to RentavikFullscreenActivity.
 */
public final class RentavikFullscreenConfiguration {

    private static final Map<String, FullscreenParams> PARAMS = new ConcurrentHashMap<String, FullscreenParams>();

    private RentavikFullscreenConfiguration() {
    }

    public static void setFullscreenParams(String key, FullscreenParams params) {
        PARAMS.put(key, params);
    }

    public static FullscreenParams getFullscreenParams(String key) {
        // A null key answers null here, because ConcurrentHashMap rejects null keys.
        return key == null ? null : PARAMS.get(key);
    }
}
