/*
 * Shows the finished picture: it loads the image from internal storage through MyUtils, stamps a
 * watermark in its bottom-right corner, displays it and saves it in the background with
 * SaveFinalBitmapTask. The save callback fills finalImagePath and shareFile, and the Facebook,
 * Instagram and generic share buttons build ACTION_SEND intents from them, so sharing depends on
 * that save having reported back. The screen also loads a native ad, shows a rating dialog on the
 * first visit, and fills a grid of other apps when LoadMoreApps calls onLoadingMoreAppsFinish.
 */
package com.telrania.coupleFrames.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.RatingDialog;
import com.telrania.coupleFrames.adapters.RvMoreAppsAdapter;
import com.telrania.coupleFrames.admobAds.NativeAdmobKt;
import com.telrania.coupleFrames.backgroundTasks.SaveFinalBitmapTask;
import com.telrania.coupleFrames.model.LoadMoreApps;
import com.telrania.coupleFrames.pojos.BannerPOJO;
import com.telrania.coupleFrames.pojos.MoreAppPOJO;
import com.telrania.coupleFrames.presenter.MoreAppsListener;
import com.telrania.coupleFrames.presenter.NativeListener;
import com.telrania.coupleFrames.utils.MyUtils;
import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.google.android.gms.ads.nativead.NativeAd;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;

@SuppressWarnings("deprecation")
public final class FinalActivity extends AppCompatActivity implements MoreAppsListener, NativeListener {
    /**
     * Reference number handed to LoadMoreApps; onLoadingMoreAppsFinish receives one as
     * mRefLoadMoreApps but does not compare it with this value.
     */
    private static final int REFMOREAPPSFINAL = 1531;

    private NestedScrollView mRootView;
    /**
     * Holds the watermarked bitmap once onCreate has run; it is what the image view shows and what
     * sharePhotoToFacebook sends.
     */
    private Bitmap mFinalBitmap;
    /**
     * Both this path and shareFile stay null until the save task's callback runs, and only that
     * callback sets them.
     */
    private String finalImagePath;
    private File shareFile;
    private ArrayList<BannerPOJO> mAlBanner;
    private RecyclerView mRvMoreApps;
    private LinearLayout mLlPlayStore;
    private LinearLayout mLlFacebook;
    private LinearLayout mLlInstagram;
    private LinearLayout mLlShare;
    private SharedPreferences sharedPreferences;
    private MyUtils myUtils;
    private Animation mAnimShake;

