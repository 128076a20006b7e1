// A stand-in for the esafirm android-image-picker library (com.esafirm.imagepicker), called
// members only, own code: the picker's pluggable parts (here only the context) and the holder
// the app sets them in before each launch.
package com.esafirm.imagepicker.features

import android.content.Context

interface ImagePickerComponents {
    val appContext: Context
}

object ImagePickerComponentsHolder {
    var internalComponent: ImagePickerComponents? = null
        private set

    fun setInternalComponent(components: ImagePickerComponents) {
        internalComponent = components
    }
}
