/*
 * Makes one blocking Volley request. A RequestFuture serves as both the success and the error
 * listener, so the caller's thread waits in get until the body arrives or the failure is rethrown.
 */
package com.obdatia.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class NetworkUtility {

    /** Sends the params form-encoded and returns the answer's body; not on the main thread */
    public static String doSyncRequest(Context context, int method, String url, Response.ErrorListener errorListener, Map<String, String> params) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        RequestQueue queue = Volley.newRequestQueue(context);
        try {
            queue.add(new StringRequest(method, url, future, error -> {
                errorListener.onErrorResponse(error);
                future.onErrorResponse(error);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }
            });
            // Volley delivers results through the main looper, so waiting here on the main thread
            // would block that delivery and never return.
            return future.get();
        } finally {
            // Each call makes its own queue with its own threads; stopping it in finally ends them
            // whether get returns or throws.
            queue.stop();
        }
    }
}
