/*
 * Starts each server request asynchronously, with one static method per endpoint. A method gets a
 * fresh API proxy from TkRetrofit, builds the matching call, wraps the caller's RequestCallback in
 * a ResponseCallback and enqueues it, so it returns before any network work finishes. Results
 * reach the caller only through that callback, and no state is kept between calls.
 */
package com.selnedor.lib.api;

import com.selnedor.lib.api.response.ResponseAdExchange;
import com.selnedor.lib.api.response.ResponseAppAlbum;
import com.selnedor.lib.api.response.ResponseAppDetail;
import com.selnedor.lib.api.response.ResponseAppLatest;

import retrofit.Call;

public class APIServices {
    /**
     * The limit is passed straight through as the app_latest query value.
     */
    public static void getAppLatest(int limit, RequestCallback<ResponseAppLatest> requestCallBack) {
        Call<ResponseAppLatest> call = TkRetrofit.createApi().getAppLatest(limit);
        ResponseCallback<ResponseAppLatest> responseCallback = new ResponseCallback<>();
        // ResponseCallback uses its stored callback without a null check, so it is set before the
        // wrapper reaches call.enqueue. A null requestCallBack would throw inside ResponseCallback.
        responseCallback.setCallback(requestCallBack);
        // After enqueue the request runs in the background, so code after a call to this method
        // cannot rely on the callback having run yet.
        call.enqueue(responseCallback);
    }

    public static void getAdExchange(String adsBoxId, int limit, RequestCallback<ResponseAdExchange> requestCallBack) {
        Call<ResponseAdExchange> call = TkRetrofit.createApi().getAdExchange(adsBoxId, limit);
        ResponseCallback<ResponseAdExchange> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(requestCallBack);
        call.enqueue(responseCallback);
    }

    public static void getAppDetail(String packageName, RequestCallback<ResponseAppDetail> requestCallBack) {
        Call<ResponseAppDetail> call = TkRetrofit.createApi().getAppDetail(packageName);
        ResponseCallback<ResponseAppDetail> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(requestCallBack);
        call.enqueue(responseCallback);
    }

    /**
     * The arguments map in order to the album_name, limit, key and packageName query parameters.
     */
    public static void getAppAlbum(String appCategory, int limit, String key, String packageName, RequestCallback<ResponseAppAlbum> requestCallBack) {
        Call<ResponseAppAlbum> call = TkRetrofit.createApi().getAppAlbum(appCategory, limit, key, packageName);
        ResponseCallback<ResponseAppAlbum> responseCallback = new ResponseCallback<>();
        responseCallback.setCallback(requestCallBack);
        call.enqueue(responseCallback);
    }
}
