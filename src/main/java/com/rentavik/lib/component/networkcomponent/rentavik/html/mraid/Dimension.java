/*
 * Mutable holder of a width and height; boxed Integers let either stay unset as null.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

/**
 * Width and height in dips; null when not given.
 */
class Dimension {

    private Integer width;

    private Integer height;

    Integer getHeight() {
        return height;
    }

    Integer getWidth() {
        return width;
    }

    void setHeight(Integer height) {
        this.height = height;
    }

    void setWidth(Integer width) {
        this.width = width;
    }
}
