/*
 * Builds Volley string requests with headers kept per instance and sends them through one queue
 * shared by all instances, made lazily from the application context. getUserInfo can show a
 * ProgressDialog, closes it in both listeners, then parses the body with Gson into PXUser and
 * wraps it in UserDetailEvent. getHeaders hands Volley the live map, so headers set before the
 * request runs are sent with it.
 */
package com.calridor.webservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import app.core.Environment;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calridor.framework.ServerClient;
import com.calridor.webservices.model.PXUser;
import com.calridor.webservices.model.UserDetailEvent;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls of the account API at Environment.server, through Volley. The answer goes to the callback
 * on the main thread; a call that is not silent shows the progress message until then.
 */
public class RestClient {
    /**
     * Shared by every RestClient and created only inside the synchronized getQueue.
     */
    private static RequestQueue queue;

    private final Context context;
    private final String progressMsg;
    private final RestClientCallback callback;
    /**
     * Returned as is by getHeaders; each client has its own map, so each carries its own token.
     */
    private final Map<String, String> headers = new HashMap<String, String>();

    public RestClient(Context context, String progressMsg, RestClientCallback callback) {
        this.context = context;
        this.progressMsg = progressMsg;
        this.callback = callback;
    }

    public void setBearerAuth(String token) {
        // Replaces any earlier Authorization header on this client.
        headers.put("Authorization", "Bearer " + token);
    }

    /**
     * GET /api/user/info: the user of the bearer token, as a UserDetailEvent.
     */
    public void getUserInfo(boolean silent) {
        // A ProgressDialog needs an Activity window, so a context that is not an Activity runs
        // silently even when silent is false.
        final ProgressDialog progress = !silent && context instanceof Activity
                ? ProgressDialog.show(context, null, progressMsg) : null;
        // The full address passes through ServerClient.serverUrl before it is used.
        String url = ServerClient.serverUrl(Environment.server.base + "/api/user/info");
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed first, so the dialog closes whatever the parse gives.
                dismiss(progress);
                PXUser user;
                try {
                    // Gson throws JsonSyntaxException, a RuntimeException, on malformed JSON. An
                    // empty body gives null rather than an exception, so onSuccess can carry a
                    // null user.
                    user = new Gson().fromJson(response, PXUser.class);
                } catch (RuntimeException e) {
                    callback.onExceptionError(e.toString());
                    return;
                }
                callback.onSuccess(new UserDetailEvent(user));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismiss(progress);
                // A networkResponse means the server answered with an error status, so 401 gives
                // "HTTP 401". Without one, as on a timeout or with no connection, the error text
                // goes to onExceptionError.
                if (error.networkResponse != null) {
                    callback.onFailed("HTTP " + error.networkResponse.statusCode);
                } else {
                    callback.onExceptionError(error.toString());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        // Caching is off, so every call reaches the server.
        request.setShouldCache(false);
        getQueue(context).add(request);
    }

    private static void dismiss(ProgressDialog progress) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Synchronized so two first calls cannot create two queues; the application context keeps the
     * static queue from holding an Activity.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}
