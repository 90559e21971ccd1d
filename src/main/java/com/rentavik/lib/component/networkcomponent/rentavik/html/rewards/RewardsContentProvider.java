/*
 * Rewrites raw rewards HTML so it loads a bridge script, and on each call also asks a lazily
 * created JavaScriptCache to fetch that script, with results going to the listener given at
 * construction. The script tag goes right after an existing head tag; without one, a head holding
 * it is placed before the body tag; with neither, the whole content is wrapped in html, head and
 * body. destroy() releases the cache and drops the context and listener.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.content.Context;

import com.rentavik.lib.cache.ICache;
import com.rentavik.lib.component.networkcomponent.rentavik.html.IWrappedContentProvider;
import com.rentavik.lib.util.LoggerExt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RewardsContentProvider implements IWrappedContentProvider {

    private static final String                         BRIDGE_PATH   = "https://cdn.example/rewards_bridge.js";
    
    private static final String                         SCRIPT_TAG    = "<script src=\"" + BRIDGE_PATH
                                                                              + "\" type=\"text/javascript\"></script>";
    
    /**
     * Matches '<', then lazily any characters other than '<' and '/', then "head" and text up to
     * the first '>', case-insensitively; so "<HEAD id='h'>" matches and the closing "</head>" does
     * not.
     */
    private static final Pattern                        HEAD_TAG_PATTERN = Pattern.compile("<[\\s\\S&&[^</]]*?head.*?>",
                                                                              Pattern.CASE_INSENSITIVE);
    
    /**
     * Same shape as HEAD_TAG_PATTERN, for the body tag.
     */
    private static final Pattern                        BODY_TAG_PATTERN = Pattern.compile("<[\\s\\S&&[^</]]*?body.*?>",
                                                                              Pattern.CASE_INSENSITIVE);

    private static final String                         TAG           = "RewardsContentProvider";

    private static final LoggerExt                      LOG           = LoggerExt.getInstance();
    
    private Context                                     mCurrentContext;

    private ICache                                      mJavascriptCache;

    private JavaScriptCache.IResourceListener           mResourceListener;

    RewardsContentProvider(Context currentContext, JavaScriptCache.IResourceListener resourceListener) {
        mCurrentContext = currentContext;
        mResourceListener = resourceListener;
    }

    @Override
    public void destroy() {
        if (mJavascriptCache != null) {
            mJavascriptCache.release();
        }

        mJavascriptCache = null;
        mCurrentContext = null;
        mResourceListener = null;
    }

    /**
     * Creates the cache on first use; every call queues a fetch whose result arrives later through
     * the listener.
     */
    void loadRewardsBridge(String javascriptUrl) {
        if (mJavascriptCache == null) {
            mJavascriptCache = new JavaScriptCache(mCurrentContext, mResourceListener);
        }

        mJavascriptCache.getResource(javascriptUrl);
    }

    @Override
    public String prepareWrappedContent(String rawContent) {
        // A null rawContent throws here. Each path inserts only once, so offsets found in
        // rawContent are still right in this copy.
        StringBuilder contentStr = new StringBuilder(rawContent);
        loadRewardsBridge(BRIDGE_PATH);
        String script;
        Matcher matcher;
        
        matcher = HEAD_TAG_PATTERN.matcher(rawContent);
        
        // Example: in "<html><head><title>" the match ends at offset 12, so the tag lands right
        // after "<head>".
        if (matcher.find())
        {
            // Insert script after <head>
            contentStr.insert(matcher.end(), SCRIPT_TAG);
        }
        else
        {
            LOG.logInfo(TAG, "Rewards page doesn't have a head tag. Wrapping...");
            // usePattern() keeps the input, and find(0) resets the matcher and searches from the
            // start, since the failed search above has left it at the end.
            matcher.usePattern(BODY_TAG_PATTERN);
            
            if (matcher.find(0))
            {
                // Insert <head> with script before <body>
                script = "<head>" +
                        "<meta name='viewport' content='user-scalable=no initial-scale=1.0' />" +
                        SCRIPT_TAG +
                        "</head>";
                // Inserted at the start of the body tag, so the new head comes just before it.
                contentStr.insert(matcher.start(), script);
            }
            else
            {
                LOG.logInfo(TAG, "Rewards page has neither head nor body tag. Wrapping...");
                script = "<html><head>" +
                        "<meta name='viewport' content='user-scalable=no initial-scale=1.0' />" +
                        SCRIPT_TAG +
                        "</head>" +
                        "<body style=\"margin:0; padding:0; overflow:hidden; background-color:transparent;\">" +
                        "<div align=\"center\">";
                
                contentStr.insert(0, script);
                // Closes the body and html opened at the front.
                contentStr.append("</body></html>");
            }
        }
        
        return contentStr.toString();
    }

}
