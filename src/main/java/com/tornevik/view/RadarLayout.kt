/*
 * Draws a radar face of concentric rings and crosshairs over inflated child views, and animates a
 * tinted gradient that sweeps upward while dots blink in at random spots. The rings are painted in
 * dispatchDraw after the children, so they sit on top, and one shared Paint is reconfigured for
 * each stroke. Sizes come from fixed dp values. The tint colour can be overridden from layout
 * attributes at construction, which also recolours the gradient and the dots. The sweep runs on a
 * main-thread coroutine from attach until detach cancels its job, and each dot's shown time is
 * kept in its view tag.
 */
package com.tornevik.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.WhiteWolfStudio.TorneVik2.R
import com.tornevik.logError
import com.tornevik.resolveColor
import com.tornevik.toDp
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RadarLayout : FrameLayout, CoroutineScope {

    private class RadarErrorHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.logError()
        }
    }

    private val job = Job()

    private val scope = Dispatchers.Main + job + RadarErrorHandler(CoroutineExceptionHandler)

    override val coroutineContext get() = scope

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize(attrs)
    }

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initialize(attrs)
    }

    /**
     * Stroke-only style, so every drawCircle below paints a ring whose thickness is the current
     * strokeWidth.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    private val backgroundColor = resolveColor(context, R.color.colorBackground)

    private val tintDarkGrayColor = resolveColor(context, R.color.colorDarkGray)

    /**
     * Property initialisers run before the secondary constructors' bodies, so initialize sees
     * green here as the default.
     */
    private var tintColor = resolveColor(context, R.color.colorGreen)

    private val strokeWidthLarge = context.toDp(11).toFloat()

    private val strokeWidthMedium = context.toDp(2).toFloat()

    private val strokeWidthSmall = context.toDp(1).toFloat()

    /**
     * Radius of the tinted ring and of the crosshair arms: 106 dp, half of 212.
     */
    private val radius = context.toDp(212).toFloat() / 2

    /**
     * Inner ring diameters, each halved to a radius when drawn.
     */
    private val diameters = arrayOf(context.toDp(170).toFloat(), context.toDp(112).toFloat(), context.toDp(48).toFloat())

    override fun hasOverlappingRendering() = false

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val width = width.toFloat()
        val height = height.toFloat()
        val centerX = width / 2
        val centerY = height / 2

        // Fills the area outside the view's inscribed circle up to its corners
        val backgroundSide = sqrt(2.0).toFloat() * width
        val backgroundRadius = backgroundSide / 2
        // For a width of 200, the side is 282.8, the outer radius 141.4 and the stroke 41.4.
        // Drawing at 141.4 − 20.7 = 120.7 makes the ring span 100 to 141.4, from the inscribed
        // circle out to the corner distance of a square view.
        val backgroundStrokeWidth = (backgroundSide - width) / 2
        paint.strokeWidth = backgroundStrokeWidth
        paint.color = backgroundColor
        canvas.drawCircle(centerX, centerY, backgroundRadius - backgroundStrokeWidth / 2, paint)

        paint.strokeWidth = strokeWidthLarge
        paint.color = tintDarkGrayColor
        // Strokes are centred on the path, so subtracting half the stroke keeps each ring's outer
        // edge at the intended radius; this ring hugs the view's left and right edges.
        canvas.drawCircle(centerX, centerY, centerX - strokeWidthLarge / 2, paint)
        paint.strokeWidth = strokeWidthMedium
        paint.color = tintColor
        canvas.drawCircle(centerX, centerY, radius - strokeWidthMedium / 2, paint)

        paint.strokeWidth = strokeWidthSmall
        for (diameter in diameters) {
            canvas.drawCircle(centerX, centerY, diameter / 2 - strokeWidthSmall / 2, paint)
        }

        paint.strokeWidth = strokeWidthSmall / 2
        canvas.drawLine(centerX - radius, centerY, centerX + radius, centerY, paint)
        canvas.drawLine(centerX, centerY + radius, centerX, centerY - radius, paint)
        // Dividing by √2 puts the ends of each diagonal on the circle of radius radius, at 45
        // degrees.
        val b = radius / sqrt(2.0).toFloat()
        canvas.drawLine(centerX - b, centerY - b, centerX + b, centerY + b, paint)
        canvas.drawLine(centerX + b, centerY - b, centerX - b, centerY + b, paint)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        launch {
            // Sweeps the gradient from bottom to top and randomly reveals dots along the way
            while (isAttachedToWindow) {
                // 200 steps of at least 10 ms each make one sweep last about two seconds.
                for (i in 0..199) {
                    findViewById<ImageView>(R.id.iv_gradient).height.let { height ->
                        findViewById<ImageView>(R.id.iv_gradient).translationY = (this@RadarLayout.height + height) * (1 - i.toFloat() / 200) - height
                        // The gradient becomes visible only after its first offset has been
                        // applied.
                        if (findViewById<ImageView>(R.id.iv_gradient).visibility != View.VISIBLE) {
                            findViewById<ImageView>(R.id.iv_gradient).visibility = View.VISIBLE
                        }
                    }
                    // One draw of 1001 values is made per step. The five ranges are disjoint and
                    // each is 21 values wide, so each dot has about a 2% chance per step, and at
                    // most one dot is triggered at a time.
                    val r = (0..1000).random()
                    // Using one timestamp for all five dots keeps their age checks consistent
                    // within a step.
                    val timestamp = SystemClock.elapsedRealtime()
                    showDot(findViewById<ImageView>(R.id.iv_dot1), timestamp, r in 0..20)
                    showDot(findViewById<ImageView>(R.id.iv_dot2), timestamp, r in 200..220)
                    showDot(findViewById<ImageView>(R.id.iv_dot3), timestamp, r in 400..420)
                    showDot(findViewById<ImageView>(R.id.iv_dot4), timestamp, r in 600..620)
                    showDot(findViewById<ImageView>(R.id.iv_dot5), timestamp, r in 800..820)
                    delay(10)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Cancelling ends the sweep at its current delay; the isAttachedToWindow check alone would
        // only stop it after a full 200-step pass.
        job.cancel()
        super.onDetachedFromWindow()
    }

    @SuppressLint("Recycle")
    private fun initialize(attrs: AttributeSet?) {
        // Clears the ViewGroup's default no-draw flag so this layout takes part in its own
        // drawing.
        setWillNotDraw(false)
        View.inflate(context, R.layout.merge_radar, this)

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.RadarLayout)
            try {
                // A missing value keeps green.
                tintColor = a.getInt(R.styleable.RadarLayout_tintColor, tintColor)
                // The gradient and all five dots take the same tint as the rings and lines drawn
                // in that colour.
                findViewById<ImageView>(R.id.iv_gradient).setColorFilter(tintColor)
                findViewById<ImageView>(R.id.iv_dot1).setColorFilter(tintColor)
                findViewById<ImageView>(R.id.iv_dot2).setColorFilter(tintColor)
                findViewById<ImageView>(R.id.iv_dot3).setColorFilter(tintColor)
                findViewById<ImageView>(R.id.iv_dot4).setColorFilter(tintColor)
                findViewById<ImageView>(R.id.iv_dot5).setColorFilter(tintColor)
            } finally {
                try {
                    // Recycle failures are logged so they cannot escape the constructor.
                    a.recycle()
                } catch (e: Throwable) {
                    e.logError()
                }
            }
        }
    }

    // Shows a hidden dot at a random spot, or hides a shown one after 1.5 seconds
    private fun showDot(view: View, timestamp: Long, show: Boolean) {
        // The tag doubles as state: null means hidden, and otherwise it holds the elapsed-realtime
        // time at which the dot appeared.
        if (view.tag == null) {
            if (show) {
                val width = width.toFloat()
                val height = height.toFloat()
                val r = radius - strokeWidthMedium
                val d = 2 * r
                // Picks one of 101 evenly spaced offsets across a square of side d centred on the
                // view and inset by the ring stroke. For r = 100 the offsets run from centre − 100
                // to centre + 100 in steps of 2.
                view.translationX = width / 2 - r + d * (0..100).random() / 100
                view.translationY = height / 2 - r + d * (0..100).random() / 100
                view.tag = timestamp
                view.visibility = View.VISIBLE
            }
        } else {
            // A hide request is ignored while the dot is shown; it goes only once 1.5 seconds have
            // passed. The cast relies on the tag having been set to a Long above.
            if (timestamp - (view.tag as Long) > 1500) {
                view.tag = null
                view.visibility = View.GONE
            }
        }
    }

}
