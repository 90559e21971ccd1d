package com.cydevan.fusion.CloudServicesNativeSDK;

/**
 * Declares no members and is final, so it holds no state or behavior.
 */
public final class Manifest {
}
