package com.rentavik.lib.network.beans;

public class ResponseBean {
}
