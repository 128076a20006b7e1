/*
 * Lets the user either pick up to eight gallery images for a collage or move on to frame selection
 * in one of two suit modes. On creation it requests the storage permissions that match the SDK
 * level and shows either the image-selection or the suit-selection layout, depending on two static
 * flags on MainActivity. The gallery button launches the image picker only when every permission
 * is granted; otherwise it requests them with code 3, and the permission callback opens the picker
 * if the first result was granted. The picker callback keeps only paths that decode to a bitmap,
 * hands them to CollageActivity and finishes this screen.
 */
package com.telrania.coupleFrames.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.telrania.coupleFrames.R
import com.telrania.coupleFrames.utils.CustomImagePickerComponents
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.ImagePickerSavePath
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.features.toFiles
import com.esafirm.imagepicker.model.Image
import com.google.android.material.floatingactionbutton.FloatingActionButton

class PreviewActivity : ComponentActivity() {
    private var mImageFilePath: String? = null
    /**
     * Requested below API 33.
     */
    private var storagePermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Requested on API 33 and above, where the single READ_MEDIA_IMAGES permission takes the place
     * of the storage pair.
     */
    var storage_permissions_33 = arrayOf(
        Manifest.permission.READ_MEDIA_IMAGES
    )

    /**
     * Shared between the picker callback, which refills it, and createConfig, which passes it back
     * as selectedImages so that reopening the picker shows the previous picks already selected.
     */
    val images = ArrayList<Image>()
    companion object {
        // Only this code triggers openGallery in onRequestPermissionsResult; the request made in
        // onCreate uses 1, so granting that one does not open the picker.
        private const val REQUEST_CODE_READ_PERMISSION = 3
    }

    /**
     * Runs when the picker returns, replacing the previous selection with the new one before
     * validating each file.
     */
    private val imagePickerLauncher = registerImagePicker {
        images.clear()
        images.addAll(it)
        val imageUris: ArrayList<String> = ArrayList<Any>() as ArrayList<String>
        for (i in 0 until images.size) {
            try {
                // decodeFile returns null for files it cannot decode, and such entries are skipped
                // with a toast; for example, three picks with one unreadable file yield two paths.
                val myBitmap = BitmapFactory.decodeFile(images.get(i).path)
                if (myBitmap == null) {
                    Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show()
                } else {
                    imageUris.add(images.get(i).path)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                val errorMessage = "" + e.localizedMessage
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                val errorMessage = "" + e.localizedMessage
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
            }
        }
        // If no file decoded, the activity stays open and the user can pick again.
        if (imageUris.size > 0) {
            openCollageActivity(imageUris)
        }
    }

    private fun createConfig(): ImagePickerConfig {
        val isSingleMode = false
        val returnAfterCapture = false
        val folderMode = true
        val includeVideo = false
        val onlyVideo = false
        val isExclude = false
        // Installs the custom components globally before the config is built, so they apply to the
        // picker launched right after.
        ImagePickerComponentsHolder.setInternalComponent(
            CustomImagePickerComponents(
                this, true
            )
        )
        return ImagePickerConfig {
            mode = if (isSingleMode) ImagePickerMode.SINGLE else ImagePickerMode.MULTIPLE
            language = "en" // Set image picker language
            theme = R.style.AppTheme
            isIncludeVideo = includeVideo
            isFolderMode = folderMode
            isShowCamera = false // set whether show camera action or not
            isOnlyVideo = onlyVideo
            // With NONE, the picker stays open after a selection until the done button is pressed.
            returnMode = if (returnAfterCapture) ReturnMode.ALL else ReturnMode.NONE // set whether pick and / or camera action should return immediate result or not.
            arrowColor = -1 // toolbar arrow up color
            folderTitle = "Folder" // folder selection title
            imageTitle = "Tap to select" // image selection title
            doneButtonText = "DONE" // done button text
            isShowDoneButtonAlways = true
            limit = 8 // max images that can be picked
            savePath = ImagePickerSavePath("Camera") // set image capture path
            savePath = ImagePickerSavePath(Environment.getExternalStorageDirectory().path, false) // set image capture path
            if (isExclude) {
                excludedImages = images.toFiles() // set away the selected images

            } else {
                selectedImages = images // set selected images list
            }
        }
    }

    fun permissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storage_permissions_33
        } else {
            storagePermissions
        }

