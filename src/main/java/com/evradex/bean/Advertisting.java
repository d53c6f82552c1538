package com.evradex.bean;

/**
 * Holds one start-up ad's image url, as Gson fills it.
 */
public class Advertisting {
    private String advertisingImgUrl;

    public String getAdvertisingImgUrl() {
        return advertisingImgUrl;
    }
}
