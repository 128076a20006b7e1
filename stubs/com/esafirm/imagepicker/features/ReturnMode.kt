// A stand-in for the esafirm android-image-picker library (com.esafirm.imagepicker), called
// members only, own code: whether a pick returns at once (ALL / GALLERY_ONLY: on a tick in
// single mode; the stand-in has no camera) or waits for Done (NONE).
package com.esafirm.imagepicker.features

enum class ReturnMode { NONE, ALL, CAMERA_ONLY, GALLERY_ONLY }
