/*
 * Result of one Locater request: the coordinates, or a failure message.
 */
package com.evradex.utils;

import com.evradex.bean.LocationBean;

public interface OnLocationListener {
    void onLocationSuccess(LocationBean locationBean);

    void onLocationFailed(String message);
}
