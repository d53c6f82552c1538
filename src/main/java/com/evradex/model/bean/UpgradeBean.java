/*
 * Gson fills these fields from the upgrade response. They are exposed through getters only, and
 * toString prints every field except description.
 */
package com.evradex.model.bean;

/**
 * The server's answer to an upgrade check: the app's newest version and the H5 bundle's.
 */
public class UpgradeBean {
    private String versionNo;
    /**
     * A String flag exactly as the server sends it; this class does not interpret its values.
     */
    private String isForceUpdateFlag;
    private String downloadUrl;
    private String description;
    /**
     * The H5 bundle's own version, separate from versionNo, which is the only version the
     * presenter compares.
     */
    private String h5VersionNo;
    private String h5Url;

    public String getVersionNo() {
        return versionNo;
    }

    public String getIsForceUpdateFlag() {
        return isForceUpdateFlag;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getH5VersionNo() {
        return h5VersionNo;
    }

    public String getH5Url() {
        return h5Url;
    }

    @Override
    public String toString() {
        return "UpgradeBean{versionNo=" + versionNo + ", isForceUpdateFlag=" + isForceUpdateFlag + ", downloadUrl="
                + downloadUrl + ", h5VersionNo=" + h5VersionNo + ", h5Url=" + h5Url + "}";
    }
}
