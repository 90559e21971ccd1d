/*
 * Reports which device features an ad may use: getCapabilities probes each one and returns a map
 * whose string form is a JSON object, with an entry of "true" only for supported features. Phone,
 * SMS and email count as supported when some activity resolves an intent for their URI scheme;
 * calendar, inline video and picture storing depend on the API level or are always on.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
class DeviceCapabilitiesManager {

    private static final String CALENDAR = "calendar";
    private static final String SMS = "sms";
    private static final String PHONE = "phone";
    private static final String EMAIL = "email";
    private static final String INLINE_VIDEO = "inlinevideo";
    private static final String STORE_PICTURE = "storePicture";

    private DeviceCapabilitiesManager() {
    }

    /**
     * The intent carries only data and no action; MATCH_DEFAULT_ONLY limits the match to
     * activities accepting default-category intents.
     */
    private static boolean checkCanHandle(Context context, String intentUri) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(intentUri));
        
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    static Map getCapabilities(Context context) {

        // Capacity 7 leaves room for the six possible entries.
        Map caps = new JsonMap(7);

        // Unsupported features are left out rather than set to false.
        if (supportsTelephony(context)) {
            caps.put(PHONE, "true");
        }
        if (supportsSms(context)) {
            caps.put(SMS, "true");
        }
        if (supportsEmail(context)) {
            caps.put(EMAIL, "true");
        }
        if (supportsCalendar(context)) {
            caps.put(CALENDAR, "true");
        }
        if (supportsStorePicture(context)) {
            caps.put(STORE_PICTURE, "true");
        }
        if (supportsInlineVideo(context)) {
            caps.put(INLINE_VIDEO, "true");
        }

        return caps;
    }

    private static boolean supportsCalendar(Context context) {
        boolean result = false;

        // From Ice Cream Sandwich on, calendar is assumed without a check; older devices need an
        // activity that edits calendar event items.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            result = true;
        } else {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            result = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
        }

        return result;
    }

    private static boolean supportsEmail(Context context) {
        return checkCanHandle(context, "mailto:");
    }

    private static boolean supportsInlineVideo(Context context) {
        // Inline video is judged by API level alone, Honeycomb MR1 or newer.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    private static boolean supportsSms(Context context) {
        return checkCanHandle(context, "sms:");
    }

    private static boolean supportsStorePicture(Context context) {
        // Picture storing is always reported, whatever the device.
        return true;
    }

    private static boolean supportsTelephony(Context context) {
        return checkCanHandle(context, "tel:");
    }

    /**
     * A map whose text is a JSON object.
     */
    static final class JsonMap extends HashMap<String, Object> {

        private static final long serialVersionUID = 1L;

        JsonMap(int initialCapacity) {
            super(initialCapacity);
        }

        @Override
        public String toString() {
            // JSONObject copies the entries, so the text reflects the map at call time.
            return new JSONObject(this).toString();
        }
    }
}
