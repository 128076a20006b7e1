// A stand-in for the esafirm android-image-picker library (com.esafirm.imagepicker), called
// members only, own code: the picker screen, built in code with no resources of its own.
// It asks for the read permission the platform needs, then lists the image files under the
// shared Pictures and DCIM folders (recursively, newest first, excludedImages left out) as rows
// holding a thumbnail and a check box; the selected images start ticked. A tap on a row ticks
// it: one at a time in SINGLE mode (returning at once when the return mode is ALL or
// GALLERY_ONLY), up to `limit` in MULTIPLE mode. Done returns RESULT_OK with the ticked images;
// back returns RESULT_CANCELED. Each row's tag is its file's absolute path, the Done button's
// tag is "done" (for findViewWithTag).
package com.esafirm.imagepicker.features

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.esafirm.imagepicker.model.Image
import java.io.File
import java.util.concurrent.Executors

class ImagePickerActivity : Activity() {
    private lateinit var config: ImagePickerConfig
    private lateinit var rows: LinearLayout
    private lateinit var done: Button
    private val selected = ArrayList<Image>()
    private val boxes = HashMap<String, CheckBox>()
    private val thumbnails = Executors.newSingleThreadExecutor()

    private val permission =
        if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.READ_EXTERNAL_STORAGE

    override fun onCreate(savedInstanceState: Bundle?) {
        @Suppress("DEPRECATION")
        config = intent.getSerializableExtra(ImagePicker.EXTRA_CONFIG) as? ImagePickerConfig
            ?: ImagePickerConfig()
        if (config.theme != 0) setTheme(config.theme)
        super.onCreate(savedInstanceState)

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val title = TextView(this)
        title.text = config.imageTitle ?: "Tap to select"
        title.setPadding(24, 24, 24, 24)
        root.addView(title)
        rows = LinearLayout(this)
        rows.orientation = LinearLayout.VERTICAL
        val scroll = ScrollView(this)
        scroll.addView(rows)
        root.addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        done = Button(this)
        done.text = config.doneButtonText ?: "Done"
        done.tag = "done"
        done.setOnClickListener { returnImages() }
        root.addView(done)
        setContentView(root)

        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            listImages()
        } else {
            requestPermissions(arrayOf(permission), 1)
        }
        updateDone()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) listImages()
    }

    /**
     * This stub walks only the shared Pictures and DCIM folders on disk, while the library's own
     * loader queries MediaStore, so images stored elsewhere do not appear here.
     */
    private fun listImages() {
        val excluded = config.excludedImages.map { it.absolutePath }.toSet()
        val files = ArrayList<File>()
        @Suppress("DEPRECATION")
        for (folder in listOf(Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM)) {
            Environment.getExternalStoragePublicDirectory(folder).walkTopDown()
                .filter { it.isFile && it.extension.lowercase() in EXTENSIONS && it.absolutePath !in excluded }
                .forEach { files.add(it) }
        }
        files.sortWith(compareByDescending<File> { it.lastModified() }.thenBy { it.absolutePath })

        val preselected = config.selectedImages.map { it.path }
        files.forEachIndexed { index, file ->
            val image = Image(index.toLong(), file.name, file.absolutePath)
            addRow(image)
            if (image.path in preselected && (config.mode == ImagePickerMode.MULTIPLE || selected.isEmpty())) {
                tick(image, true)
            }
        }
        selected.sortBy { preselected.indexOf(it.path) }
        updateDone()
    }

    private fun addRow(image: Image) {
        val row = LinearLayout(this)
        row.orientation = LinearLayout.HORIZONTAL
        row.tag = image.path
        val size = (72 * resources.displayMetrics.density).toInt()
        val thumbnail = ImageView(this)
        thumbnail.scaleType = ImageView.ScaleType.CENTER_CROP
        row.addView(thumbnail, LinearLayout.LayoutParams(size, size))
        val box = CheckBox(this)
        box.text = image.name
        box.isClickable = false
        box.isFocusable = false
        row.addView(box)
        row.setOnClickListener { onRowClick(image) }
        rows.addView(row)
        boxes[image.path] = box
        thumbnails.execute {
            val bitmap = decodeThumbnail(image.path, size)
            if (bitmap != null) runOnUiThread { thumbnail.setImageBitmap(bitmap) }
        }
    }

    private fun onRowClick(image: Image) {
        val ticked = selected.any { it.path == image.path }
        if (config.mode == ImagePickerMode.SINGLE) {
            for (other in ArrayList(selected)) tick(other, false)
            if (!ticked) tick(image, true)
            if (!ticked && (config.returnMode == ReturnMode.ALL || config.returnMode == ReturnMode.GALLERY_ONLY)) {
                returnImages()
            }
        } else if (ticked) {
            tick(image, false)
        } else if (selected.size >= config.limit) {
            Toast.makeText(this, "You can select up to ${config.limit} images", Toast.LENGTH_SHORT).show()
        } else {
            tick(image, true)
        }
        updateDone()
    }

    private fun tick(image: Image, on: Boolean) {
        if (on) selected.add(image) else selected.removeAll { it.path == image.path }
        boxes[image.path]?.isChecked = on
    }

    private fun updateDone() {
        done.visibility = if (config.isShowDoneButtonAlways || selected.isNotEmpty()) View.VISIBLE else View.GONE
    }

    private fun returnImages() {
        setResult(RESULT_OK, Intent().putExtra(ImagePicker.EXTRA_SELECTED_IMAGES, ArrayList(selected)))
        finish()
    }

    override fun onDestroy() {
        thumbnails.shutdownNow()
        super.onDestroy()
    }

    private fun decodeThumbnail(path: String, size: Int) = try {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) sample *= 2
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        BitmapFactory.decodeFile(path, options)
    } catch (e: Exception) {
        null
    } catch (e: OutOfMemoryError) {
        null
    }

    private companion object {
        val EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp", "heic", "heif")
    }
}
