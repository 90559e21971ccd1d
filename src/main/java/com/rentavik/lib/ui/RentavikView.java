/*
 * Class with no fields or methods.
 */
package com.rentavik.lib.ui;

public class RentavikView {
}
