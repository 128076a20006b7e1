/*
 * Builds the list of other apps to promote. JsonFetching downloads the JSON for the given refCode,
 * and its promoAds array becomes MoreAppPOJO entries with full icon and app URLs. The app's own
 * package is left out by comparing each appId with the context's package name. The result,
 * together with the refCode, goes to MoreAppsListener once the whole array has parsed.
 */
package com.telrania.coupleFrames.model;

import android.content.Context;
import android.util.Log;

import com.telrania.coupleFrames.pojos.MoreAppPOJO;
import com.telrania.coupleFrames.presenter.MoreAppsListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadMoreApps {
    private ArrayList<MoreAppPOJO> mAlMoreApps;
    private MoreAppsListener mMoreAppsListener;
    private Context mContext;
    private int mRefCode;

    public LoadMoreApps(Context context, int refCode, MoreAppsListener moreAppsListener) {
        mAlMoreApps = new ArrayList<>();
        this.mMoreAppsListener = moreAppsListener;
        this.mContext = context;
        this.mRefCode = refCode;
        // The lambda runs later, when the JSON arrives, so jsonRequestMoreApps fills this
        // instance's list and uses its context after the constructor has returned.
        new JsonFetching(mContext,mRefCode,json -> jsonRequestMoreApps(json));
    }

    private void jsonRequestMoreApps(JSONObject obj) {
        try {
            String iconImage = obj.getString("iconUrl");
            String appUrl = obj.getString("appUrl");
            iconImage=iconImage.replace("legacy-host.example","current-host.example");
            JSONArray jArray = obj.getJSONArray("promoAds");
            for (int i = 0; i < jArray.length(); i++) {
                MoreAppPOJO moreApps = new MoreAppPOJO();
                JSONObject json = jArray.getJSONObject(i);
                // appId is read without a has check, so an entry that lacks it throws and ends
                // parsing with no callback.
                String categoryId=json.getString("appId");
                if(!categoryId.equals(mContext.getPackageName())) {
                    if (json.has("name")) {
                        moreApps.setAppName(json.getString("name"));
                    }
                    if (json.has("icon")) {
                        moreApps.setAppiconImage(iconImage + json.getString("icon"));
                    }
                    if (json.has("appId")) {
                        moreApps.setAppId(appUrl + json.getString("appId"));
                    }
                    Log.i("loadmoreapps","malmoreapp size"+i);
                    mAlMoreApps.add(moreApps);
                }

            }
            mMoreAppsListener.onLoadingMoreAppsFinish(mAlMoreApps, mRefCode);
        } catch (JSONException e) {
            Log.i("loadmoreapps error",""+e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
}
