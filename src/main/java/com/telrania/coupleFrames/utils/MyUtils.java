/*
 * Wraps one Context and uses it for everything here. It checks connectivity, writes and reads PNG
 * files by name in the app's files dir, and captures a view into a new bitmap. A save followed by
 * a load with the same name is how screens pass pictures along.
 */
package com.telrania.coupleFrames.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures handed between screens are PNG files (the cut-outs and stickers keep their
 * transparency) in the app's files dir, named by the caller.
 */
public class MyUtils {

    private final Context mContext;

    public MyUtils(Context context) {
        // The context is kept as given, so an activity passed in is held for as long as this
        // object lives.
        this.mContext = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager)
                mContext.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // With no connectivity service available, the device counts as offline.
        if (connMgr == null) return false;
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void saveImageToInternalStorage(Bitmap bitmap, String name) {
        // Overwrites any existing file with the same name.
        try (FileOutputStream out = new FileOutputStream(new File(mContext.getFilesDir(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // The failure is only logged; the caller is not told and a later load may find an
            // older file or none.
            e.printStackTrace();
        }
    }

    public Bitmap loadBitmapFromInternalStorage(String name) {
        File file = new File(mContext.getFilesDir(), name);
        // Returns null for a missing file, and decodeFile also returns null when the file cannot
        // be decoded.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public Bitmap loadBitmapFromView(View view) {
        // A view that has not been laid out yet has zero size, and the method returns null for it
        // instead of creating an empty bitmap.
        if (view.getWidth() == 0 || view.getHeight() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view and its children as they are now, at the view's own width and height,
        // with its top-left corner at 0,0 of the bitmap.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
