package com.evradex.bean;

/**
 * Write-only holder of the device number, version code, terminal brand and model; every field is a
 * String, including the version code, and none has a getter.
 */
public class DeviceBean {
    private String deviceNo;
    private String versionCode;
    private String terminalBrand;
    private String terminalModel;

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setTerminalBrand(String terminalBrand) {
        this.terminalBrand = terminalBrand;
    }

    public void setTerminalModel(String terminalModel) {
        this.terminalModel = terminalModel;
    }
}
