package com.rentavik.lib.component;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean$ResponseData;

/**
 * State of a shown ad: the response data it was created from and the full response.
 */
public class ComponentState {

    private final ResponseBean$ResponseData mResponseData;
    private final ResponseBean mFullResponse;

    public ComponentState(ResponseBean$ResponseData responseData, ResponseBean fullResponse) {
        mResponseData = responseData;
        mFullResponse = fullResponse;
    }

    public ResponseBean$ResponseData getResponseData() {
        return mResponseData;
    }

    public ResponseBean getFullResponse() {
        return mFullResponse;
    }
}
