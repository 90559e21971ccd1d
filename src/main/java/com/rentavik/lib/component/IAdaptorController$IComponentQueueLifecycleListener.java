package com.rentavik.lib.component;

public interface IAdaptorController$IComponentQueueLifecycleListener {
}
