/*
 * Fetches the JSON file linked to the AppXML row with a given refCode. A Parse query finds the
 * row, then a Volley GET on the file's URL downloads the JSON and hands it to the JsonListener.
 * Everything starts from the constructor and completes asynchronously. The listener hears only of
 * success; when the query, the request or the setup fails, the error is printed or dropped and no
 * callback follows.
 */
package com.telrania.coupleFrames.model;

import android.content.Context;
import android.util.Log;

import com.telrania.coupleFrames.MyApplication;
import com.telrania.coupleFrames.presenter.JsonListener;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Arrays;

import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

public class JsonFetching {

    private Context mContext;
    private JsonListener mJsonListener;
    private int mRefcode;
    private String mUrl, mJsonChangeTag;

    public JsonFetching(Context context, int refCode, JsonListener jsonListener) {
        this.mContext = context;
        this.mJsonListener = jsonListener;
        this.mRefcode = refCode;
        fetchJsonObject();
    }

    private void fetchJsonObject() {
        try {
            ParseQuery<ParseObject> query = ParseQuery
                    .getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile",
                    "jsonChangeTag"));
            query.whereEqualTo("refCode", mRefcode);
            query.getFirstInBackground((object, e1) -> {
                if (e1 == null) {
                    try {
                        // The change tag and URL are kept in fields, and String.valueOf turns a
                        // missing tag into the text "null" rather than throwing.
                        mJsonChangeTag = String.valueOf(object.get("jsonChangeTag"));
                        ParseFile fileObject = (ParseFile) object.get("jsonFile");
                        mUrl = fileObject.getUrl();
                        Log.i("serverUrl", " +" + mUrl);
                        JsonObjectRequest j_ = new JsonObjectRequest(Request.Method.GET, mUrl, null, json -> {
                            mJsonListener.onJsonFetched(json);
                        }, error -> {

                        });
                        MyApplication.getInstance().addToRequestQueue(j_);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
