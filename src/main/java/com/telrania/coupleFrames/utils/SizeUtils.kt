/*
 * Converts sizes to whole pixels using the context's theme and display metrics.
 */
package com.telrania.coupleFrames.utils

import android.content.Context
import android.util.TypedValue

object SizeUtils {

    fun getActionBarHeight(context: Context): Int {
        val tv = TypedValue()
        // Returns 0 when the theme does not define actionBarSize.
        return if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
            TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics) else 0
    }

    /**
     * The result is truncated, not rounded: at density 2.625, 24 dp gives 63.0, so 63, while 1 dp
     * gives 2.625, so 2.
     */
    fun convertDpToPx(dp: Int, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
}
