// A stand-in for the esafirm android-image-picker library (com.esafirm.imagepicker), called
// members only, own code: `registerImagePicker { images -> }` on a ComponentActivity, the
// launcher that opens ImagePickerActivity with a config, and `ImagePicker.getImages(intent)`.
// The picked images travel as an ArrayList<Image> (Serializable) under the extra
// ImagePicker.EXTRA_SELECTED_IMAGES ("selectedImages"); the config under its class's simple
// name. The callback gets an empty list when the user backs out.
package com.esafirm.imagepicker.features

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.esafirm.imagepicker.model.Image

class ImagePickerLauncher(
    private val context: () -> Context,
    private val resultLauncher: ActivityResultLauncher<Intent>
) {
    fun launch(config: ImagePickerConfig) {
        val intent = Intent(context(), ImagePickerActivity::class.java)
            .putExtra(ImagePicker.EXTRA_CONFIG, config)
        resultLauncher.launch(intent)
    }
}

fun ComponentActivity.registerImagePicker(
    context: () -> Context = { this },
    callback: (List<Image>) -> Unit
): ImagePickerLauncher {
    val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        callback(ImagePicker.getImages(it.data) ?: emptyList())
    }
    return ImagePickerLauncher(context, resultLauncher)
}

object ImagePicker {
    const val EXTRA_SELECTED_IMAGES = "selectedImages"
    val EXTRA_CONFIG: String = ImagePickerConfig::class.java.simpleName

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun getImages(intent: Intent?): List<Image>? =
        intent?.getSerializableExtra(EXTRA_SELECTED_IMAGES) as? ArrayList<Image>
}
