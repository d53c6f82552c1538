/*
 * Sends a GET for the operator's ads through H5HttpUtils and turns the body into a list for the
 * view. A body that is not a matching array reports failure with Gson's message, and network or
 * HTTP failures pass on the H5HttpUtils message. Both answers reach the view on the main thread,
 * because H5HttpUtils posts them there.
 */
package com.evradex.presenter;

import android.content.Context;

import com.evradex.BuildConfig;
import com.evradex.bean.Advertisting;
import com.evradex.network.H5HttpUtils;
import com.evradex.views.interfaces.IGetAdvertisingView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Fetches the operator's start-up ads: a JSON array of Advertisting.
 */
public class AdvertisingPresenter {
    private final IGetAdvertisingView mView;

    /**
     * The context is accepted but not kept.
     */
    public AdvertisingPresenter(Context context, IGetAdvertisingView view) {
        mView = view;
    }

    public void getAdvertising() {
        new H5HttpUtils(new H5HttpUtils.HttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                List<Advertisting> list;
                try {
                    list = new Gson().fromJson(response, new TypeToken<List<Advertisting>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    mView.onGetAdvertisingFailed(e.getMessage());
                    return;
                }
                // Gson returns null for an empty body, so the view can receive null here.
                mView.onGetAdvertisingSuccess(list);
            }

            @Override
            public void onFailed(String errorMessage) {
                mView.onGetAdvertisingFailed(errorMessage);
            }
        }).doRequest("{\"url\":\"/app/advertising?operatorId=" + BuildConfig.BUSSINESS_CODE + "\",\"method\":\"GET\"}");
    }
}
