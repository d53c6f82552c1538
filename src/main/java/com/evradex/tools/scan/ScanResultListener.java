/*
 * Reports a scan: the result, with byInput true when it was typed; a failure message; or a request
 * to type the number instead.
 */
package com.evradex.tools.scan;

public interface ScanResultListener {
    void onScanSuccess(String scanResult, boolean byInput);

    void onScanFailed(String message);

    void onCustomInput();
}
