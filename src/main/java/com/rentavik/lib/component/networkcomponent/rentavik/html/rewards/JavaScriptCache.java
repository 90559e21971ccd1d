/*
 * Fetches JavaScript by URL on a background queue and keeps it in two levels: a static in-memory
 * map of soft references and files in a private app directory. getResource() queues a task that
 * tries memory, then disc, then an HTTP GET, stores a downloaded script in both levels, and
 * reports the result to the current listener. Construction registers the instance with
 * CacheManager and ServerConfigurationService and creates the shared single-thread queue if none
 * exists; release() clears the context, listener and that queue. With one thread, queued loads run
 * one after another in submission order.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.content.Context;

import com.rentavik.lib.cache.CacheManager;
import com.rentavik.lib.cache.ICache;
import com.rentavik.lib.service.ServerConfigurationService;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

final class JavaScriptCache implements ICache, ServerConfigurationService.IServerConfigurable {

    private static final String                     UTF8                    = "utf8";

    private static final String                     TAG                     = "JavaScriptCache";

    static final LoggerExt                          LOG                     = LoggerExt.getInstance();

    private static final String                     JAVA_SCRIPT_CACHE_DIR   = "JavaScriptCache";

    /**
     * Shared by every instance and keyed by URL; soft references let the garbage collector drop
     * scripts under memory pressure, and a cleared entry reads as a miss.
     */
    private static final Map<String, Reference<String>> CACHE   = new HashMap<String, Reference<String>>();

    // use single executor framework for DiscCache 
    private static volatile ExecutorService         sWorkerQueue;

    /**
     * Set to null by release(); lookUpInDiscCache and putToDiscCache copy it to a local first and
     * treat null as no disc cache.
     */
    private Context                                 mContext;

    /**
     * Volatile because release() and setResourceListener() write it while the worker thread reads
     * it.
     */
    volatile IResourceListener                      mResourceListener;

    /**
     * Both callbacks are invoked on the queue's worker thread, not on the thread that called
     * getResource().
     */
    interface IResourceListener {
        void onResourceLoaded(String url, String data);

        void onResourceLoadFailed(String url);
    }

    JavaScriptCache(Context context, IResourceListener resourceListener) {
        mContext = context;
        // The queue is created by the first constructor and again by any constructor that runs
        // after release() has cleared it.
        if (sWorkerQueue == null) {
            sWorkerQueue = Executors.newSingleThreadExecutor();
        }
        Utils.checkNotNull(resourceListener, "Resource listener can not be null");
        mResourceListener = resourceListener;
        CacheManager.registerCache(this);
        ServerConfigurationService.addRecipient(this);
    }

    /**
     * Retrieve data from disc cache
     * @param url
     * @return
     */
    private String lookUpInDiscCache(String url) {
        // A load still running when release() clears the context finds no disc cache.
        Context context = mContext;
        if (context == null) {
            return null;
        }
        File cacheFolder = context.getDir(JAVA_SCRIPT_CACHE_DIR, Context.MODE_PRIVATE);
        // Files are named by the decimal hashCode() of the URL, e.g. a URL with hash -1234 maps to
        // file "-1234"; putToDiscCache uses the same rule.
        String hashKey = String.valueOf(url.hashCode());
        File file = new File(cacheFolder, hashKey);
        if (!file.exists()) {
            return null;
        }

        // reading data from app sandbox
        return readDiscCache(file);
    }

    private static String lookUpInMemoryCache(String url) {
        Reference<String> ref = CACHE.get(url);
        
        return ref != null ? ref.get() : null;
    }

    private static void putInMemoryCache(String url, String script) {
        // Null and empty scripts are never stored, so the call in getFromCache after a disc miss
        // does nothing.
        if (url == null || script == null || script.length() == 0) {
            return;
        }
        
        CACHE.put(url, new SoftReference<String>(script));
    }
    
    private void putToDiscCache(final String url, final String script) {
        Context context = mContext;
        if (url == null || script == null || script.length() == 0 || context == null) {
            return;
        }
        File cacheLocation = context.getDir(JAVA_SCRIPT_CACHE_DIR, Context.MODE_PRIVATE);
        String hashKey = String.valueOf(url.hashCode());
        // The script is first written under "_" plus the hash, e.g. "_42", and then renamed to
        // "42", the name lookUpInDiscCache reads.
        File cacheFile = new File(cacheLocation, '_' + hashKey);
        // Removes a file already at the temporary name before writing.
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cacheFile),
                    Charset.forName(UTF8)));
            writer.write(script);
            renameFile(cacheLocation, cacheFile, hashKey);
        } catch (Exception error) {
            // Write errors are only logged; putToCache still puts the script in memory afterwards.
            LOG.logError(TAG, "Can not write {0}  file to disc cache! Cause: {1}", url, error.getMessage());
        } finally {
            Utils.closeStream(writer);
        }
    }

    private static String readDiscCache(File cacheFile) {
        String js = null;
        StringBuilder content = new StringBuilder();
        Reader read = null;

        try {
            // Reads in 8192-char chunks: flip() limits the buffer to the chars just read so
            // toString() copies only those, and clear() readies it for the next read.
            CharBuffer buffer = CharBuffer.allocate(8192);
            read = new InputStreamReader(new FileInputStream(cacheFile), Charset.forName(UTF8));

            while (read.read(buffer) != -1) {
                buffer.flip();
                content.append(buffer.toString());
                buffer.clear();
            }
            // Assigned only after the whole file is read, so a read error returns null instead of
            // partial content.
            js = content.toString();
        } catch (Exception error) {
            LOG.logError(TAG, "Cached js file {0} can not be read! Cause: {1}", cacheFile.getName(),
                    error.getMessage());
        } finally {
            Utils.closeStream(read);
        }

        return js;
    }

    private static void renameFile(File cacheLocation, File cacheFile, String hashKey) {
        File finish = new File(cacheLocation, hashKey);
        cacheFile.renameTo(finish);
    }

    /**
     * Server configuration is ignored.
     */
    @Override
    public void configure(Map serverConfig) {
    }

    @Override
    public File getCacheDir() {
        // Uses mContext without a null check, so it needs a call before release().
        return mContext.getDir(JAVA_SCRIPT_CACHE_DIR, Context.MODE_PRIVATE);
    }

    /**
     * Memory first; on a memory miss the disc result, if any, is copied into memory, so a second
     * call for the same URL is answered from memory while the soft reference lasts.
     */
    String getFromCache(String url) {
        String js = lookUpInMemoryCache(url);

        if (js == null) {
            js = lookUpInDiscCache(url);
            putInMemoryCache(url, js);
        }
        
        return js;
    }

    @Override
    public Void getResource(final String url) {
        // After release() the queue is null, so the request is dropped and no callback is made;
        // the method always returns null.
        if (sWorkerQueue != null) {
            sWorkerQueue.execute(new Runnable() {

                @Override
                public void run() {
                    String js = getFromCache(url);

                    // Only a miss in both levels goes to the network, and only a non-null download
                    // is stored.
                    if (js == null) {
                        js = loadFromWeb(url);

                        if (js != null) {
                            putToCache(url, js);
                        }
                    }

                    // notify the listener about the loaded content or the failure
                    IResourceListener listener = getResourceListener();

                    if (listener != null) {
                        if (js != null) {
                            listener.onResourceLoaded(url, js);
                        } else {
                            listener.onResourceLoadFailed(url);
                        }
                    }
                }
            });
        }
        return null;
    }

    IResourceListener getResourceListener() {
        return mResourceListener;
    }

    @Override
    public long getTtl() {
        return 0;
    }

    @Override
    public boolean isConstantRecepient() {
        return false;
    }

    /**
     * Returns the body only for status 200 with a content length other than 0, so an unknown
     * length of -1 is accepted; any other status, and any exception, is logged and gives null.
     */
    String loadFromWeb(String url) {
        HttpResponse response;
        String js = null;
        
        try {
            response = Utils.makeGetRequest(url);
            HttpEntity entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            long contentLength = entity.getContentLength();
            
            if (statusCode == HttpStatus.SC_OK && contentLength != 0) {
                js = EntityUtils.toString(entity, UTF8);
            } else {
                LOG.logError(TAG, "Request to {0} has ended with return code {1} and content length {2}",
                        url, statusCode, contentLength);
            }
        } catch (Exception error) {
            LOG.logError(TAG, "Request to {0} was not completed! Cause: {1}", url, error.getMessage());
        }

        return js;
    }

    /**
     * Disc first, then memory; each level skips null or empty scripts on its own.
     */
    void putToCache(String url, String js) {
        putToDiscCache(url, js);
        putInMemoryCache(url, js);
    }

    @Override
    public void release() {
        // Clears the shared queue for all instances, and shutdownNow() also drops loads still
        // waiting in it. A later release on another instance finds it already cleared.
        mContext = null;
        mResourceListener = null;
        // Read once into a local so the null check and shutdownNow() act on the same queue.
        ExecutorService workerQueue = sWorkerQueue;
        if (workerQueue != null) {
            workerQueue.shutdownNow();
        }
        sWorkerQueue = null;
        ServerConfigurationService.removeRecipient(this);
    }

    void setResourceListener(IResourceListener resourceListener) {
        // Replaces the listener that the next finishing load will notify.
        Utils.checkNotNull(resourceListener, "Resource listener can not be null");
        mResourceListener = resourceListener;
    }
}
