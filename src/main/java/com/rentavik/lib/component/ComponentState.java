/*
 * Immutable pair of one response's data item and the whole response it came from, both fixed at
 * construction.
 */
package com.rentavik.lib.component;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;

/**
 * State of a shown ad: the response data it was created from and the full response.
 */
public class ComponentState {

    private final ResponseData mResponseData;
    private final ResponseBean mFullResponse;

    /**
     * Both arguments are stored as given; nothing is checked or copied here.
     */
    public ComponentState(ResponseData responseData, ResponseBean fullResponse) {
        mResponseData = responseData;
        mFullResponse = fullResponse;
    }

    public ResponseData getResponseData() {
        return mResponseData;
    }

    public ResponseBean getFullResponse() {
        return mFullResponse;
    }
}
