/*
 * Declares the server requests as Retrofit methods. Each one is a GET to the same script path that
 * sends its arguments as query parameters. The Gson converter set up in TkRetrofit turns the JSON
 * reply into the named response type.
 */
package com.selnedor.lib.api;

import com.selnedor.lib.api.response.ResponseAdExchange;
import com.selnedor.lib.api.response.ResponseAppAlbum;
import com.selnedor.lib.api.response.ResponseAppDetail;
import com.selnedor.lib.api.response.ResponseAppLatest;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

interface APIInterface {

    /**
     * The leading slash resolves the path from the host root of the base URL. For example,
     * getAppLatest(10) requests /wadmin/api.php?app_latest=10, with the limit as that parameter's
     * value.
     */
    @GET("/wadmin/api.php")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=UTF-8" })
    Call<ResponseAppLatest> getAppLatest(@Query("app_latest") int limit);

    @GET("/wadmin/api.php")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=UTF-8" })
    Call<ResponseAdExchange> getAdExchange(@Query("ads_exchange") String adsBoxId, @Query("limit") int limit);

    @GET("/wadmin/api.php")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=UTF-8" })
    Call<ResponseAppDetail> getAppDetail(@Query("app_package_vapp") String packageName);

    @GET("/wadmin/api.php")
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=UTF-8" })
    Call<ResponseAppAlbum> getAppAlbum(@Query("album_name") String appCategory, @Query("limit") int limit, @Query("key") String key, @Query("packageName") String packageName);
}
