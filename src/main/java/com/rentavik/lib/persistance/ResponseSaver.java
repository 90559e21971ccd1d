/*
 * Class with no fields or methods.
 */
package com.rentavik.lib.persistance;

public class ResponseSaver {
}
