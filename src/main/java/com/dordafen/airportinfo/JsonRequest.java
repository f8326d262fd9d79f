package com.dordafen.airportinfo;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Volley request whose response body is plain JSON; the sibling of CompressedJsonRequest.
 */
class JsonRequest extends JsonObjectRequest {

    public JsonRequest(int method, String url, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        super(method, url, null, successListener, errorListener);
    }
}
