package com.evradex.bean;

/**
 * Holds a single response string in data, which has only a setter.
 */
public class H5HttpResponse {
    private String data;

    public void setData(String data) {
        this.data = data;
    }
}
