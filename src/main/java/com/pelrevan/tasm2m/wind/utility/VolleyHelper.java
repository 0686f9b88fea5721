/*
 * Sends JSON POST requests through one request queue shared by the whole process. The queue lives
 * in static fields guarded by the class lock and is built by the constructor, so a VolleyHelper
 * must be constructed before getJsonResponse is called. Each instance calls back the context it
 * was given, which must implement VolleyHelperInterface. Volley delivers both success and failure
 * on the main thread.
 */
package com.pelrevan.tasm2m.wind.utility;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;
import com.pelrevan.tasm2m.wind.callbacks.VolleyHelperInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs JSON to the server and hands the answer to the context's VolleyHelperInterface;
 * a network or HTTP failure hands on {"msg":"error"}.
 */
public class VolleyHelper {

    /** The "PelreVan" preference that, when set (e.g. http://127.0.0.1:8888), replaces the scheme, host and port of every request. */
    public static final String SERVER_SETTING = "server";

    private static RequestQueue requestQueue;
    /**
     * Compared by identity. In a normal process the application context never changes, so the
     * queue is built once; a different application context, such as a fresh Application in a new
     * test, replaces the queue.
     */
    private static Context queueContext;

    private Context context;

    public VolleyHelper(Context context) {
        this.context = context;
        synchronized (VolleyHelper.class) {
            if (queueContext != context.getApplicationContext()) {
                if (requestQueue != null) {
                    // Stopping the old queue ends its dispatcher threads before the new queue
                    // starts.
                    requestQueue.stop();
                }
                queueContext = context.getApplicationContext();
                // POST answers are never cached; Volley.newRequestQueue would also reach for the Apache HTTP stack
                requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
                requestQueue.start();
            }
        }
    }

    public static String serverUrl(Context context, String url) {
        String server = context.getSharedPreferences("PelreVan", Context.MODE_PRIVATE).getString(SERVER_SETTING, "");
        return server.isEmpty() ? url : server + Uri.parse(url).getEncodedPath();
    }

    public void getJsonResponse(String url, JSONObject jsonObject) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, serverUrl(context, url), jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ((VolleyHelperInterface) context).onVolleyJsonRequestComplete(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every VolleyError, whether a timeout, no connection, a non-2xx status or
                        // an unparsable body, reaches the caller as the same {"msg":"error"}, so
                        // callers cannot tell them apart.
                        try {
                            ((VolleyHelperInterface) context).onVolleyJsonRequestComplete(new JSONObject().put("msg", "error"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // The request is added to whichever queue is current, which the constructor has just made
        // sure belongs to this application context.
        requestQueue.add(request);
    }
}
