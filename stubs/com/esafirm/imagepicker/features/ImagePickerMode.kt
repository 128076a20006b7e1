// A stand-in for the esafirm android-image-picker library (com.esafirm.imagepicker), called
// members only, own code: one image or several per pick.
package com.esafirm.imagepicker.features

enum class ImagePickerMode { SINGLE, MULTIPLE }
