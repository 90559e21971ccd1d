/*
 * Builds script statements that call methods on the page object named at construction: ready,
 * error and change events, the last from one property or a whole map.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Builds the scripts that call the MRAID bridge object of the page.
 */
final class JavascriptEventFactory {

    private final String mObjectName;

    JavascriptEventFactory(String objectName) {
        mObjectName = objectName;
    }

    /**
     * Strings that start with '{' are object literals and go as they are; other strings are quoted.
     */
    private static String toScriptValue(Object value) {
        // The string default becomes a quoted literal, a string starting with { stays raw, and
        // values such as 320 or true print as they are.
        if (value instanceof String && !((String) value).startsWith("{")) {
            return JSONObject.quote((String) value);
        }
        return String.valueOf(value);
    }

    String createChangeEvent(Map properties) {
        // Map keys are written unquoted, so each must be a valid script property name; entries are
        // joined with commas.
        StringBuilder builder = new StringBuilder(mObjectName).append(".fireChangeEvent({");
        for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            builder.append(entry.getKey()).append(": ").append(toScriptValue(entry.getValue()));
            // The separator goes only between entries, so an empty map gives fireChangeEvent({}).
            if (it.hasNext()) {
                builder.append(", ");
            }
        }
        return builder.append("});").toString();
    }

    String createErrorEvent(String message, String action) {
        return mObjectName + ".fireErrorEvent(" + toScriptValue(message) + ", " + toScriptValue(action)
                + ");";
    }

    String createReadyEvent() {
        return mObjectName + ".fireReadyEvent();";
    }

    String createSimpleChangeEvent(String propertyName, Object propertyValue) {
        return mObjectName + ".fireChangeEvent({" + propertyName + ": " + toScriptValue(propertyValue)
                + "});";
    }
}
