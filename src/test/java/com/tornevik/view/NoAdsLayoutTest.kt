/*
 * Robolectric tests for the no_ads view in the main activity. They check that its two text views
 * share a shadow glow that pulses on the main looper's clock and stops changing once the view is
 * detached. They also check that its visibility follows the stored ads_enabled setting and
 * AdmobClient's adsEnabled LiveData. Each test builds a fresh activity, but the AdmobClient
 * instance outlives it, so an After hook restores the flag.
 */
package com.tornevik.view

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.WhiteWolfStudio.TorneVik2.R
import com.tornevik.MainActivity
import com.tornevik.service.AdmobClient
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class NoAdsLayoutTest {

    /**
     * The main looper's shadow lets the test advance the paused clock by exact durations.
     */
    private val mainLooper = shadowOf(Looper.getMainLooper())

    /**
     * setup() drives create, start and resume, so the view is attached and laid out before lookup.
     */
    private fun startNoAds() = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<NoAdsLayout>(R.id.no_ads)

    // The client lives as long as the test process does: give the next test its ads back.
    @After
    fun enableAds() {
        AdmobClient.getInstance(RuntimeEnvironment.getApplication()).adsEnabled.value = true
    }

    @Test
    fun glowPulsesWhileAttached() {
        val noAds = startNoAds()
        // Frames then wait for their time instead of moving the clock on.
        ShadowChoreographer.setPaused(true)
        val no = noAds.findViewById<TextView>(R.id.tv_no)
        val ads = noAds.findViewById<TextView>(R.id.tv_ads)
        // After a second's pause the glow rises for 0.6 s, then falls.
        mainLooper.idleFor(Duration.ofMillis(1300))
        // At 1.3 s the glow is 0.3 s into its 0.6 s rise.
        val rising = no.shadowRadius
        mainLooper.idleFor(Duration.ofMillis(300))
        // At 1.6 s the rise has just ended, so this is the peak.
        val top = no.shadowRadius
        assertTrue(rising > 0 && top > rising)
        // Both text views must carry the same radius at every moment.
        assertEquals(top, ads.shadowRadius)
        mainLooper.idleFor(Duration.ofMillis(300))
        assertTrue(no.shadowRadius < top)

        (noAds.parent as ViewGroup).removeView(noAds)
        // After detaching, the radius read here must stay the same 300 ms later.
        val stopped = no.shadowRadius
        mainLooper.idleFor(Duration.ofMillis(300))
        assertEquals(stopped, no.shadowRadius)
    }

    @Test
    fun startsHiddenWhenTheStoredSettingTurnsAdsOff() {
        // commit() writes synchronously, so the setting is stored before startNoAds builds the
        // activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit().putBoolean("ads_enabled", false).commit()
        assertEquals(View.INVISIBLE, startNoAds().visibility)
    }

    @Test
    fun hidesWhenAdsTurnOffOnlyWhileAttached() {
        // This first view is detached before the flag changes, so it must not react.
        val detached = startNoAds()
        (detached.parent as ViewGroup).removeView(detached)
        val attached = startNoAds()
        assertEquals(View.VISIBLE, attached.visibility)
        // Setting the value on the main thread notifies active observers at once, so the check can
        // follow directly.
        AdmobClient.getInstance(attached.context).adsEnabled.value = false
        assertEquals(View.INVISIBLE, attached.visibility)
        assertEquals(View.VISIBLE, detached.visibility)
    }

}
