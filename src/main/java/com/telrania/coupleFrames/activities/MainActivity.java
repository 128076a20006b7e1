/*
 * Home screen that starts the photo flows and shows promotional app links. Frame and collage taps
 * set the static mode flags, which FreeCropActivity reads later, and open PreviewActivity. A Parse
 * query finds a JSON file whose URL Volley then fetches. Its promoAds entries fill mAlAdApps and
 * start a Handler loop that shows one icon every three seconds, with pos naming the icon shown for
 * the click handler. LoadMoreApps delivers a second list through onLoadingMoreAppsFinish, which
 * feeds one adapter used by both the banner grid and the exit dialog. onDestroy stops the loop and
 * detaches the adapters.
 */
package com.telrania.coupleFrames.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleFrames.MyApplication;
import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.adapters.RvMoreAppsAdapter;
import com.telrania.coupleFrames.model.LoadMoreApps;
import com.telrania.coupleFrames.pojos.MoreAppPOJO;
import com.telrania.coupleFrames.pojos.PlayStorePOJO;
import com.telrania.coupleFrames.presenter.MoreAppsListener;
import com.telrania.coupleFrames.presenter.RvMoreAppsResponseListener;
import com.google.android.gms.ads.MobileAds;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

public class MainActivity extends Activity implements MoreAppsListener, RvMoreAppsResponseListener {

    /**
     * Mode flags that FreeCropActivity reads after saving a crop; the frame tap sets only
     * SUITFRAMEMODE, and the collage tap clears both.
     */
    public static boolean SUITFACEFRAMEMODE;
    public static boolean SUITFRAMEMODE;
    private final static int MOREAPPREFCODE=1530;
    private RvMoreAppsAdapter rvMoreAppsAdapter;
    private final ArrayList<PlayStorePOJO> mAlAdApps = new ArrayList<>();
    /**
     * count is the next icon index, pos the index now shown, and al_size the list length when the
     * JSON was parsed; mRunnable and the ad click use them.
     */
    private int count = 0, pos = 0, al_size;
    private ImageView mImageAd2;
    private RecyclerView mRvBanner;
    private ArrayList<MoreAppPOJO> mAlMoreApps = new ArrayList<>();
    private Dialog mDialogExit;
    private RecyclerView mRvMoreApps;
    private Handler mHandler;


    private NestedScrollView root;

    /**
     * True when the active network, of any type, reports connected; false when there is no
     * ConnectivityManager or no active network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Activity.CONNECTIVITY_SERVICE);
        boolean isWifiConn = false;
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null)
                isWifiConn = networkInfo.isConnected();
        }
        return isWifiConn;
    }


    /**
     * Returns false at the first permission not granted; an empty array returns true.
     */
    private boolean isPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    private void openPreviewActivity() {

        startActivity(new Intent(MainActivity.this, PreviewActivity.class));
    }

    private void requestForPermissions(String[] permissions) {
        // Fixed request code 5 identifies this request in the permission-result callback.
        ActivityCompat.requestPermissions(this, permissions, 5);
    }

    private void loadPlayStoreItem() {

        try {
            // Asks Parse for the first AppXML row with refCode 1532, fetching only its JSON file
            // and change tag; the result arrives in the callback.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 1532);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    String url;
                    if (e == null) {
                        try {
                            ParseFile f = (ParseFile) object.get("jsonFile");
                            Log.e("change tag", object.get("jsonChangeTag") + "");
                            // The file URL is fetched only when online; any error in the callback,
                            // such as a missing file field, is printed and the ad list stays
                            // empty.
                            if (isNetworkAvailable()) {
                                url = f.getUrl();
                                makeJsonObjectRequestForPLStore(url);
                                Log.e("url", url);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            });
        }
        catch (Exception e){
            // Shown only if building or starting the query throws at once.
            Toast.makeText(this,"No Internet Connection",Toast.LENGTH_SHORT).show();
        }
    }

    private void makeJsonObjectRequestForPLStore(String url) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            String iconUrl = response.getString("iconUrl");
                            String appUrl = response.getString("appUrl");
                            JSONArray ar = response.getJSONArray("promoAds");
                            for (int i = 0; i < ar.length(); i++) {
                                JSONObject obj = ar.getJSONObject(i);
                                String name = obj.getString("name");
                                String icon = obj.getString("icon");
                                String appId = obj.getString("appId");
                                PlayStorePOJO pojo = new PlayStorePOJO();
                                pojo.setName(name);
                                // The icon and store links join a shared base string with each
                                // entry's relative part, while packageAp keeps the bare id.
                                pojo.setIcon(iconUrl + icon);
                                pojo.setAppId(appUrl + appId);
                                pojo.setPackageAp(appId);
                                mAlAdApps.add(pojo);
                            }
                            // A JSONException partway through keeps the entries already added but
                            // skips this size and the start of the rotation.
                            al_size = mAlAdApps.size();
                            // A list that arrives after onDestroy starts no rotation.
                            if (!isDestroyed()) useHandler();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, (VolleyError error) -> {
                    // request errors are ignored
                });

        MyApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Shows mAlAdApps[count], records it in pos, advances count and wraps it at al_size, then
     * reposts itself after 3000 ms; with three apps the indices run 0, 1, 2, 0, and an empty list
     * stops the loop.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAlAdApps.size() > 0) {
                Picasso.with(MainActivity.this).load(mAlAdApps.get(count).getIcon()).into(mImageAd2);
                pos = count;
                count++;
                if (count == al_size)
                    count = 0;
                mHandler.postDelayed(mRunnable, 3000);
            }
        }
    };


    private void useHandler() {
        mHandler = new Handler();
        // A delay of 0 shows the first icon on the main looper's next pass.
        mHandler.postDelayed(mRunnable, 0);
    }

    @Override
    public void onBackPressed() {
        // The grid dialog needs rvMoreAppsAdapter, and a non-empty mAlMoreApps means
        // onLoadingMoreAppsFinish has already created it; otherwise a plain confirm dialog is
        // shown.
        if(isNetworkAvailable()&&mAlMoreApps.size()>0) {
            mDialogExit.setContentView(R.layout.dialog_exit);
            mDialogExit.setCancelable(false);
            mRvMoreApps= mDialogExit.findViewById(R.id.rvExit);

            Button bt_cancel = mDialogExit.findViewById(R.id.bt_cancel);
            Button bt_ok = mDialogExit.findViewById(R.id.bt_ok);
            bt_ok.setOnClickListener(v -> {
                mDialogExit.dismiss();
                finish();
            });
            bt_cancel.setOnClickListener(v->mDialogExit.dismiss());
            GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(),3);
            // The same adapter also backs mRvBanner, so one list feeds both grids.
            mRvMoreApps.setAdapter(rvMoreAppsAdapter);
            mRvMoreApps.setLayoutManager(layoutManager);
            rvMoreAppsAdapter.notifyDataSetChanged();
            mDialogExit.show();
        }

        else{
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle("Exit?")
                    .setMessage("Are you sure want to exit?")
                    .setIcon(R.mipmap.ic_launcher);

            builder.setPositiveButton("Exit", (dialog, which) -> {
                dialog.dismiss();
                finish();
            });

            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // One pulse animation instance is started on all three images.
        Animation pulse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);

        root = findViewById(R.id.root);

        ImageView mImageFrame = findViewById(R.id.image_frame);
        mImageFrame.startAnimation(pulse);
        // Frame mode leaves SUITFACEFRAMEMODE as it was.
        mImageFrame.setOnClickListener(v -> {
            SUITFRAMEMODE = true;
            openPreviewActivity();
        });

        ImageView mImageCollage = findViewById(R.id.image_collage);
        mImageCollage.startAnimation(pulse);
        mImageCollage.setOnClickListener(v -> {
            SUITFRAMEMODE = false;
            SUITFACEFRAMEMODE = false;
            openPreviewActivity();
        });

        mImageAd2 = findViewById(R.id.image_ad);
        mImageAd2.startAnimation(pulse);

        mImageAd2.setOnClickListener(v -> {
            // Opens the store link of the icon now shown, found through pos; with no network or an
            // empty list it only shows a toast, and a link with no app to handle it is only
            // logged.
            if(isNetworkAvailable()&&mAlAdApps.size()>0) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(mAlAdApps.get(pos).getAppId())));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

            else{
                Toast.makeText(MainActivity.this, "please enable Internet", Toast.LENGTH_SHORT).show();
            }
        });

        mRvBanner = findViewById(R.id.rvBanner);
        mRvBanner.setNestedScrollingEnabled(false);

        mDialogExit=new Dialog(this);
        loadPlayStoreItem();
        // Loads the second app list for MOREAPPREFCODE and reports back to this activity through
        // onLoadingMoreAppsFinish.
        new LoadMoreApps(this,MOREAPPREFCODE,this);
        if (!(isNetworkAvailable()))
            Toast.makeText(this, "please enable internet for more cool apps..!", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onDestroy() {

        if (mRvBanner != null) {
            // Detaching the adapters lets the grids release their item views; removing mRunnable
            // stops further icon ticks after destroy.
            mRvBanner.setAdapter(null);
        }
        if (mRvMoreApps != null) {
            mRvMoreApps.setAdapter(null);
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onLoadingMoreAppsFinish(ArrayList<MoreAppPOJO> alMoreApps,int refCode) {
        mAlMoreApps = alMoreApps;
        // Replaces both the list and the adapter; refCode is not checked, so any call rebinds the
        // banner to a 4-column grid.
        rvMoreAppsAdapter =new RvMoreAppsAdapter(getLayoutInflater(),R.layout.item_moreapp_main,mAlMoreApps,this,this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mRvBanner.setLayoutManager(layoutManager);
        mRvBanner.setAdapter(rvMoreAppsAdapter);
    }



    @Override
    public void onRvMoreAppsItemClick(String link) {
        try {
            // Opens the clicked item's link; if no app can handle it, the error is only logged.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        // Posted so the scroll to the top runs after layout, once the scroll view knows its
        // content height.
        root.post(new Runnable() {
            @Override
            public void run() {
                root.fullScroll(View.FOCUS_UP);
            }
        });
    }

}
