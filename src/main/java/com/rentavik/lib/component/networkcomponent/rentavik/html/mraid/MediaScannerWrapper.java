/*
 * Hands a file path to the platform media scanner: scan() stores the path and opens the
 * connection, and the connected callback then scans the stored path with a wildcard MIME type. The
 * callback reads mPath when it runs, so a second scan() before it arrives replaces the path that
 * gets scanned.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.rentavik.lib.util.LoggerExt;

/**
 * MediaScannerWrapper scans created file and make these files available in media
 * libraries such as Gallery.
 * 
 * 
 */
class MediaScannerWrapper implements MediaScannerConnection.MediaScannerConnectionClient {

    private String                    mMimeType = "*/*";

    private String                    mPath;

    private MediaScannerConnection    mConnection;

    MediaScannerWrapper(Context context) {
        mConnection = new MediaScannerConnection(context, this);
    }

    void disconnect() {
        // Skipped when no connection is open, for example before any scan().
        if (mConnection.isConnected()) {
            mConnection.disconnect();
        }
    }

    @Override
    public void onMediaScannerConnected() {
        mConnection.scanFile(mPath, mMimeType);
        LoggerExt.getInstance().logDebug("MediaScannerWrapper", "Scanning {0} path", mPath);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        LoggerExt.getInstance().logDebug("MediaScannerWrapper", "Scan of {0} completed", mPath);
    }

    void scan(String path) {
        // A null path is ignored and no connection is opened.
        if (path != null) {
            mPath = path;
            mConnection.connect();
        }
    }
}
