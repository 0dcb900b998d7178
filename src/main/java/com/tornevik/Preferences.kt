/*
 * Reads settings from a private shared-preferences file; ads count as enabled until stored false.
 */
package com.tornevik

import android.content.Context

/**
 * The app's stored settings.
 */
class Preferences(context: Context) {

    private val preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    fun isAdsEnabled() = preferences.getBoolean("ads_enabled", true)

}
