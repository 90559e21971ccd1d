package com.rentavik.lib.component.networkcomponent.rentavik;

public final class FullscreenParams$VideoParams {
}
