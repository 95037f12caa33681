/*
 * Application subclass that builds one Volley request queue and image loader when the app starts
 * and hands them out. It also keeps a static context that other classes read without a reference
 * to the application, plus two plain flags, type and send.
 */
package com.norlelix.tools;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class MyCompanyFiles extends Application {

    /**
     * Static so getMCFContext works from any class; it stays null until onCreate has run.
     */
    private static Context context = null;
    private RequestQueue _volleyRequestQueue;
    private ImageLoader _volleyImageLoader;

    private boolean send = false;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private int type = 0;

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getBaseContext();

        _volleyRequestQueue = Volley.newRequestQueue(getApplicationContext());
        // The loader sends its requests through the queue, so the queue has to exist first.
        _volleyImageLoader = new ImageLoader(_volleyRequestQueue, new BitmapLruCache());
        _volleyRequestQueue.start();
    }

    public static Context getMCFContext() {
        return context;
    }

    public RequestQueue getVolleyRequestQueue() {
        return _volleyRequestQueue;
    }

    public ImageLoader getVolleyImageLoader() {
        return _volleyImageLoader;
    }

    @Override
    public void onTerminate() {
        // Stops the queue started in onCreate before the framework teardown.
        _volleyRequestQueue.stop();
        super.onTerminate();
    }

}
