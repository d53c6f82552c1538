/*
 * Result of fetching advertisements: the list, or an error message.
 */
package com.evradex.views.interfaces;

import com.evradex.bean.Advertisting;

import java.util.List;

public interface IGetAdvertisingView {
    void onGetAdvertisingSuccess(List<Advertisting> advertisingList);

    void onGetAdvertisingFailed(String error);
}
