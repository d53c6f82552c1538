package com.evradex.bean;

/**
 * Pairs a scan result with its type, both set in the constructor.
 */
public class ScanResultBean {
    private String result;
    private String type;

    public ScanResultBean(String result, String type) {
        this.result = result;
        this.type = type;
    }
}
