/*
 * Result of a share: success, or an error message.
 */
package com.evradex.utils.share;

public interface ShareListener {
    void onShareSuccess();

    void onShareFailed(String errMsg);
}
