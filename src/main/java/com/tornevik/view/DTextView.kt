/*
 * TextView subclass with no added behavior, inflatable from layout XML.
 */
package com.tornevik.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class DTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
