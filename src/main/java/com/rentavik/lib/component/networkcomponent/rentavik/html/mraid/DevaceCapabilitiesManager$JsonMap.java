package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * A map whose text is a JSON object.
 */
final class DevaceCapabilitiesManager$JsonMap extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    DevaceCapabilitiesManager$JsonMap(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public String toString() {
        return new JSONObject(this).toString();
    }
}
