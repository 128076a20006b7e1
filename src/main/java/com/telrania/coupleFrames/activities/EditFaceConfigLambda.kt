/*
 * Builds the image picker settings for the face editing screen, with a selection limit of 8.
 * invoke copies the captured single-mode, return, folder and video flags into the config. It then
 * applies the shared fixed values: English labels, the app theme, an always shown done button and
 * no camera. Last, it passes EditFaceActivity.images to the picker as exclusions or preselections,
 * depending on isExclude.
 */
package com.telrania.coupleFrames.activities

import android.os.Environment

import com.telrania.coupleFrames.R
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.ImagePickerSavePath
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.features.toFiles

/**
 * Has the same parameter order as the other config classes; only the activity type differs.
 */
internal class EditFaceConfigLambda(private val isSingleMode: Boolean,
                                    private val returnAfterCapture: Boolean,
                                    private val folderMode: Boolean,
                                    private val includeVideo: Boolean,
                                    private val onlyVideo: Boolean,
                                    private val isExclude: Boolean,
                                    private val activity: EditFaceActivity)
    :
        (ImagePickerConfig) -> Unit {

    override fun invoke(config: ImagePickerConfig) {
        config.mode = if (isSingleMode) ImagePickerMode.SINGLE else ImagePickerMode.MULTIPLE
        config.language = "en"
        config.theme = R.style.AppTheme
        // For example, returnAfterCapture = false gives ReturnMode.NONE, and true gives
        // ReturnMode.ALL.
        config.returnMode = if (returnAfterCapture) ReturnMode.ALL else ReturnMode.NONE
        config.isFolderMode = folderMode
        config.isIncludeVideo = includeVideo
        config.isOnlyVideo = onlyVideo

        config.arrowColor = -1
        config.folderTitle = "Folder"
        config.imageTitle = "Tap to select"
        config.doneButtonText = "DONE"

        config.isShowDoneButtonAlways = true
        // The face editor allows 8 picks, between the collage limit of 4 and the edit limit of 10.
        config.limit = 8
        config.isShowCamera = false
        config.savePath = ImagePickerSavePath("Camera")
        config.savePath = ImagePickerSavePath(Environment.getExternalStorageDirectory().path, false)
        // Only one branch gets activity.images: through toFiles when excluding, unchanged otherwise.
        if (isExclude) {
            // The images are read from the activity when invoke runs, not when the object is
            // built.
            config.excludedImages = activity.images.toFiles()
        } else {
            config.selectedImages = activity.images
        }
    }
}
