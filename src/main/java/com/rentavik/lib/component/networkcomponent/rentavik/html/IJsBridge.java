/*
 * Bridge actions: close the activity, report SDK version, open external URL.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

public interface IJsBridge {

    void closeActivity();

    void getSdkVersion();

    void openExternalURL(String url);
}