    /**
     * Returns true when the context is null or no permissions are given, and false as soon as any
     * one of them is not granted.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (context != null) {
            for (permission in permissions) if (ContextCompat.checkSelfPermission(
                    context,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    private val isNetworkAvailable: Boolean
        get() {
            val connectivityManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when there is no default network, which counts as offline.
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

    /**
     * Performs the same check as hasPermissions, but always against this activity and the
     * SDK-dependent permission set.
     */
    private val isPermissionsGranted: Boolean
        private get() {
            for (i: String in permissions()) {
                val result = ContextCompat.checkSelfPermission(this, i)
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
            return true
        }

    private fun openCollageActivity(list: ArrayList<String>) {
        val intent = Intent(this, CollageActivity::class.java)
        // The extra key comes from a string resource, so the receiving activity must read it with
        // the same resource.
        intent.putStringArrayListExtra(
            getString(R.string.text_image_path),
            list
        )
        startActivity(intent)
        // Finishing removes this screen from the back stack, so back from the collage does not
        // return here.
        finish()
    }

    private fun openFrameActivity() {
        val intent = Intent(this, FrameActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun openGallery() {
        imagePickerLauncher.launch(createConfig())
    }

    private fun requestForPermissions(permission: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, permission, requestCode)
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        val animScale =
            AnimationUtils.loadAnimation(applicationContext, R.anim.scale) // load an animation
        // Asks for the permissions up front without waiting for a click; the result of this
        // request (code 1) is ignored by onRequestPermissionsResult.
        if (!hasPermissions(
                this,
                *permissions()
            )
        ) {
            ActivityCompat.requestPermissions(
                this,
                permissions(),
                1
            )
        }
        // Either flag being set shows the suit options; only when both are false is the gallery
        // option shown.
        if (MainActivity.SUITFRAMEMODE || MainActivity.SUITFACEFRAMEMODE) {
            findViewById<View>(R.id.ll_image_selection).visibility = View.GONE
            findViewById<View>(R.id.ll_suit_selection).visibility = View.VISIBLE
            findViewById<View>(R.id.tv_line).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.ll_image_selection).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_suit_selection).visibility = View.GONE
            findViewById<View>(R.id.tv_line).visibility = View.GONE
        }

        // open the image picker so the user can pick images from the gallery
        val gallery =
            findViewById<FloatingActionButton>(R.id.fab_gallery)
        gallery.animation = animScale
        gallery.setOnClickListener {
            if (isPermissionsGranted) {
                openGallery()
            } else {
                requestForPermissions(permissions(), REQUEST_CODE_READ_PERMISSION)
            }
        }

        // open frame activity to proceed with suit frames selected
        val suitImage =
            findViewById<ImageView>(R.id.iv_suit_frame)
        suitImage.animation = animScale
        suitImage.setOnClickListener {
            // The two flags are set as a pair so that exactly one mode is active when the frame
            // screen opens.
            MainActivity.SUITFRAMEMODE = true
            MainActivity.SUITFACEFRAMEMODE = false
            openFrameActivity()
        }

        // open frame activity to proceed with face suit frames selected
        val faceSuitImage =
            findViewById<ImageView>(R.id.iv_face_suit_frame)
        faceSuitImage.animation = animScale
        faceSuitImage.setOnClickListener {
            MainActivity.SUITFRAMEMODE = false
            MainActivity.SUITFACEFRAMEMODE = true
            openFrameActivity()
        }
        // hide the ad container
        findViewById<View>(R.id.rl_ad_preview).visibility = View.GONE
        // This is only a notice; nothing on the screen is disabled when offline.
        if (!isNetworkAvailable) Toast.makeText(
            this,
            resources.getString(R.string.enable_internet),
            Toast.LENGTH_SHORT
        ).show()
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_READ_PERMISSION) {
            // grantResults can be empty when the request is interrupted, and then nothing happens.
            if (grantResults.size != 0) {
                // Only the first result is checked; below API 33 that is READ_EXTERNAL_STORAGE,
                // and the write permission's result is not consulted.
                val read = grantResults[0] == PackageManager.PERMISSION_GRANTED
                if (read) {
                    openGallery()
                }
            }
        }
    }
}
