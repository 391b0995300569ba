package com.tellezo.ringtonecutter.mixer.commonutils

import android.content.Context

object Pixels {
    /**
     * Turns a value in dp into pixels for this screen's density; 12 dp at density 3 gives 36.
     */
    fun dptopx(context: Context, dp: Int): Int =
        Math.round(dp * context.resources.displayMetrics.density)
}
