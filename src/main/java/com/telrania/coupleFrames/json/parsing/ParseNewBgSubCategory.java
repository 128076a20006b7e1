/*
 * Builds a list of BgSubCategoryPojo from the "backgrounds" array of a JSON object, turning each
 * relative "image" name into a full URL and copying its "type". Parsing runs synchronously in the
 * constructor. It reports to the listener, if one is given, with either the list or the
 * JSONException message.
 */
package com.telrania.coupleFrames.json.parsing;

import com.telrania.coupleFrames.pojos.BgSubCategoryPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseNewBgSubCategory {
    private JSONObject mJSONObject;
    private OnJsonParsingListener mOnJsonParsingListener;

    public ParseNewBgSubCategory(JSONObject category, OnJsonParsingListener onJsonParsingListener) {
        this.mJSONObject = category;
        this.mOnJsonParsingListener = onJsonParsingListener;
        parseJson();
    }

    private void parseJson() {
        List<BgSubCategoryPojo> bgCategoryList = new ArrayList<>();
        try {
            // One host substring in the shared base URL is swapped for another before use. A
            // missing "imageurl" throws and fails the whole parse, even when the array itself is
            // fine.
            String imageUrl = mJSONObject.getString("imageurl").replace("legacy-host.example", "current-host.example");
            JSONArray jsonArray = mJSONObject.getJSONArray("backgrounds");
            for (int i = 0; i < jsonArray.length(); i++) {
                BgSubCategoryPojo sbCategoryPojo = new BgSubCategoryPojo();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("image")) {
                    sbCategoryPojo.setImage(imageUrl + jsonObject.getString("image"));
                }
                if (jsonObject.has("type")) {
                    sbCategoryPojo.setType(jsonObject.getString("type"));
                }
                bgCategoryList.add(sbCategoryPojo);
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
        void onFinished(List<BgSubCategoryPojo> bgCategoryList);

        void onFailed(String message);
    }

}
