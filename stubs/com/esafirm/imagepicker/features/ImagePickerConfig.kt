// A stand-in for the esafirm android-image-picker library (com.esafirm.imagepicker), called
// members only, own code: the picker's settings, built with `ImagePickerConfig { ... }` (Kotlin)
// or `new ImagePickerConfig()` and its setters (Java), and `List<Image>.toFiles()`.
// ImagePickerActivity honours mode, limit, returnMode, excludedImages, selectedImages,
// imageTitle, doneButtonText, isShowDoneButtonAlways and theme; the rest is kept, not used
// (no folders, no camera, no video, no language switch).
package com.esafirm.imagepicker.features

import com.esafirm.imagepicker.model.Image
import java.io.File
import java.io.Serializable

class ImagePickerConfig : Serializable {
    var mode: ImagePickerMode = ImagePickerMode.MULTIPLE
    var language: String? = null
    var theme: Int = 0
    var isFolderMode: Boolean = false
    var isIncludeVideo: Boolean = false
    var isOnlyVideo: Boolean = false
    var isShowCamera: Boolean = true
    var returnMode: ReturnMode = ReturnMode.NONE
    var arrowColor: Int = -1
    var folderTitle: String? = null
    var imageTitle: String? = null
    var doneButtonText: String? = null
    var isShowDoneButtonAlways: Boolean = false
    var limit: Int = Int.MAX_VALUE
    var savePath: ImagePickerSavePath = ImagePickerSavePath("Camera")
    var excludedImages: List<File> = ArrayList()
    var selectedImages: List<Image> = ArrayList()

    companion object {
        operator fun invoke(builder: ImagePickerConfig.() -> Unit): ImagePickerConfig =
            ImagePickerConfig().apply(builder)
    }
}

fun List<Image>.toFiles(): List<File> = map { File(it.path) }
