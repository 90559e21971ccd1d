/*
 * Holds library constants; the private constructor prevents instances.
 */
package com.rentavik.lib.constants;

public final class Constants {

    public static final String SDK_VERSION = "1.0";

    private Constants() {
    }
}
