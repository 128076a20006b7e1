package com.telrania.coupleFrames.activities

import android.os.Environment

import b3.f_2
import b3.n_2
import b3.q_2

import com.telrania.coupleFrames.R
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerSavePath

/**
 * Builds the image picker config from six flags and the activity's current images.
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
        config.C(if (isSingleMode) n_2.SINGLE else n_2.MULTIPLE)
        config.A("in")
        config.J(R.style.AppTheme)
        config.E(if (returnAfterCapture) q_2.ALL else q_2.NONE)
        config.w(folderMode)
        config.z(includeVideo)
        config.D(onlyVideo)

        config.t(-1)
        config.x("Folder")
        config.y("Tap to select")
        config.u("DONE")

        config.I(true)
        // The value 8 is the only one that differs from CollageConfigLambda (4) and
        // EditConfigLambda (10).
        config.B(8)
        config.H(false)
        config.F(ImagePickerSavePath("Camera"))
        config.F(ImagePickerSavePath(Environment.getExternalStorageDirectory().path, false))
        // Only one branch gets activity.images: through f_2.a when excluding, unchanged otherwise.
        if (isExclude) {
            config.v(f_2.a(activity.images))
        } else {
            config.G(activity.images)
        }
    }
}
