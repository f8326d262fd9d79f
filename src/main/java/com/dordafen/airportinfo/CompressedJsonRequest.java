/*
 * Fetches a URL through Volley and turns a zlib-compressed response body into a JSONObject.
 * parseNetworkResponse inflates the bytes, decodes them as UTF-8 and parses the JSON. A success
 * goes to deliverResponse, and any failure there comes back as a ParseError that reaches
 * deliverError. Both forward to the listeners given to the constructor, which also sets a long
 * timeout with retries.
 */
package com.dordafen.airportinfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

class CompressedJsonRequest extends Request<JSONObject> {

    /**
     * Content type of the request body.
     */
    private static final String contentType =
            String.format("application/json; charset=%s", "utf-8");
    private final Map<String, String> headers = null;
    private final String requestBody = null;
    /**
     * Receives the parsed JSON; both listeners are held here because deliverResponse and
     * deliverError call them directly.
     */
    private final Response.Listener<JSONObject> successListener;
    private final Response.ErrorListener errorListener;


    public CompressedJsonRequest(int method, String url, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
        // Each attempt waits up to 55000 ms, with up to 3 retries, and the default backoff
        // multiplier grows the timeout before each retry.
        setRetryPolicy(new DefaultRetryPolicy(
                55000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {

            InputStream bs = new ByteArrayInputStream(response.data);
            // A default InflaterInputStream expects zlib-wrapped deflate data, so a body in any
            // other format fails on read and is returned as a ParseError below.
            InflaterInputStream is = new InflaterInputStream(bs);

            // The output buffer grows as needed; 8192 is only its starting size.
            ByteArrayOutputStream bo = new ByteArrayOutputStream(8192);
            byte[] buf = new byte[8192];
            int len;

            try {
                // The bytes are collected whole and decoded as UTF-8 once, so a multibyte
                // character split across an 8192-byte read stays intact. A read error is logged
                // and delivered as an error.
                while ((len = is.read(buf)) != -1) {
                    bo.write(buf, 0, len);
                }
                is.close();
            } catch (IOException e) {
                System.out.println(e.toString());
                e.printStackTrace();
                return Response.error(new ParseError(e));
            }

            String result = bo.toString("UTF-8"); // this is json string
            JSONObject json = null;
            try {
                // Invalid JSON is delivered as an error, never as a null success.
                json = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
                return Response.error(new ParseError(e));
            }


            // The cache entry is derived from the response headers, so Volley caches the result
            // according to what the server sent.
            return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception je) {
            // Any other failure, such as a null body or an unsupported charset name, is also
            // returned as a ParseError instead of escaping the parse step.
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        successListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Falls back to the base request's headers whenever the field is null.
        return this.headers == null ? super.getHeaders() : headers;

    }

}
