/*
 * Lets the user outline and crop a picture, then hands the result to an erase screen. onCreate
 * reads an image path from the intent extras and loads it through getBitmap and getRotatedBitmap,
 * upright and scaled to the display. It gives the image to a FreeCropView and registers this
 * activity as that view's listener. Toolbar taps in onCropMainCategoryClick forward reset, rotate,
 * flip, crop and blur to the view and highlight the chosen tool. When the view reports a finished
 * crop through onCompleted, SaveTask stores the bitmap behind a progress dialog and opens
 * EraseCropActivity, whose OK result closes this screen too.
 */
package com.telrania.coupleFrames.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.utils.MyProgressDialog;
import com.telrania.coupleFrames.utils.MyUtils;
import com.telrania.coupleFrames.view.FreeCropView;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.util.Objects;

public final class FreeCropActivity extends Activity implements FreeCropView.ImageTouchListener {

    /**
     * Request code for EraseCropActivity; onActivityResult matches it to tell the erase screen's
     * answer apart from other results.
     */
    private static final int ERASEREQCODE = 10;
    private TextView mTextReset, mTextRotate, mTextFlip, mTextBlur, mTextCrop;
    private SeekBar mSbBlur;
    private ImageView mImageReset, mImageRotate, mImageFlip, mImageBlur, mImageCrop, mImageInstruction;
    /**
     * Tints for the selected tool and for all others, read from color resources in onCreate and
     * applied by setColorFilterForMainCategory.
     */
    private int mActivatedColor, mDeactivatedColor;

    private Bitmap mBitmap;

    private FreeCropView mFreeCropView;

    /**
     * Display size in pixels, set in onCreate before getBitmap runs; these are the bounds that
     * large images are scaled down to.
     */
    private int mDisplayWidth, mDisplayHeight;

    /**
     * Set by the first crop tap that finds an outline and never cleared in this class, so crop
     * runs at most once per activity instance; a tap before any outline leaves it unset.
     */
    private Boolean mClicked= false;

