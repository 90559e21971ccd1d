package com.rentavik.lib.component.networkcomponent.rentavik;

public class FullscreenParams {

    private FullscreenParams$VideoParams mVideoParams;
    private FullscreenParams$ScriptsParams mScriptsParams;

    public FullscreenParams$ScriptsParams getScriptsParams() {
        if (mScriptsParams == null) {
            mScriptsParams = new FullscreenParams$ScriptsParams();
        }
        return mScriptsParams;
    }

    public FullscreenParams$VideoParams getVideoParams() {
        if (mVideoParams == null) {
            mVideoParams = new FullscreenParams$VideoParams();
        }
        return mVideoParams;
    }

}
