package com.cydevan.angrybirds;

/**
 * Wrapper class holding constants for the application's drawables/resources.
 */
public final class R$drawable {

  /**
   * The resource ID of the icon drawable.
   */
  public static final int icon = 0x7f020000;
}
