/*
 * Shows a two-column grid of couple frames, choosing bundled suit or face-suit drawables by
 * MainActivity.SUITFRAMEMODE, and appends more frames from a JSON fetch when a network is
 * connected. Tapping a tile stores its index in FRAMEID. For face-suit frames it also copies the
 * tile's two photo slots from model and model2 into static fields. Either tap then opens a
 * single-image gallery picker. The picker result goes from createLauncher to imagePickerCallback,
 * which passes the chosen file path to FreeCropActivity and finishes this screen.
 */
package com.telrania.coupleFrames.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder;
import com.esafirm.imagepicker.features.ImagePickerLauncher;
import com.esafirm.imagepicker.features.ImagePickerMode;
import com.esafirm.imagepicker.features.ReturnMode;

import com.telrania.coupleFrames.model.JsonFetching;
import com.telrania.coupleFrames.presenter.JsonListener;
import com.telrania.coupleFrames.R;
import com.telrania.coupleFrames.adapters.RvFrameAdapter;
import com.telrania.coupleFrames.model.SubFrameModel;
import com.telrania.coupleFrames.utils.CustomImagePickerComponents;
import com.telrania.coupleFrames.utils.ImagePickerCallback;
import com.esafirm.imagepicker.features.ImagePickerConfig;
import com.esafirm.imagepicker.features.ImagePickerSavePath;
import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FrameActivity extends AppCompatActivity implements JsonListener {
    /**
     * Set only by the face-suit tap handler, and there to mSuitarray.length (18), not to the
     * face-suit count.
     */
    public static int length;
    private static final int REQUEST_CODE_READ_PERMISSION = 3;
    /**
     * Paired by index with model2 and with the tiles of mFaceSuitArray: entry i holds the first
     * photo slot of frame i, and model2 entry i holds its second slot.
     */
    public static ArrayList<SubFrameModel> model = new ArrayList<>();
    public static ArrayList<SubFrameModel> model2 = new ArrayList<>();

    private RecyclerView mRvFrame;
    /**
     * Raw list because it mixes element types: Integer drawable ids for bundled frames first, then
     * String URLs appended by onJsonFetched.
     */
    public static ArrayList mFaceSuitArray = new ArrayList();
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Same mixed layout as mFaceSuitArray: 18 Integer drawable ids, then any fetched String URLs.
     */
    public static ArrayList mSuitArray = new ArrayList();
    public RvFrameAdapter mRvFrameAdapter;
    /**
     * Static, so the tapped index is still readable after this activity calls finish() once an
     * image is picked.
     */
    public static int FRAMEID;
    /**
     * Filled from model and model2 only on face-suit taps; in suit mode they keep whatever an
     * earlier face-suit tap left.
     */
    public static int status, x, y, width, height, x1, y1, width1, height1;
    public static Bitmap mIv1Re, mIv2Re;

    /**
     * The 18 bundled suit frames, shown before any fetched ones in suit mode.
     */
    private final int[] mSuitarray = new int[]{
            R.drawable.image_frame_suit_01,
            R.drawable.image_frame_suit_02,
            R.drawable.image_frame_suit_03,
            R.drawable.image_frame_suit_04,
            R.drawable.image_frame_suit_05,
            R.drawable.image_frame_suit_06,
            R.drawable.image_frame_suit_07,
            R.drawable.image_frame_suit_08,
            R.drawable.image_frame_suit_09,
            R.drawable.image_frame_suit_10,
            R.drawable.image_frame_suit_11,
            R.drawable.image_frame_suit_12,
            R.drawable.image_frame_suit_13,
            R.drawable.image_frame_suit_14,
            R.drawable.image_frame_suit_15,
            R.drawable.image_frame_suit_16,
            R.drawable.image_frame_suit_17,
            R.drawable.image_frame_suit_18,
    };
    /**
     * The 14 bundled face-suit frames, matching the 14 hard-coded model/model2 pairs in onCreate
     * by position.
     */
    private final int[] mFaceSuitarray = new int[]{
            R.drawable.image_frame_face_suit_01,
            R.drawable.image_frame_face_suit_02,
            R.drawable.image_frame_face_suit_03,
            R.drawable.image_frame_face_suit_04,
            R.drawable.image_frame_face_suit_05,
            R.drawable.image_frame_face_suit_06,
            R.drawable.image_frame_face_suit_07,
            R.drawable.image_frame_face_suit_08,
            R.drawable.image_frame_face_suit_09,
            R.drawable.image_frame_face_suit_10,
            R.drawable.image_frame_face_suit_11,
            R.drawable.image_frame_face_suit_12,
            R.drawable.image_frame_face_suit_13,
            R.drawable.image_frame_face_suit_14,

    };
    public ArrayList<Bitmap> mSuitarrayBitmap = new ArrayList<>();
    public ArrayList<Bitmap> mFaceSuitArrayBitmap = new ArrayList<>();
    /**
     * Reused buffer, cleared on every picker result so earlier selections never carry over.
     */
    private final List<Image> images = new ArrayList<>();
    /**
     * Decoding only checks that the file is a readable image; the bitmap is dropped and
     * FreeCropActivity gets the path under the text_image_path string key.
     */
    private final ImagePickerCallback imagePickerCallback = (List<Image> imageList) -> {
        images.clear();
        images.addAll(imageList);
        List<Image> selectedImages = new ArrayList<>();
        for (Image image : images) {
            try {
                Bitmap bitmap1 = BitmapFactory.decodeFile(image.getPath());
                // A null bitmap means BitmapFactory could not decode the file, so the image is
                // skipped with a toast rather than sent on.
                if (bitmap1 == null) {
                    Toast.makeText(FrameActivity.this, "Unsupported image", Toast.LENGTH_SHORT).show();
                    continue;
                }
                startActivity(new Intent(FrameActivity.this, FreeCropActivity.class).
                        putExtra(getString(R.string.text_image_path),image.getPath()));
                finish();
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                Toast.makeText(FrameActivity.this, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Registered in a field initializer so registerForActivityResult runs during construction,
     * before the activity starts, as the Activity Result API requires.
     */
    private final ImagePickerLauncher imagePickerLauncher = registerImagePicker(imagePickerCallback);

    /**
     * Only delegates; picker results arrive through the launcher from createLauncher, not here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The width is handed to RvFrameAdapter for laying out tiles.
        this.mScreenWidth = displaymetrics.widthPixels;
        this.mScreenHeight = displaymetrics.heightPixels;

        mRvFrame = findViewById(R.id.rv_frame);
        mRvFrame.setLayoutManager(new GridLayoutManager(FrameActivity.this, 2));
        // The lists are static and outlive this instance, so without clearing them a second visit
        // would append duplicate frames and misalign the index pairing.
        model.clear();
        model2.clear();
        mSuitArray.clear();
        mFaceSuitArray.clear();

        // Arguments are x, y, width, height, status, the order onJsonFetched also uses; e.g. frame
        // 0 puts its first photo at 270,210 sized 123x153 and its second at 160,228 sized 105x126,
        // status 0.
        model.add(new SubFrameModel(270, 210, 123, 153, 0));
        model2.add(new SubFrameModel(160, 228, 105, 126, 0));
        model.add(new SubFrameModel(220, 226, 115, 143, 0));
        model2.add(new SubFrameModel(124, 289, 89, 106, 0));
        model.add(new SubFrameModel(407, 154, 70, 85, 0));
        model2.add(new SubFrameModel(240, 196, 66, 81, 0));

        model.add(new SubFrameModel(140, 90, 141, 193, 1));
        model2.add(new SubFrameModel(276, 173, 145, 168, 1));
        model.add(new SubFrameModel(347, 66, 115, 154, 0));
        model2.add(new SubFrameModel(175, 153, 105, 136, 0));
        model.add(new SubFrameModel(315, 50, 119, 158, 0));
        model2.add(new SubFrameModel(174, 96, 111, 158, 0));

        model.add(new SubFrameModel(374, 134, 116, 170, 0));
        model2.add(new SubFrameModel(255, 152, 115, 163, 0));
        model.add(new SubFrameModel(133, 130, 127, 152, 1));
        model2.add(new SubFrameModel(413, 216, 112, 152, 1));
        model.add(new SubFrameModel(404, 196, 147, 190, 0));
        model2.add(new SubFrameModel(56, 273, 123, 178, 0));

        model.add(new SubFrameModel(351, 112, 157, 204, 0));
        model2.add(new SubFrameModel(216, 237, 151, 180, 0));
        model.add(new SubFrameModel(77, 326, 202, 228, 1));
        model2.add(new SubFrameModel(272, 178, 151, 159, 1));
        model.add(new SubFrameModel(86, 114, 213, 265, 1));
        model2.add(new SubFrameModel(280, 113, 222, 253, 1));

        model.add(new SubFrameModel(234, 152, 113, 136, 1));
        model2.add(new SubFrameModel(360, 253, 98, 101, 1));
        model.add(new SubFrameModel(161, 148, 141, 162, 1));
        model2.add(new SubFrameModel(302, 119, 137, 161, 1));

        // The mode decides both which list backs the grid and what a tap records.
        if (MainActivity.SUITFRAMEMODE) {
            for (int anMSuitarray : mSuitarray) {
                mSuitArray.add(anMSuitarray);
            }
            // Suit tiles need no slot geometry, so the listener only records the index before
            // opening the picker.
            mRvFrameAdapter= new RvFrameAdapter(mSuitArray, this, this.mScreenWidth, getLayoutInflater(), new RvFrameAdapter.frameClickListener() {
                @Override
                public void frameClicked(int i) {
                    FRAMEID = i;
                    pickImage();
                }
            },mSuitarray.length);
            mRvFrame.setAdapter(mRvFrameAdapter);
            if (isNetworkAvailable()) {
                // The fetched JSON comes back through onJsonFetched, since this activity is passed
                // as the JsonListener.
                new JsonFetching(FrameActivity.this, 1839, this);
            } else {
                Toast.makeText(this, "Enable your internet for more Frames", Toast.LENGTH_SHORT).show();
            }
        } else {
            for (int anMFaceSuitarray : mFaceSuitarray) {
                mFaceSuitArray.add(anMFaceSuitarray);
            }
            mRvFrameAdapter = new RvFrameAdapter(mFaceSuitArray, FrameActivity.this, mScreenWidth, getLayoutInflater(), new RvFrameAdapter.frameClickListener() {
                @Override
                public void frameClicked(int i) {
                    // Index i reads both lists in step; e.g. tile 3 gives status 1, first slot
                    // 140,90 sized 141x193, second slot 276,173 sized 145x168.
                    status= model.get(i).getStatus();
                    x= model.get(i).getX();
                    y= model.get(i).getY();
                    width= model.get(i).getWidth();
                    height= model.get(i).getHeight();
                    x1= model2.get(i).getX();
                    y1= model2.get(i).getY();
                    width1= model2.get(i).getWidth();
                    height1= model2.get(i).getHeight();

                    length= mSuitarray.length;
                    FRAMEID = i;
                    pickImage();
                }
            },mFaceSuitarray.length);
            mRvFrame.setAdapter(mRvFrameAdapter);
            if (isNetworkAvailable()) {
                new JsonFetching(FrameActivity.this, 1838, this);
            } else {
                Toast.makeText(this, "Enable your internet for more Frames", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter lets the RecyclerView release its views before the activity is
        // torn down.
        mRvFrame.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Wraps the result launcher with a supplier of this activity so the picker library can build
     * its launch intent.
     */
    private ImagePickerLauncher registerImagePicker(ImagePickerCallback imagePickerCallback) {
        return new ImagePickerLauncher(() -> FrameActivity.this, createLauncher(imagePickerCallback));
    }

    private ActivityResultLauncher<Intent> createLauncher(ImagePickerCallback imagePickerCallback) {
        return registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A null image list, as when no data comes back, becomes an empty list, so the
                    // callback loop simply does nothing.
                    List<Image> images = ImagePicker.INSTANCE.getImages(result.getData());
                    imagePickerCallback.onImagesSelected(images != null ? images : new ArrayList<>());
                });
    }

    private void pickImage() {
        openGallery();
    }

    private void openGallery() {
        ImagePickerConfig config = createConfig();
        imagePickerLauncher.launch(config);
    }

    /**
     * Built fresh on every tap; setting the shared ImagePickerComponentsHolder installs the custom
     * components globally before launch.
     */
    private ImagePickerConfig createConfig() {
        CustomImagePickerComponents imagePickerComponents = new CustomImagePickerComponents(this, true);
        ImagePickerComponentsHolder.INSTANCE.setInternalComponent(imagePickerComponents);

        ImagePickerConfig config = new ImagePickerConfig();
        // Single selection with camera and video off restricts the picker to existing still images
        // from the gallery, shown by folder.
        config.setMode(ImagePickerMode.SINGLE);
        config.setLanguage("en");
        config.setTheme(R.style.AppTheme);
        config.setReturnMode(ReturnMode.ALL);
        config.setFolderMode(true);
        config.setIncludeVideo(false);
        config.setOnlyVideo(false);
        config.setArrowColor(Color.WHITE);
        config.setFolderTitle("Folder");
        config.setImageTitle("Tap to select");
        config.setDoneButtonText("DONE");
        config.setShowDoneButtonAlways(true);
        config.setLimit(8);
        config.setShowCamera(false);
        ImagePickerSavePath savePath = new ImagePickerSavePath(Environment.getExternalStorageDirectory().getPath(), false);
        config.setSavePath(savePath);
        return config;
    }

    /**
     * True only when the system connectivity service exists and reports an active network that is
     * connected; otherwise the fetch is skipped and a toast asks the user to go online.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }

    private void requestForPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_READ_PERMISSION);
    }

    private boolean isPermissionsGranted(String[] permissions) {
        boolean allPermissionsGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return allPermissionsGranted;
    }

    /**
     * Expects an imageUrl string and a frames array whose items carry image, and, in face-suit
     * mode, status and a subFrames array; each URL is imageUrl and image joined directly, so
     * imageUrl must end with its own separator.
     */
    @Override
    public void onJsonFetched(JSONObject jsonObject) {
        Log.e("Json object", "" + jsonObject);
        try {
            JSONArray jsonArray;
            jsonArray = jsonObject.getJSONArray("frames");
            String imageUrl = jsonObject.getString("imageUrl");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject innerObject = jsonArray.getJSONObject(i);
                String image = innerObject.getString("image");
                // Suit frames need only the image URL, so the other fields are not read in that
                // mode.
                if (MainActivity.SUITFRAMEMODE) {
                    mSuitArray.add(imageUrl + image);
                } else {
                    JSONArray jsonArraySubFrames = innerObject.getJSONArray("subFrames");
                    int status = innerObject.getInt("status");
                    // Only the first two subFrames are read; a frame with fewer throws here, which
                    // ends the whole loop while frames already added stay in the lists.
                    JSONObject Obj1 = jsonArraySubFrames.getJSONObject(0);
                    int x = Obj1.getInt("x");
                    int y = Obj1.getInt("y");
                    int width = Obj1.getInt("width");
                    int height = Obj1.getInt("height");
                    JSONObject Obj2 = jsonArraySubFrames.getJSONObject(1);
                    int x1 = Obj2.getInt("x");
                    int y1 = Obj2.getInt("y");
                    int width1 = Obj2.getInt("width");
                    int height1 = Obj2.getInt("height");

                    // Added only once both slots are read, so the three lists stay in step.
                    model.add(new SubFrameModel(x, y, width, height, status));
                    model2.add(new SubFrameModel(x1, y1, width1, height1, status));
                    mFaceSuitArray.add(imageUrl + image);
                }
            }

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
        // Runs even after a parse failure, so whatever frames were appended before the error still
        // appear in the grid.
        mRvFrameAdapter.notifyDataSetChanged();
    }
}
