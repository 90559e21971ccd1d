/*
 * Static helpers for the library: argument checks, stream closing, an HTTP GET made with
 * HttpURLConnection and wrapped as an Apache HttpResponse, file downloads built on that request,
 * value parsing and display metrics. downloadToFile calls makeGetRequest, then reads and closes
 * the response stream itself and reports failures through LoggerExt.
 */
package com.rentavik.lib.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;

public final class Utils {

    private static final String TAG = "Utils";

    private static final String CLOSE_IMAGE = "close.png";

    /**
     * Connect and read timeouts in milliseconds, 15 seconds each.
     */
    private static final int TIMEOUT = 15000;

    private Utils() {
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Closes a possibly null stream and swallows IOException, so it can be called from finally
     * blocks.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    /**
     * Saves what url answers with status 200 into file.
     *
     * @return true when the file was written.
     */
    public static boolean downloadToFile(String url, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // The content stream is taken before the status check, so the finally block closes it
            // even when a non-200 status returns early.
            HttpResponse response = makeGetRequest(url);
            in = response.getEntity().getContent();
            int status = response.getStatusLine().getStatusCode();
            // Any status other than 200, including other 2xx codes, counts as failure and writes
            // nothing.
            if (status != HttpStatus.SC_OK) {
                LoggerExt.getInstance().logError(TAG, "Request to {0} has ended with return code {1}",
                        url, status);
                return false;
            }
            // Creates missing parent folders, such as the video cache folder on first use.
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception error) {
            LoggerExt.getInstance().logError(TAG, "{0} can not be saved to {1}! Cause: {2}", url, file,
                    error.getMessage());
            return false;
        } finally {
            closeStream(in);
            closeStream(out);
        }
    }

    public static Drawable getCloseImage(Context context) {
        // A name without a leading slash is looked up relative to this class's package.
        InputStream in = Utils.class.getResourceAsStream(CLOSE_IMAGE);
        try {
            return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
        } finally {
            closeStream(in);
        }
    }

    /**
     * @return the color, or null when it can not be parsed.
     */
    public static Integer getColorFromHex(String color) {
        try {
            // Any runtime error, such as the IllegalArgumentException parseColor throws for an
            // unknown color, gives null.
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static int getFillparentValue() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public static Integer getIntValue(String value, Integer defaultValue) {
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42; null, "4.2" or an out-of-range
            // number gives defaultValue.
            return Integer.valueOf(value.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * @return the screen rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getOrientation(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Rotation constants 0 to 3 become degrees, e.g. ROTATION_270 (3) gives 270.
        return manager.getDefaultDisplay().getRotation() * 90;
    }

    public static byte[] getParamsBytes(String params) {
        // UTF-8, so a non-ASCII character such as ü takes two bytes.
        return params.getBytes(Charset.forName("UTF-8"));
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * GET request; the response's entity is the connection's stream, closed by its reader.
     */
    public static HttpResponse makeGetRequest(String url) throws IOException {
        // Only timeouts are set, so the method stays GET and redirects follow HttpURLConnection's
        // defaults.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // getResponseCode sends the request and throws IOException if no status can be read.
        int status = connection.getResponseCode();
        // Codes from 400 up carry their body on the error stream, which can be null; an empty
        // stream is used then so the entity always has content.
        InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream()
                : connection.getErrorStream();
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status,
                connection.getResponseMessage());
        response.setEntity(new InputStreamEntity(in != null ? in : new ByteArrayInputStream(new byte[0]),
                connection.getContentLength()));
        return response;
    }

    /**
     * @return dips in pixels of the display.
     */
    public static float scale(int dip) {
        // E.g. 100 dip at density 2.0 gives 200.0 px; it uses the system display, not a given
        // context.
        return dip * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * @return pixels in dips of the display.
     */
    public static int scaleToDip(int px) {
        // The cast truncates toward zero, e.g. 301 px at density 2.0 gives 150.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }
}
