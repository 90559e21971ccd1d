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
        File[] files = cache.getCacheDir().listFiles();
        if (ttl > 0 && files != null) {
            long oldest = System.currentTimeMillis() - ttl;
            for (File file : files) {
                if (file.lastModified() < oldest) {
                    file.delete();
                }
            }
        }
    }
}
