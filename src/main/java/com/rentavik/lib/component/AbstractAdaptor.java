/*
 * Holds the wrapper through which an adaptor passes click, expand and collapse events, each tagged
 * with a network name, on to the caller's listener.
 */
package com.rentavik.lib.component;

public abstract class AbstractAdaptor {

    /**
     * Forwards each event to the listener it wraps.
     */
    public static class AdaptorListenerWrapper implements IRentavikAdaptorListener {

        private final IRentavikAdaptorListener mListener;

        /**
         * The wrapper adds nothing of its own; every call goes through unchanged.
         */
        public AdaptorListenerWrapper(IRentavikAdaptorListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(String networkName) {
            mListener.onClick(networkName);
        }

        @Override
        public void onExpand(String networkName) {
            mListener.onExpand(networkName);
        }

        @Override
        public void onCollapse(String networkName) {
            mListener.onCollapse(networkName);
        }
    }
}
