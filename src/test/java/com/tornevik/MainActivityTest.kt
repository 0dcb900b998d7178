/*
 * Robolectric test that runs MainActivity through setup and checks that the radar and no-ads views
 * are both shown at launch.
 */
package com.tornevik

import android.view.View
import com.WhiteWolfStudio.TorneVik2.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsWithBothViewsShown() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val radar = activity.findViewById<View>(R.id.radar)
        assertTrue(radar.isShown)
        // At Robolectric's default density of 1, this pins the radar's laid-out width to 212 px.
        assertEquals(212, radar.width)
        assertTrue(activity.findViewById<View>(R.id.no_ads).isShown)
    }

}
