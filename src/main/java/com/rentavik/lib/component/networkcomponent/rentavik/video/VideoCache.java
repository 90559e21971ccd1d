/*
 * Downloads videos into a fixed subfolder of the app's cache on one shared background thread, so
 * queued downloads run one after another in call order. cacheVideo queues a task that calls
 * download and reports start, then finish or failure, to whichever listener is set at that moment.
 * getCachedFile and download derive the same file name from the URL, and a file only gets that
 * name once its download is complete.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.video;

import android.content.Context;

import com.rentavik.lib.util.Utils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads videos into the app's cache folder, one at a time, off the UI thread.
 */
public final class VideoCache {

    public interface IVideoCacheListener {
        void downloadStarted(String resourceID);

        void downloadFinished(String resourceID);

        void downloadFailed(String resourceID);
    }

    private static VideoCache sInstance;

    private final File mCacheDir;
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private volatile IVideoCacheListener mCacheListener;

    private VideoCache(Context context) {
        mCacheDir = new File(context.getCacheDir(), "rentavik_video");
    }

    public static synchronized VideoCache getInstance(Context context) {
        if (sInstance == null) {
            // Later calls return this first instance and ignore the context they pass.
            sInstance = new VideoCache(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setCacheListener(IVideoCacheListener listener) {
        mCacheListener = listener;
    }

    /**
     * @return the downloaded file of url, or null when it is not cached.
     */
    public File getCachedFile(String url) {
        File file = fileOf(url);
        return file.exists() ? file : null;
    }

    private File fileOf(String url) {
        // The file is named by the decimal hash code of the URL, so a URL hashing to -42 maps to a
        // file named "-42"; getCachedFile and download both depend on this.
        return new File(mCacheDir, String.valueOf(url.hashCode()));
    }

    public void cacheVideo(final String url) {
        mWorker.execute(new Runnable() {

            @Override
            public void run() {
                // The volatile field is read once into a local so the null check and the call use
                // the same listener, and read again after the download so a listener set meanwhile
                // gets the result.
                IVideoCacheListener listener = mCacheListener;
                if (listener != null) {
                    listener.downloadStarted(url);
                }
                boolean cached = download(url);
                listener = mCacheListener;
                if (listener != null) {
                    if (cached) {
                        listener.downloadFinished(url);
                    } else {
                        listener.downloadFailed(url);
                    }
                }
            }
        });
    }

    boolean download(String url) {
        File target = fileOf(url);
        // The download goes to an underscore-prefixed sibling first, so getCachedFile never sees a
        // partial file.
        File temp = new File(mCacheDir, '_' + target.getName());
        // The rename runs only after a successful download; saved is false if either step fails.
        boolean saved = Utils.downloadToFile(url, temp) && temp.renameTo(target);
        // After a successful rename the temp file is gone and this does nothing; otherwise it
        // removes the partial download.
        temp.delete();
        return saved;
    }
}
