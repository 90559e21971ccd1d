/*
 * Carries expand options on top of the fields inherited from Dimension: whether orientation may
 * change, a forced orientation string and whether a custom close control is used. Each option is
 * stored as given by its setter and returned unchanged.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

class ExpandProperties extends Dimension {

    /**
     * Boxed Boolean, so null means the option was never set.
     */
    private Boolean allowOrientationChange;

    private String  forceOrientation;

    private Boolean useCustomClose;

    Boolean getAllowOrientationChange() {
        return allowOrientationChange;
    }

    /**
     * @return the forceOrientation
     */
    String getForceOrientation() {
        return forceOrientation;
    }

    /**
     * @return the useCustomClose
     */
    Boolean getUseCustomClose() {
        return useCustomClose;
    }

    /**
     * @return the useCustomClose
     */
    Boolean isUseCustomClose() {
        // Same field as getUseCustomClose(); it can be null, and unboxing that null in a boolean
        // context throws NullPointerException.
        return useCustomClose;
    }

    /**
     * @param allowOrientationChange the allowOrientationChange to set
     */
    void setAllowOrientationChange(Boolean allowOrientationChange) {
        this.allowOrientationChange = allowOrientationChange;
    }

    void setForceOrientation(String forceOrientation) {
        this.forceOrientation = forceOrientation;
    }

    /**
     * @param useCustomClose the useCustomClose to set
     */
    void setUseCustomClose(Boolean useCustomClose) {
        this.useCustomClose = useCustomClose;
    }

}
