/*
 * Response type with a nested ResponseData class, both empty.
 */
package com.rentavik.lib.network.beans;

public class ResponseBean {

    public static class ResponseData {
    }
}
