/*
 * Keeps a static reference to itself, set in onCreate, and one Volley queue that is created when
 * the first request is added; each request is tagged before it joins the queue.
 */
package com.alpha.newcontacts;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application. It holds the one Volley queue that the screens add their requests to.
 */
public class App extends Application {

    private static App instance;
    private RequestQueue requestQueue;

    public static synchronized App getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // getInstance returns null until this has run.
        instance = this;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag)
    {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        request.setTag(tag);
        requestQueue.add(request);
    }
}
