package com.telrania.coupleFrames.utils

import android.content.Context
import com.esafirm.imagepicker.features.ImagePickerComponents

/**
 * The picker components every screen sets before it launches the picker. The return behaviour
 * itself comes from each config's mode and return mode; the flag is only kept.
 */
class CustomImagePickerComponents(context: Context, val returnAfterSingleSelection: Boolean) :
    ImagePickerComponents {
    override val appContext: Context = context.applicationContext
}
