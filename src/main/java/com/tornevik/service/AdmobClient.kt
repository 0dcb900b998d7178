package com.tornevik.service

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.tornevik.Preferences

/**
 * The app's ad client, holding only the state that the views observe. No ad SDK is served here,
 * so no ads load, and nothing pays to turn them off.
 */
class AdmobClient private constructor(context: Context) {

    val adsEnabled = MutableLiveData(Preferences(context).isAdsEnabled())

    companion object {

        private var instance: AdmobClient? = null

        fun getInstance(context: Context) = instance ?: AdmobClient(context).also { instance = it }

    }

}
