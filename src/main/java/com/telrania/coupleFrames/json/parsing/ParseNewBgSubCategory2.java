/*
 * Parses the "wallpapers" array of a JSON object into BgSubCategoryPojo entries, using the same
 * base-URL-plus-image scheme as the backgrounds parser. It runs synchronously in the constructor.
 * It passes either the finished list or the JSONException message to the listener, when one is
 * set.
 */
package com.telrania.coupleFrames.json.parsing;

import com.telrania.coupleFrames.pojos.BgSubCategoryPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseNewBgSubCategory2 {
    private JSONObject mJSONObject;
    private OnJsonParsingListener mOnJsonParsingListener;

    public ParseNewBgSubCategory2(JSONObject category, OnJsonParsingListener onJsonParsingListener) {
        this.mJSONObject = category;
        this.mOnJsonParsingListener = onJsonParsingListener;
        parseJson();
    }

    private void parseJson() {
        List<BgSubCategoryPojo> bgCategoryList = new ArrayList<>();
        try {
            // Both "imageurl" and "wallpapers" are required, and if either is missing the parse
            // throws before any entry is built.
            String imageUrl = mJSONObject.getString("imageurl").replace("legacy-host.example", "current-host.example");
            JSONArray jsonArray = mJSONObject.getJSONArray("wallpapers");
            for (int i = 0; i < jsonArray.length(); i++) {
                BgSubCategoryPojo sbCategoryPojo = new BgSubCategoryPojo();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("image")) {
                    sbCategoryPojo.setImage(imageUrl + jsonObject.getString("image"));
                }
                // Wallpaper elements carry no type of their own, so each entry, with or without an
                // image, is tagged with the fixed type "2".
                sbCategoryPojo.setType("2");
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
