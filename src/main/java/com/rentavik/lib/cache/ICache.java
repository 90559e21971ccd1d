/*
 * Contract of a cache: its folder, resources by key, file TTL and release.
 */
package com.rentavik.lib.cache;

import java.io.File;

public interface ICache {

    File getCacheDir();

    Object getResource(String key);

    /**
     * @return time to live of cached files in milliseconds, 0 or less for no limit.
     */
    long getTtl();

    void release();
}
