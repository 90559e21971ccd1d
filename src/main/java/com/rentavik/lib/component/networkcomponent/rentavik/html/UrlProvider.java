/*
 * Supplies the URL that RedirectClickListener treats as the page's own, not a click.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

public interface UrlProvider {

    String getUrl();
}
