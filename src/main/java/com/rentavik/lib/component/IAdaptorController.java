/*
 * Declares the contract for an ad component controller inside a RentavikView. The controller is
 * given its parent, XML attributes, listeners, a response saver and targeting parameters. It is
 * then driven through start, resume, pause, stop and destroy, while the show, hide and click calls
 * move the ad on screen. Queries expose the current ad data, the adaptor, the view id and the
 * network name.
 */
package com.rentavik.lib.component;

import android.util.AttributeSet;

import com.rentavik.lib.network.beans.ResponseBean.ResponseData;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;

import java.util.Map;

public interface IAdaptorController {

    void setParent(RentavikView view);
    /**
     * Start component.
     */
    void start();

    /**
     * Stop component.
     */
    void stop();

    /**
     * Allow handle resume state.
     */
    void resume();

    /**
     * Handle state when child activity is opened.
     */
    void pause();

    /**
     * Hide component. You have to send to life cycle listener event, dat
     * component no more showed and can be freed from queue, next one can come
     * to current view.
     */
    void hideComponent();

    /**
     * Release resource
     */
    void destroy();

    /**
     * Pass xml attributes to component.
     *
     * @param attrs
     */
    void setXMLAttributes(AttributeSet attrs);

    /**
     * Show precached ad.
     */
    void showPrecachedAd();

    /**
     * Should call if user click on component.
     */
    void click();

    /**
     * Show component to user.
     */
    void showComponent();

    /**
     * @return current ad response data.
     */
    ResponseData getCurrentAdData();

    /**
     * @return Adaptor for current ad.
     */
    IRentavikAdaptor getAdaptor();

    /**
     * @return view id.
     */
    String getViewId();

    /**
     * set IComponentQueue which get life cycle call back from this component.
     */
    void setLifeCycleListener(IComponentQueueLifecycleListener lifeCycleListener);

    /**
     * Paired with isPrefetchRequest, which reads back the flag stored here.
     */
    void setPrefetchedRequest(boolean b);

    boolean isPrefetchRequest();

    IRentavikAdListener getBursltlyAdListener();

    /**
     * set Rentavik ad listener for this component.
     * @param adListener
     */
    void setBursltlyAdListener(IRentavikAdListener adListener);

    void setResponseSaver(ResponseSaver saver);

    /**
     * Method passes to component client set targeting params.
     */
    void setClientTargetParams(Map targetParams);

    String getNetworkName();

    /**
     * Declares no methods, so through this type alone a listener passed to setLifeCycleListener
     * exposes no callbacks.
     */
    interface IComponentQueueLifecycleListener {
    }
}
