package com.selnedor.lib.api;

import com.g.a.v;

import d.i;
import d.t;

import java.util.concurrent.TimeUnit;

public class TkRetrofit {

    private static String prefixUrl = "https://api.example/";

    /**
     * Despite the name, nothing is cached: every getSharedApi call builds a new client and
     * instance.
     */
    private static t getSharedRetrofit() {
        v okHttpClient = new v();
        okHttpClient.b(60, TimeUnit.SECONDS);
        okHttpClient.a(60, TimeUnit.SECONDS);
        return new t.a_2()
                .a(prefixUrl)
                .a(okHttpClient)
                .a(i.a())
                .a();
    }

    static APIInterface getSharedApi() {
        return getSharedRetrofit().a(APIInterface.class);
    }
}
