package com.selnedor.lib.api;

import com.selnedor.lib.api.response.ResponseAdExchange;
import com.selnedor.lib.api.response.ResponseAppAlbum;
import com.selnedor.lib.api.response.ResponseAppDetail;
import com.selnedor.lib.api.response.ResponseAppLatest;

import d.a.f;
import d.a.j;
import d.a.r;
import d.c_2;

/**
 * All four requests share one path and one header set. They differ only in the names inside the
 * parameter annotations, so those strings decide what is sent, not the Java parameter names.
 */
interface APIInterface {

    @f(a = "/wadmin/api.php")
    @j(a = {"Accept: application/json", "Content-Type: application/json; charset=UTF-8" })
    c_2<ResponseAppLatest> getAppLatest(@r(a = "app_latest") int appCategory);

    @f(a = "/wadmin/api.php")
    @j(a = {"Accept: application/json", "Content-Type: application/json; charset=UTF-8" })
    c_2<ResponseAdExchange> getAdExchange(@r(a = "ads_exchange") String adsBoxId, @r(a = "limit") int appCategory);

    @f(a = "/wadmin/api.php")
    @j(a = {"Accept: application/json", "Content-Type: application/json; charset=UTF-8" })
    c_2<ResponseAppDetail> getAppDetail(@r(a = "app_package_vapp") String packageName);

    @f(a = "/wadmin/api.php")
    @j(a = {"Accept: application/json", "Content-Type: application/json; charset=UTF-8" })
    c_2<ResponseAppAlbum> getAppAlbum(@r(a = "album_name") String appCategory, @r(a = "limit") int limit, @r(a = "key") String key, @r(a = "packageName") String packageName);
}
