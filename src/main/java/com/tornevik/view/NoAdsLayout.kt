/*
 * Shows an inflated no-ads badge whose text glows in a repeating pulse while ads are enabled, and
 * hides it once ads are turned off. Its starting visibility comes from the stored preference at
 * construction. After that it follows the ads-enabled live value, which the view observes only
 * between attach and detach. The pulse runs as a main-thread coroutine tied to one job, which
 * either detaching or a false ads value cancels. Uncaught errors in the pulse are logged rather
 * than thrown.
 */
package com.tornevik.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import com.WhiteWolfStudio.TorneVik2.R
import com.tornevik.Preferences
import com.tornevik.logError
import com.tornevik.resolveColor
import com.tornevik.service.AdmobClient
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NoAdsLayout : RelativeLayout, CoroutineScope, Observer<Boolean> {

    /**
     * Registered under the CoroutineExceptionHandler key, so the context uses it as the handler
     * for uncaught failures in launched coroutines, and it only logs them.
     */
    private class NoAdsErrorHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.logError()
        }
    }

    private val job = Job()

    /**
     * The Main dispatcher keeps the glow updates on the UI thread, and the shared job lets a
     * single cancel stop every coroutine this view launched.
     */
    private val scope = Dispatchers.Main + job + NoAdsErrorHandler(CoroutineExceptionHandler)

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

    override fun hasOverlappingRendering() = false

    override fun onChanged(value: Boolean) {
        updateVisibility(value)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration happens before the visibility check, so even an invisible badge keeps
        // receiving ads-enabled updates until detach removes it.
        AdmobClient.getInstance(context).adsEnabled.observeForever(this)
        if (visibility != View.VISIBLE) {
            return
        }
        val colorStart = resolveColor(context, R.color.colorGreen)
        launch {
            // Pulses the text glow four times, then pauses before repeating
            while (isAttachedToWindow) {
                delay(1000L)
                for (outer in 1..4) {
                    for (inner in 0..59) {
                        // Odd passes ramp the ratio up from 0 to 59/60 and even passes bring it
                        // back down from 1 to 1/60, so the shadow radius swings between 0 and 20
                        // over about 0.6 seconds per pass.
                        val ratio = if (outer % 2 != 0) inner.toFloat() / 60 else 1 - inner.toFloat() / 60
                        findViewById<DTextView>(R.id.tv_no).setShadowLayer(20f * ratio, 0f, 0f, colorStart)
                        findViewById<DTextView>(R.id.tv_ads).setShadowLayer(20f * ratio, 0f, 0f, colorStart)
                        delay(10L)
                    }
                }
                delay(29000L)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Cancelling first stops the glow loop as the view leaves the window; removing the
        // observer pairs with observeForever, which has no lifecycle that would remove it.
        job.cancel()
        AdmobClient.getInstance(context).adsEnabled.removeObserver(this)
        super.onDetachedFromWindow()
    }

    @SuppressLint("Recycle")
    private fun initialize(attrs: AttributeSet?) {
        View.inflate(context, R.layout.merge_no_ads, this)
        // Hides the badge from the saved flag before any live value arrives.
        if (!Preferences(context).isAdsEnabled()) {
            visibility = View.INVISIBLE
        }
    }

    fun updateVisibility(visible: Boolean) {
        // Only a false value acts here: it stops the glow and hides the badge, while true leaves
        // the current state unchanged.
        if (!visible) {
            job.cancel()
            visibility = View.INVISIBLE
        }
    }

}