    /**
     * Loads the image with its orientation applied, then scales it by the side that overflows the
     * display more, so it fits both bounds. Example: 4000x3000 on a 1080x1920 display gives ratio
     * 4000/1080 ≈ 3.70 and a 1080x810 result. Images within both display bounds are returned
     * unscaled. Any exception or null decode returns null.
     */
    private Bitmap getBitmap(String path) {
        try {
            Bitmap b = getRotatedBitmap(path);
            if (b != null) {
                if (b.getWidth() > mDisplayWidth || b.getHeight() > mDisplayHeight) {
                    float ratio = Math.max(b.getWidth() / (float) mDisplayWidth,
                            b.getHeight() / (float) mDisplayHeight);
                    // Both sides are divided by the same ratio, so the aspect is kept; the int
                    // casts truncate, and filter false skips bilinear smoothing.
                    b = Bitmap.createScaledBitmap(b, (int) (b.getWidth() / ratio), (int) (b.getHeight() / ratio), false);
                }
                return b;
            } else
                return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns this activity, for listeners and builders that need the outer instance.
     */
    private FreeCropActivity getInstance(){
        return this;
    }

    /**
     * Decodes the whole file and rotates it by the stored orientation tag. Only the 90, 180 and 270
     * degree tags rotate; any other value keeps angle 0. Returns null if an IOException is thrown.
     */
    private Bitmap getRotatedBitmap(String photoPath) {

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; they later
        // give the full source size to createBitmap.
        BitmapFactory.decodeFile(photoPath, bmOptions);

        Bitmap rotatedBitmap = null;

        // If this full decode yields null, the getWidth call below throws NullPointerException,
        // which the IOException catch does not take, so it reaches getBitmap's catch.
        Bitmap srcBitmap = BitmapFactory.decodeFile(photoPath, new BitmapFactory.Options());

        try {
            ExifInterface ei = new ExifInterface(photoPath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int rotationAngle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;

            }

            Matrix matrix = new Matrix();
            // Rotating about the centre and copying the whole source through this matrix yields a
            // bitmap sized to the rotated bounds, so a 90 degree turn of a 4000x3000 image gives
            // 3000x4000.
            matrix.setRotate(rotationAngle, (float) srcBitmap.getWidth() / 2, (float) srcBitmap.getHeight() / 2);
            rotatedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, bmOptions.outWidth, bmOptions.outHeight, matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotatedBitmap;

    }

    /**
     * Greys all five tools and labels, then tints one: 1 reset, 2 rotate, 3 flip, 4 blur, 5 crop;
     * any other id, such as the -1 from onCreate, leaves all of them grey.
     */
    private void setColorFilterForMainCategory(int id) {
        mImageReset.setColorFilter(mDeactivatedColor);
        mImageRotate.setColorFilter(mDeactivatedColor);
        mImageFlip.setColorFilter(mDeactivatedColor);
        mImageBlur.setColorFilter(mDeactivatedColor);
        mImageCrop.setColorFilter(mDeactivatedColor);
        mTextReset.setTextColor(mDeactivatedColor);
        mTextRotate.setTextColor(mDeactivatedColor);
        mTextFlip.setTextColor(mDeactivatedColor);
        mTextBlur.setTextColor(mDeactivatedColor);
        mTextCrop.setTextColor(mDeactivatedColor);
        switch (id) {
            case 1:
                mImageReset.setColorFilter(mActivatedColor);
                mTextReset.setTextColor(mActivatedColor);
                break;
            case 2:
                mImageRotate.setColorFilter(mActivatedColor);
                mTextRotate.setTextColor(mActivatedColor);
                break;
            case 3:
                mImageFlip.setColorFilter(mActivatedColor);
                mTextFlip.setTextColor(mActivatedColor);
                break;
            case 4:
                mImageBlur.setColorFilter(mActivatedColor);
                mTextBlur.setTextColor(mActivatedColor);
                break;
            case 5:
                mImageCrop.setColorFilter(mActivatedColor);
                mTextCrop.setTextColor(mActivatedColor);
                break;
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        // An OK from the erase screen passes OK on to this activity's caller and closes this
        // screen; any other result leaves the user here to crop again.
        if (requestCode == ERASEREQCODE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }



    @Override
    public void onBackPressed(){
        // Asks for confirmation before leaving; Exit finishes without setting a result, and Cancel
        // only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());
        builder.setTitle("Exit?")
                .setMessage("Are you sure want to exit?")
                .setIcon(R.mipmap.ic_launcher);

        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private MyProgressDialog myProgressDialog;

    @Override
    public void onCompleted(Bitmap croppedBitmap) {
        // Callback from FreeCropView with the cropped image; SaveTask does the saving so the file
        // write stays off the main thread.
        new SaveTask().execute(croppedBitmap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_crop);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mDisplayWidth = displayMetrics.widthPixels;
        mDisplayHeight = displayMetrics.heightPixels;
        mActivatedColor = getResources().getColor(R.color.colorPrimary);
        mDeactivatedColor = getResources().getColor(R.color.black);
        myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.setMessage("Loading");
        mImageReset = findViewById(R.id.image_reset);
        mImageRotate = findViewById(R.id.image_rotate);
        mImageFlip = findViewById(R.id.image_flip);
        mImageBlur = findViewById(R.id.image_blur);
        mImageCrop = findViewById(R.id.image_crop);
        mTextReset = findViewById(R.id.text_reset);
        mTextRotate = findViewById(R.id.text_rotate);
        mTextFlip = findViewById(R.id.text_flip);
        mTextBlur = findViewById(R.id.text_blur);
        mTextCrop = findViewById(R.id.text_crop);
        setColorFilterForMainCategory(-1);
        mImageInstruction = findViewById(R.id.image_instruction);

        mFreeCropView = findViewById(R.id.fcv);
        mFreeCropView.setListener(getInstance());

        Bundle extras = getIntent().getExtras();
        // Throws NullPointerException when the intent carries no extras, so callers must pass the
        // image path extra.
        Objects.requireNonNull(extras);
        String imagePath = extras.getString(getString(R.string.text_image_path));
        // A missing path loads nothing and leaves the screen open; a path that fails to decode
        // shows an error and finishes.
        if(imagePath!= null) {
            mBitmap = getBitmap(imagePath);
            if (mBitmap != null) {
                mFreeCropView.setOriginalBitmap(mBitmap);
            }
            else{
                Toast.makeText(this, "Unknown Error Please Try Again", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        // A tap on the instruction overlay hides it, and this class never shows it again.
        mImageInstruction.setOnClickListener(v -> {
            if (mImageInstruction.getVisibility() == View.VISIBLE) {
                mImageInstruction.setVisibility(View.GONE);

            }
        });

        mSbBlur = findViewById(R.id.sb_blur);
        mSbBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Blur applies only to a cropped image; progress 0 is ignored, and each change
                // made before a crop repeats the toast.
                if (mFreeCropView.isImageCropped()) {
                    if (progress > 0) {
                        mFreeCropView.setBlur(progress);
                    }
                } else
                    showToast("Please Crop the Image...");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void onCropMainCategoryClick(View v) {
        // Every tool tap hides the blur slider; only the blur case shows it again, and only when a
        // crop exists.
        mSbBlur.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.ll_reset:
                setColorFilterForMainCategory(1);
                mFreeCropView.onResetClick();
                break;
            case R.id.ll_rotate:
                setColorFilterForMainCategory(2);
                mFreeCropView.onRotateClick();
                break;
            case R.id.ll_flip:
                setColorFilterForMainCategory(3);
                mFreeCropView.onFlipClick();
                break;
            case R.id.ll_blur:
                setColorFilterForMainCategory(4);
                if (mFreeCropView.isImageCropped()) {
                    mSbBlur.setVisibility(View.VISIBLE);
                    // setProgress fires the listener only when the value changes, so setBlur is
                    // also called directly to apply 40 when the slider is already there.
                    int progress = 40;
                    mSbBlur.setProgress(progress);
                    mFreeCropView.setBlur(progress);
                } else {
                    showToast("Please Crop the Image...");
                }
                break;
            case R.id.ll_crop:
                // isImageCropped is read before onCropClick runs, so the tap that records true is
                // still forwarded once; every later tap is ignored.
                if(!mClicked) {
                    mClicked = mFreeCropView.isImageCropped();
                    setColorFilterForMainCategory(5);
                    mFreeCropView.onCropClick();
                }
                break;
        }
    }

    @Override
    public void onDestroy(){
        // Dismisses a save dialog that is still open, so it is not left attached to the destroyed
        // activity's window.
        if(myProgressDialog.isShowing())
            myProgressDialog.dismiss();
        super.onDestroy();
    }




    /**
     * Non-static inner task that uses the activity's dialog and context; the lint warning about
     * holding the activity is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveTask extends AsyncTask<Bitmap, Void, Void>{

        private SaveTask() {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            myProgressDialog.show();
        }

        @Override
        public Void doInBackground(Bitmap... bitmaps) {
            // bitmaps[0] is the image passed from onCompleted; it is saved under the name held in
            // the text_cropImage resource.
            new MyUtils(FreeCropActivity.this).saveImageToInternalStorage(bitmaps[0],getString(R.string.text_cropImage));
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(myProgressDialog.isShowing())
                myProgressDialog.dismiss();
            // In either frame mode set by MainActivity, the erase screen replaces this one;
            // otherwise it is started for a result, so onActivityResult can close this screen on
            // OK.
            if(MainActivity.SUITFACEFRAMEMODE|| MainActivity.SUITFRAMEMODE){
                startActivity(new Intent(FreeCropActivity.this,EraseCropActivity.class));
                finish();
            }
            else
                startActivityForResult(new Intent(FreeCropActivity.this,EraseCropActivity.class),ERASEREQCODE);

        }
    }
}
