/*
 * Looks up the AppXML row whose refCode matches the given code on Parse, then downloads the JSON
 * file attached to that row through the app-wide Volley queue. Work begins inside the constructor,
 * so both steps run asynchronously and the caller learns the outcome only through the
 * OnJsonResponseListener passed in. The refCode travels back with the parsed object, so one
 * listener can serve several fetches. Parse query errors, Volley errors and exceptions thrown
 * while building the query arrive at onError as a message string.
 */
package com.telrania.coupleFrames.json.fetching;

import com.telrania.coupleFrames.MyApplication;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Arrays;

import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

public class GetJsonObject {

    private OnJsonResponseListener mOnJsonResponseListener;
    private int mRefCode;

    /**
     * Both arguments are stored before the lookup starts, because the asynchronous callbacks read
     * them later.
     */
    public GetJsonObject(int refCode, OnJsonResponseListener onJsonResponseListener) {
        this.mRefCode = refCode;
        this.mOnJsonResponseListener = onJsonResponseListener;
        getJsonUrl();
    }

    private void getJsonUrl() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            // Only the file and the change tag are selected, and of these only the file's URL is
            // read below.
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", mRefCode);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    // Only a successful query goes on to request the file; a failed one reaches the
                    // listener as a message.
                    if (e == null) {
                        ParseFile fileObject = (ParseFile) object.get("jsonFile");
                        // The file URL from Parse becomes the GET target, and the null body makes
                        // this a plain GET whose response Volley parses into a JSONObject.
                        JsonObjectRequest j_ = new JsonObjectRequest(Request.Method.GET, fileObject.getUrl(), null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        // The code given to the constructor is echoed back, so the
                                        // listener can tell which fetch finished.
                                        mOnJsonResponseListener.onFetched(jsonObject, mRefCode);
                                    }

                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        mOnJsonResponseListener.onError(error.getMessage());
                                    }
                                });
                        MyApplication.getInstance().addToRequestQueue(j_);
                    } else {
                        mOnJsonResponseListener.onError(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mOnJsonResponseListener.onError(e.getMessage());
        }
    }

    public interface OnJsonResponseListener {
        void onFetched(JSONObject json, int refCode);

        void onError(String message);
    }
}
