// A stand-in for the esafirm android-image-picker library (com.esafirm.imagepicker), called
// members only, own code: where a camera capture would go (the stand-in has no camera).
package com.esafirm.imagepicker.features

import java.io.Serializable

class ImagePickerSavePath(val path: String, val isRelative: Boolean = true) : Serializable
