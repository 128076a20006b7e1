package com.telrania.coupleFrames.activities

/**
 * A single stateless instance; whatever the Boolean is, nothing follows.
 */
internal object EditFaceOnCreateLambda : (Boolean) -> Unit {
    // The result is not used.
    override fun invoke(result: Boolean) {

    }
}
