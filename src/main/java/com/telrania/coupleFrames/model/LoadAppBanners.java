/*
 * Loads promotional banners for other apps. A Parse query finds the AppXML row with the given
 * refCode, a Volley GET downloads its attached JSON file, and each kept entry of
 * promoPackages.packages becomes a BannerPOJO. The constructor creates the list and starts the
 * chain, so results arrive later through BannerLoadingFinishedListener. loadBanners only resolves
 * the file URL, while makeJsonObjectRequest parses the response and fills mAlBanner. The listener
 * is called only when the whole response parses; query errors, request errors and JSON errors end
 * without a callback.
 */
package com.telrania.coupleFrames.model;

import android.util.Log;

import com.telrania.coupleFrames.MyApplication;
import com.telrania.coupleFrames.pojos.BannerPOJO;
import com.telrania.coupleFrames.presenter.BannerLoadingFinishedListener;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

public class LoadAppBanners {
    private BannerLoadingFinishedListener mBannerLoadingFinishedListener;
    /**
     * The response handler fills this list and passes this same list object to the listener, so
     * the caller receives the instance's own list.
     */
    private ArrayList<BannerPOJO> mAlBanner;
    private int mRefCode;

    /**
     * The list must exist before loadBanners starts, because the response handler adds to it.
     */
    public LoadAppBanners(BannerLoadingFinishedListener bannerLoadingFinishedListener, int refCode) {
        this.mAlBanner = new ArrayList<>();
        this.mBannerLoadingFinishedListener = bannerLoadingFinishedListener;
        this.mRefCode = refCode;
        loadBanners();
    }

    private void loadBanners() {
        try {
            ParseQuery<ParseObject> query = ParseQuery
                    .getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", mRefCode);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    // A failed query stops here with no callback, and only a found row leads to
                    // the download.
                    if (e == null) {
                        try {
                            ParseFile fileObject = (ParseFile) object.get("jsonFile");
                            String url = fileObject.getUrl();
                            // This hands the file URL to the second stage, which builds and queues
                            // the GET.
                            makeJsonObjectRequest(url);
                            Log.e("json",url);
                        } catch (Exception e1) {
                            try {
                                e1.printStackTrace();
                            } catch (IllegalStateException f) {
                                f.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds a GET for the JSON file and queues it on the app-wide queue; all parsing happens in
     * the response callback.
     */
    private void makeJsonObjectRequest(String serverUrl) {
        JsonObjectRequest j_ = new JsonObjectRequest(Request.Method.GET, serverUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The base URL, with one host substring replaced, prefixes the image and icon
                    // file names. The key read here is "imageUrl", unlike "imageurl" in the
                    // background parsers.
                    String imageUrl = jsonObject
                            .getString("imageUrl").replace("legacy-host.example", "current-host.example");
                    JSONObject promoObj = jsonObject
                            .getJSONObject("promoPackages");
                    // A missing imageUrl, promoPackages or packages key throws JSONException, and
                    // the listener is then never called.
                    JSONArray packagArry = promoObj.getJSONArray("packages");
                    for (int i = 0; i < packagArry.length(); i++) {
                        // A banner is made for every element but is added only when it passes the
                        // packageId check below. Entries with no packageId are skipped as well,
                        // because the has test fails for them.
                        BannerPOJO banner = new BannerPOJO();

                        JSONObject json = packagArry.getJSONObject(i);
                        // Skip the entry that promotes this app itself
                        if (json.has("packageId")
                                && !json.getString("packageId")
                                .equals("com.telrania.coupleFrames")) {
                            if (json.has("imageNew")) {
                                banner.setImageNew(imageUrl + json.getString("imageNew"));
                            }

                            if (json.has("promoApp")) {
                                banner.setPromoApp(json.getString("promoApp"));
                            }
                            if (json.has("refCode")) {
                                banner.setRefCode(json
                                        .getString("refCode"));
                            }

                            if (json.has("icon")) {
                                banner.setIcon(imageUrl + json.getString("icon"));
                            }
                            if (json.has("cta")) {
                                banner.setCta(json.getString("cta"));
                            }
                            if (json.has("version")) {
                                banner.setVersion(json
                                        .getString("version"));
                            }
                            if (json.has("packageDesc")) {
                                banner.setPackageDesc(json
                                        .getString("packageDesc"));

                            }
                            // The enclosing check already requires packageId, so every kept banner
                            // has its packageId copied.
                            if (json.has("packageId")) {
                                banner.setPackageId(json
                                        .getString("packageId"));
                            }

                            if (json.has("packageName")) {
                                banner.setPackageName(json
                                        .getString("packageName"));

                            }
                            if (json.has("framesType")) {
                                banner.setFrameType(json
                                        .getString("framesType"));

                            }
                            // Optional fields that are absent are left unset, and the banner is
                            // kept either way.
                            mAlBanner.add(banner);
                        }
                    }
                    // This is reached only after every element has parsed. An element that is not
                    // a JSON object throws, and then no list is delivered, not even the banners
                    // already collected.
                    mBannerLoadingFinishedListener.onBannerLoaded(mAlBanner);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Request failures are dropped here, so the listener is not told about them.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        MyApplication.getInstance().addToRequestQueue(j_);
    }
}
