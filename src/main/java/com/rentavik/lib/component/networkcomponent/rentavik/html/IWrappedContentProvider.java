/*
 * prepareWrappedContent returns the raw content wrapped; destroy releases the provider.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

/**
 * Wraps ad content with what the ad's bridge needs.
 */
public interface IWrappedContentProvider {

    String prepareWrappedContent(String rawContent);

    void destroy();
}
