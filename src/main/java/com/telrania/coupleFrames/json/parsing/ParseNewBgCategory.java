/*
 * Turns a JSON object holding a "categories" array into a list of BgCategoryPojo, one per array
 * element, copying each element's name and its id as the refcode. Parsing runs synchronously in
 * the constructor, so the listener hears before the constructor returns, with either the full list
 * or the JSONException message.
 */
package com.telrania.coupleFrames.json.parsing;

import com.telrania.coupleFrames.pojos.BgCategoryPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseNewBgCategory {
    private JSONObject mJSONObject;
    private OnJsonParsingListener mOnJsonParsingListener;

    public ParseNewBgCategory(JSONObject category, OnJsonParsingListener onJsonParsingListener) {
        this.mJSONObject = category;
        this.mOnJsonParsingListener = onJsonParsingListener;
        parseJson();
    }

    private void parseJson() {
        List<BgCategoryPojo> bgCategoryList = new ArrayList<>();
        try {
            JSONArray jsonArray = mJSONObject.getJSONArray("categories");
            for (int i = 0; i < jsonArray.length(); i++) {
                BgCategoryPojo bgCategoryPojo = new BgCategoryPojo();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // A missing name or id leaves that field unset, but the entry is still added, so
                // on success the list length equals the array length.
                if (jsonObject.has("name")) {
                    bgCategoryPojo.setName(jsonObject.getString("name"));
                }
                if (jsonObject.has("id")) {
                    bgCategoryPojo.setRefcode(jsonObject.getString("id"));
                }
                bgCategoryList.add(bgCategoryPojo);
            }
            if (mOnJsonParsingListener != null) {
                mOnJsonParsingListener.onFinished(bgCategoryList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mOnJsonParsingListener != null) {
                mOnJsonParsingListener.onFailed(e.getMessage());
            }
        }
    }


    public interface OnJsonParsingListener {
        void onFinished(List<BgCategoryPojo> bgCategoryList);

        void onFailed(String message);
    }

}
