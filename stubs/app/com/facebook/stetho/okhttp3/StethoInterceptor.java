/*
 * Stand-in for Stetho's OkHttp bridge (com.facebook.stetho:stetho-okhttp3), which the package
 * registries reachable here do not serve. Stetho shows an app's traffic in a desktop browser's
 * developer tools, which do not exist here, so this interceptor only passes each request on
 * unchanged.
 */
package com.facebook.stetho.okhttp3;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class StethoInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
