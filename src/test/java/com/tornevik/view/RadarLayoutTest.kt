/*
 * Robolectric tests for the radar view in the main activity. The first renders the view into a
 * bitmap under native graphics and samples pixels to check the background, the dark and tinted
 * rings, and the horizontal line. It also checks the tint filter on the gradient image. The second
 * pauses frames and advances the main looper. It checks that the gradient moves upward and that a
 * dot appears, then hides just after 1500 ms. It also checks that the sweep stops once the view is
 * detached.
 */
package com.tornevik.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.WhiteWolfStudio.TorneVik2.R
import com.tornevik.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class RadarLayoutTest {

    /**
     * JUnit creates one instance per test method, so each test gets its own freshly set-up
     * activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val radar = activity.findViewById<RadarLayout>(R.id.radar)
    private val mainLooper = shadowOf(Looper.getMainLooper())

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun drawsRingsAndLinesInTheAttributeTint() {
        val tint = Color.parseColor("#FF29B6F6")
        // The gradient image must carry the tint as an SRC_ATOP color filter; both color and mode
        // are compared.
        assertEquals(PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP), radar.findViewById<ImageView>(R.id.iv_gradient).colorFilter)
        // The bitmap matches the laid-out size, so pixel coordinates equal view coordinates.
        val bitmap = Bitmap.createBitmap(radar.width, radar.height, Bitmap.Config.ARGB_8888)
        radar.draw(Canvas(bitmap))
        // At density 1 the view is 212 px with its centre at 106: a corner, the dark ring (95 to
        // 104 px out), the tinted ring (104 to 106 px out) and the horizontal line.
        assertEquals(activity.getColor(R.color.colorBackground), bitmap.getPixel(2, 2))
        // (5, 96) lies about 101.5 px from the centre (dx 101, dy 10), inside the dark ring.
        assertEquals(activity.getColor(R.color.colorDarkGray), bitmap.getPixel(5, 96))
        // (1, 96) lies about 105.5 px out (dx 105, dy 10), inside the tinted ring.
        assertEquals(tint, bitmap.getPixel(1, 96))
        // (30, 106) sits on the centre row, where the horizontal line must leave some opacity.
        assertTrue(Color.alpha(bitmap.getPixel(30, 106)) > 0)
    }

    @Test
    fun sweepMovesAndShowsDotsUntilDetached() {
        // Frames then wait for their time instead of moving the clock on.
        ShadowChoreographer.setPaused(true)
        val gradient = radar.findViewById<View>(R.id.iv_gradient)
        mainLooper.idleFor(Duration.ofMillis(100))
        assertEquals(View.VISIBLE, gradient.visibility)
        val top = gradient.translationY
        mainLooper.idleFor(Duration.ofMillis(100))
        // A smaller translationY means the gradient has moved upward.
        assertTrue(gradient.translationY < top)

        val dots = listOf(R.id.iv_dot1, R.id.iv_dot2, R.id.iv_dot3, R.id.iv_dot4, R.id.iv_dot5).map { radar.findViewById<View>(it) }
        // Polls in 10 ms steps, up to 10 s, until a dot turns visible; first() throws if none ever
        // does.
        val dot = (1..1000).asSequence().mapNotNull {
            mainLooper.idleFor(Duration.ofMillis(10))
            dots.firstOrNull { it.visibility == View.VISIBLE }
        }.first()
        // The tag holds the time the dot was shown.
        mainLooper.idleFor(Duration.ofMillis(dot.tag as Long + 1500 - SystemClock.elapsedRealtime()))
        // Exactly 1500 ms after it was shown, the dot is still visible; 10 ms later it must be
        // gone.
        assertEquals(View.VISIBLE, dot.visibility)
        mainLooper.idleFor(Duration.ofMillis(10))
        assertEquals(View.GONE, dot.visibility)

        (radar.parent as ViewGroup).removeView(radar)
        // After detaching, the gradient's position must stay fixed for the next 100 ms.
        val stopped = gradient.translationY
        mainLooper.idleFor(Duration.ofMillis(100))
        assertEquals(stopped, gradient.translationY)
    }

}
