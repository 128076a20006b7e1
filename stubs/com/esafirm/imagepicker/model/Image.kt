// A stand-in for the esafirm android-image-picker library (com.esafirm.imagepicker), called
// members only, own code: one picked image file.
package com.esafirm.imagepicker.model

import java.io.Serializable

class Image(val id: Long, val name: String, val path: String) : Serializable
