/*
 * Holds loosely typed properties in a map and reads width, height and useCustomClose from it,
 * accepting both string and typed values and turning anything unusable into null or false.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import com.rentavik.lib.util.Utils;

import java.util.HashMap;
import java.util.Map;

@Deprecated
final class ExpandedProperties extends HashMap<String, Object> {

    private static final long serialVersionUID = 1493426108253707900L;
    
    private static final String USE_CUSTOM_CLOSE = "useCustomClose";
    
    private static final String WIDTH = "width";
    
    private static final String HEIGHT = "height";

    ExpandedProperties() {
        super();
    }

    ExpandedProperties(Map<String, Object> values) {
        super(values);
    }

    /**
     * Strings go through Utils.getIntValue with a null default; a Number counts only when its
     * intValue() is above zero, so 12.7 gives 12 while 0 or -3 gives null; null and other types
     * give null.
     */
    static Integer getIntegerValue(Object property) {
        Integer result = null;
        
        if (property instanceof String)
        {
            result = Utils.getIntValue((String) property, null);
        }
        else if (property instanceof Number && ((Number) property).intValue() > 0)
        {
            result = ((Number) property).intValue();
        }
        
        return result;
    }

    Integer getHeight() {
            return getIntegerValue(get(HEIGHT));
    }

    Integer getWidth() {
        return getIntegerValue(get(WIDTH));
    }
    
    boolean isUseCustomClose() {
        boolean result = false;
        Object value = get(USE_CUSTOM_CLOSE);
        if (value instanceof String) 
        {
            // Boolean.parseBoolean accepts "true" in any case; "yes", "1" or any other text gives
            // false, as does a missing key or a value of another type.
            result = Boolean.parseBoolean((String) value);
        }
        else if (value instanceof Boolean)
        {
            result = (Boolean) value;
        }
        
        return result;
    }
}
