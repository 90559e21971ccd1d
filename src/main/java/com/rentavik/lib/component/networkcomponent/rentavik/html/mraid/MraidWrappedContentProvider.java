/*
 * Wraps raw ad content by putting a script tag for the bridge script in front of it, with no other
 * change; destroy has nothing to release.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import com.rentavik.lib.component.networkcomponent.rentavik.html.IWrappedContentProvider;

/**
 * Puts the MRAID bridge script before the ad content.
 */
final class MraidWrappedContentProvider implements IWrappedContentProvider {

    private static final String BRIDGE_PATH = "https://cdn.example/mraid_bridge.js";

    private static final String SCRIPT_TAG = "<script src=\"" + BRIDGE_PATH
            + "\" type=\"text/javascript\"></script>";

    @Override
    public String prepareWrappedContent(String rawContent) {
        // Null content yields the tag followed by the text null, because of Java string
        // concatenation.
        return SCRIPT_TAG + rawContent;
    }

    @Override
    public void destroy() {
    }
}
