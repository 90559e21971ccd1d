/*
 * Trims a cache's folder by deleting every file last modified before now minus the cache's TTL.
 */
package com.rentavik.lib.cache;

import java.io.File;

/**
 * Keeps caches within their time to live.
 */
public final class CacheManager {

    private CacheManager() {
    }

    /**
     * Deletes the files of the cache's folder that are older than its TTL, when the TTL is above 0.
     */
    public static void registerCache(ICache cache) {
        long ttl = cache.getTtl();
        if (ttl <= 0) {
            return;
        }
        File[] files = cache.getCacheDir().listFiles();
        // For a TTL of 60000 at time 1000000, files modified before 940000 are deleted.
        long oldest = System.currentTimeMillis() - ttl;
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].lastModified() < oldest) {
                files[i].delete();
            }
        }
    }
}
