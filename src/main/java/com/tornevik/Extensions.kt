/*
 * Helpers for logging a throwable, reading a color resource, and converting dp to pixels.
 */
package com.tornevik

import android.content.Context
import android.util.Log

fun Throwable.logError() {
    Log.e("TorneVik", message, this)
}

@Suppress("DEPRECATION")
fun resolveColor(context: Context, colorRes: Int) = context.resources.getColor(colorRes)

/**
 * Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 gives 5 px.
 */
fun Context.toDp(dp: Int) = (dp * resources.displayMetrics.density + 0.5f).toInt()