    /**
     * Starts SaveFinalBitmapTask with a callback that stores the returned path and wraps it in a
     * File for the share buttons; a null bitmap gets a toast and the task is never executed.
     */
    private void saveImage(Bitmap bitmap) {
        try {
            AsyncTask<Bitmap, Void, String> task =
                new SaveFinalBitmapTask(this, path -> {
                    finalImagePath = path;
                    shareFile = new File(path);
                });
            if (bitmap != null) {
                task.execute(bitmap);
            } else {
                Toast.makeText(this, "Unable to save image!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The empty string in front turns a null message into the text "null" instead of
            // passing null to makeText.
            Toast.makeText(this, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run after setContentView, because every lookup here reads the inflated layout, and
     * before onCreate attaches listeners to these fields.
     */
    private void setIds() {
        mRootView = findViewById(R.id.rootView_final);
        mRvMoreApps = findViewById(R.id.rv_banner_final);
        // With nested scrolling off, the grid scrolls together with the outer NestedScrollView
        // instead of on its own.
        mRvMoreApps.setNestedScrollingEnabled(false);
        mAnimShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        mLlPlayStore = findViewById(R.id.ll_playStore);
        mLlFacebook = findViewById(R.id.ll_fb_final);
        mLlInstagram = findViewById(R.id.ll_insta_final);
        mLlShare = findViewById(R.id.ll_Share_final);
    }

    /**
     * Returns true below API 23 or when the context is null, since runtime permission checks start
     * at API 23; otherwise returns false at the first permission not granted, and true if every
     * one is granted or none is given.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Wraps the watermarked bitmap in a one-photo SharePhotoContent and passes it to the Facebook
     * SDK's ShareApi.
     */
    private void sharePhotoToFacebook() {
        SharePhoto photo = new SharePhoto.Builder()
            .setBitmap(mFinalBitmap)
            .setCaption("share photo to facebook")
            .build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        ShareApi.share(content, null);
    }

    /**
     * Back does not leave at once: a non-cancelable dialog appears, and only Yes finishes the
     * activity while No just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage("Do you really want to exit?")
            .setCancelable(false)
            .setPositiveButton("Yes", (DialogInterface dialog, int id) -> finish())
            .setNegativeButton("No", (DialogInterface dialog, int id) -> dialog.cancel()).create();
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        // All setup below sits in one try, so an exception part way through is only logged and
        // every step after it, including later click listeners, is skipped.
        try {


            setIds();

            myUtils = new MyUtils(this);
            if (!myUtils.isNetworkAvailable()) {
                Toast.makeText(this, "Please Enable Internet", Toast.LENGTH_SHORT).show();
            }
            mAlBanner = new ArrayList<>();
            // getPreferences stores data for this activity only; an unset "key" reads as 0, so the
            // rating dialog shows once and 1 is written to block later showings.
            sharedPreferences = getPreferences(MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (sharedPreferences.getInt("key", 0) == 0) {
                rateApp();
                editor.putInt("key", 1);
                editor.apply();
            }

            FrameLayout nativeAdContainer = findViewById(R.id.native_ad_container_final);
            // The container becomes visible when an ad arrives and is hidden on error; each lambda
            // returns Unit.INSTANCE because the Kotlin helper expects Kotlin function types.
            NativeAdmobKt.loadNativeAdmob(
                this,
                nativeAdContainer,
                getString(R.string.ad_mob_share_native),
                R.layout.custom_ad_large,

                (NativeAd nativeAd) -> {
                    findViewById(R.id.native_ad_container_final).setVisibility(View.VISIBLE);
                    return Unit.INSTANCE;
                },
                (String error) -> {

                    findViewById(R.id.native_ad_container_final).setVisibility(View.GONE);
                    return Unit.INSTANCE;
                });



            mLlPlayStore.setAnimation(mAnimShake);


            // The image is read from the internal-storage file named by text_myImage, which an
            // earlier screen is expected to have written.
            mFinalBitmap =  myUtils.loadBitmapFromInternalStorage(getString(R.string.text_myImage));

            // finish() does not end onCreate, so when the bitmap is missing the steps below still
            // run while the activity closes.
            if (mFinalBitmap != null) {
                mFinalBitmap = addWaterMark(mFinalBitmap);
                ((ImageView) findViewById(R.id.iv_final)).setImageBitmap(mFinalBitmap);
                saveImage(mFinalBitmap);
            } else {
                Toast.makeText(this, "Unknown Error Please try Again", Toast.LENGTH_SHORT).show();
                finish();
            }

            // This activity is passed as the listener, so the loaded list arrives in
            // onLoadingMoreAppsFinish.
            new LoadMoreApps(this, REFMOREAPPSFINAL, this);
            if (!myUtils.isNetworkAvailable()) {
                Toast.makeText(this, R.string.enable_internet, Toast.LENGTH_SHORT).show();
            }
            mLlFacebook.setOnClickListener(v -> {
                // Collects at most one error message; it is shown as a toast at the end only if
                // something was appended.
                StringBuilder builder = new StringBuilder();


                if (myUtils.isNetworkAvailable()) {
                    if (appInstalledOrNot("com.facebook.katana")) {
                        try {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/png");
                            // From Android Q the saved path string is parsed directly as the
                            // stream Uri; below Q, Android N and later get a FileProvider content
                            // Uri and older versions a plain file Uri.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                shareIntent.putExtra(
                                    Intent.EXTRA_STREAM, Uri.parse(finalImagePath)
                                );
                                shareIntent.setPackage("com.facebook.katana");
                                // resolveActivity returns null when no activity of the Facebook
                                // package accepts this intent, so the toast is shown instead of
                                // starting it.
                                if (shareIntent.resolveActivity(getPackageManager()) != null) {
                                    sharePhotoToFacebook();
                                    startActivity(shareIntent);
                                } else {
                                    Toast.makeText(
                                        this,
                                        "Facebook app not available",
                                        Toast.LENGTH_SHORT
                                    ).show();
                                }
                            } else {
                                shareIntent.putExtra(
                                    Intent.EXTRA_STREAM,
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(
                                        this,
                                        getPackageName() + ".provider",
                                        new File(finalImagePath)
                                    ) : Uri.fromFile(new File(finalImagePath))
                                );
                                shareIntent.setPackage("com.facebook.katana");
                                if (shareIntent.resolveActivity(getPackageManager()) != null) {
                                    sharePhotoToFacebook();
                                    startActivity(shareIntent);
                                } else {
                                    Toast.makeText(
                                        this,
                                        "Facebook app not available",
                                        Toast.LENGTH_SHORT
                                    ).show();
                                }
                            }
                        } catch (ActivityNotFoundException activityNotFoundException) {
                            builder.append("Unable to find play store app");
                        } catch (Exception e) {
                            // Before the save has delivered its path there is nothing to share.
                            builder.append("Unable to share");
                        }
                    } else {
                        builder.append("App not installed");
                    }
                } else {
                    builder.append("Please enable Internet");
                }
                if (builder.length() > 0) {
                    Toast.makeText(this, builder.toString(), Toast.LENGTH_SHORT).show();
                }
            });
            // Same network, install and version checks as the Facebook button, but without a
            // resolveActivity test; a failing startActivity is caught and reported as "Unable to
            // share".
            mLlInstagram.setOnClickListener(v -> {
                StringBuilder builder = new StringBuilder();
                if (myUtils.isNetworkAvailable()) {
                    if (appInstalledOrNot("com.instagram.android")) {
                        try {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/png");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                shareIntent.putExtra(
                                    Intent.EXTRA_STREAM, Uri.parse(finalImagePath)
                                );
                                shareIntent.setPackage("com.instagram.android");
                            } else {
                                shareIntent.putExtra(
                                    Intent.EXTRA_STREAM,
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(
                                        this,
                                        getPackageName() + ".provider",
                                        new File(finalImagePath)
                                    ) : Uri.fromFile(new File(finalImagePath))
                                );
                                shareIntent.setPackage("com.instagram.android");
                            }
                            startActivity(shareIntent);
                        } catch (ActivityNotFoundException anf) {
                            builder.append("Unable to share");
                        } catch (Exception e) {
                            e.printStackTrace();
                            builder.append("Unable to share");
                        }
                    } else {
                        builder.append("App not installed");
                    }
                } else {
                    builder.append("Please enable Internet");
                }
                if (builder.length() > 0) {
                    Toast.makeText(this, builder.toString(), Toast.LENGTH_SHORT).show();
                }
            });
            ((LinearLayout) findViewById(R.id.ll_gallery)).setOnClickListener(v -> {
                finish();
            });

            // Opens the system chooser so the user picks any app that accepts an image/png stream.
            mLlShare.setOnClickListener(v -> {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(
                    "sms_body",
                   "CoupleSuits"
                );
                share.setType("image/png");
                share.putExtra(
                    Intent.EXTRA_SUBJECT, "Made with Android App - CoupleSuits... "
                );
                Uri photoURI;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (finalImagePath == null) { // the save has not delivered its path yet
                        Toast.makeText(this, "Unable to Share!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    photoURI = Uri.parse(finalImagePath);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        photoURI = FileProvider.getUriForFile(
                            this,
                            getPackageName() + ".provider",
                            shareFile
                        );
                        share.putExtra(Intent.EXTRA_STREAM, photoURI);
                        startActivity(
                            Intent.createChooser(
                                share,
                                "Share image by..."
                            )
                        );
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Unable to Share!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // Before Android N a raw file Uri is used; concatenating the File yields its
                    // path, for example "file:/data/.../image.png".
                    photoURI = Uri.parse("file:" + shareFile);
                }
                share.putExtra(Intent.EXTRA_STREAM, photoURI);
                startActivity(
                    Intent.createChooser(
                        share,
                        "Share image by..."
                    )
                );
            });
            // Opens the store page in whatever app handles the link, only when MyUtils reports a
            // network connection.
            mLlPlayStore.setOnClickListener(v -> {
                if (myUtils.isNetworkAvailable()) {
                    startActivity(
                        new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")
                        )
                    );
                } else {
                    Toast.makeText(this, "Please Enable Internet", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Not cancelable, so back presses or taps outside cannot dismiss it.
     */
    private void rateApp() {
        Dialog rateAppDialog = new RatingDialog(this);
        rateAppDialog.setCancelable(false);
        rateAppDialog.show();
    }

    /**
     * Left empty: visibility of the ad container is handled by the loadNativeAdmob callbacks in
     * onCreate.
     */
    @Override
    public void onNativeAdLoaded() {
    }

    /**
     * Copies the source onto a new bitmap of the same size and config, then draws the watermark
     * scaled to 130×45 flush with the bottom-right corner; any exception returns the unmarked
     * source.
     */
    private Bitmap addWaterMark(Bitmap source) {
        try {

        // get source size
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, source.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0f, 0f, null);
        //resizing watermark bitmap
        Bitmap watermarkOrignalSize = BitmapFactory.decodeResource(
            getResources(),
            R.drawable.image_water_mark
        );
        int watermarkWidth = 130;
        int watermarkHeight = 45;
        Bitmap watermarkImage = Bitmap.createScaledBitmap(
            watermarkOrignalSize, watermarkWidth, watermarkHeight,
            false
        );
        // Example: a 1080×1920 image puts the mark's top-left at (950, 1875), so it ends exactly
        // at the right and bottom edges; an image narrower than 130 gives a negative x and clips
        // the mark's left part.
        canvas.drawBitmap(watermarkImage, w - watermarkWidth, h - watermarkHeight, null);
        return result;
    } catch (Exception e) {
        e.printStackTrace();}
        return  source;
}

    /**
     * The argument is a package name; getPackageInfo throws NameNotFoundException when no such
     * package is installed, which maps to false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the adapter before super.onDestroy makes the RecyclerView drop its adapter,
        // which was built with this activity passed in.
        mRvMoreApps.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onLoadingMoreAppsFinish(
        ArrayList<MoreAppPOJO> moreAppPOJOArrayList,
        int mRefLoadMoreApps
    ) {
        // Builds a fresh adapter on each callback; each item's link opens in a viewing app, and
        // when no app can handle it the failure is only logged.
        RvMoreAppsAdapter rvMoreAppsAdapter =
            new RvMoreAppsAdapter(
                getLayoutInflater(),
                R.layout.item_moreapp_main,
                moreAppPOJOArrayList,
                this,
                link -> {
                    try {
                        startActivity(
                            new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(link)
                            )
                        );
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                });
        // Items are laid out four per row.
        mRvMoreApps.setLayoutManager(new GridLayoutManager(this, 4));
        mRvMoreApps.setAdapter(rvMoreAppsAdapter);
        rvMoreAppsAdapter.notifyDataSetChanged();
    }
}
