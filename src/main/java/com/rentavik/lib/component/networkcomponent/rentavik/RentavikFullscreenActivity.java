/*
 * Hosts a fullscreen ad: onCreate reads an implementation id and a key from its intent, looks up
 * the parameters stored under that key in RentavikFullscreenConfiguration, and builds and shows a
 * ScriptFullscreen. Lifecycle and key events are then forwarded to that fullscreen; it stays null
 * when creation failed, so every forward is skipped.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.rentavik.lib.component.networkcomponent.rentavik.html.ScriptFullscreen;
import com.rentavik.lib.util.LoggerExt;

/**
 * Shows a fullscreen ad: the extra "imlementationIdKey" picks the implementation and "url" the
 * parameters registered in RentavikFullscreenConfiguration.
 */
public class RentavikFullscreenActivity extends Activity {

    static final String TAG = "RentavikFullscreenActivity";
    static final LoggerExt LOG = LoggerExt.getInstance();

    private ScriptFullscreen mFullscreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String implementationId = getIntent().getStringExtra("imlementationIdKey");
        FullscreenParams params = RentavikFullscreenConfiguration.getFullscreenParams(
                getIntent().getStringExtra("url"));
        // A matching id and stored parameters are both required; a missing "url" extra gives null
        // parameters and the activity finishes at once.
        if (ScriptFullscreen.IMPLEMENTATION_ID.equals(implementationId) && params != null) {
            mFullscreen = new ScriptFullscreen(this, params.getScriptsParams());
            mFullscreen.show();
        } else {
            LOG.logError(TAG, "Unknown fullscreen {0} or missing parameters", implementationId);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mFullscreen != null) {
            mFullscreen.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFullscreen != null) {
            mFullscreen.onResume(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy; nulling it stops any later forwards.
        if (mFullscreen != null) {
            mFullscreen.onDestroy(this);
            mFullscreen = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fullscreen sees the key first; only if it declines does the default handling, such
        // as Back, run.
        return (mFullscreen != null && mFullscreen.onKey(this, keyCode, event))
                || super.onKeyDown(keyCode, event);
    }
}
