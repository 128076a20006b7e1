/*
 * doInBackground builds the target folder, Pictures plus the app name, and a file name with a
 * timestamp. It then writes the PNG by one of two routes depending on the API level and returns
 * where it went, or null. onPostExecute hands only a non-null result to the listener. A failed
 * insert or an IOException therefore ends silently, with no callback.
 */
package com.telrania.coupleFrames.backgroundTasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.telrania.coupleFrames.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves the final picture to the gallery as a PNG, in Pictures/<app name>: through MediaStore on
 * API 29 and later (the listener gets the content-URI string), as a file in the shared Pictures
 * folder before (the listener gets its path). The listener is called on the main thread, and
 * only when the picture was saved.
 */
@SuppressWarnings("deprecation")
public class SaveFinalBitmapTask extends AsyncTask<Bitmap, Void, String> {

    public interface OnSavedListener {
        void onSaved(String path);
    }

    private final Context mContext;
    private final OnSavedListener mListener;

    public SaveFinalBitmapTask(Context context, OnSavedListener listener) {
        // The application context is kept so a running task does not hold on to the activity that
        // started it.
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        String folder = Environment.DIRECTORY_PICTURES + File.separator + mContext.getString(R.string.app_name);
        // The millisecond timestamp keeps names distinct between saves.
        String name = "CoupleFrames_" + System.currentTimeMillis() + ".png";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                // A path relative to shared storage; MediaStore files the picture under it and
                // creates the folder.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
                ContentResolver resolver = mContext.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // MediaStore could not create the entry; null means the listener is never called.
                if (uri == null) return null;
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                return uri.toString();
            }
            // Before API 29 the file is written directly under the external storage root.
            File dir = new File(Environment.getExternalStorageDirectory(), folder);
            // If the folder cannot be made, opening the file throws FileNotFoundException, an
            // IOException, and the task returns null.
            dir.mkdirs();
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Asks the media scanner to index the new file so galleries list it; the scan runs on
            // its own, with no callback.
            MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
            return file.getAbsolutePath();
        } catch (IOException e) {
            // The error is only logged; the null return keeps the listener from being called.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        // Null marks a failed save; there is no failure callback.
        if (path != null) {
            mListener.onSaved(path);
        }
    }
}
