/*
 * Stand-in for AndroidVideoCache (com.danikula.videocache): the proxy cache server the app creates
 * for its videos. Nothing asks it for a proxied URL, so it only keeps the application context.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    private final Context context;

    public HttpProxyCacheServer(Context context) {
        this.context = context.getApplicationContext();
    }
}
