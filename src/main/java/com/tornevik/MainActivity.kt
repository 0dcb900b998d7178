/*
 * Activity whose only work is setting activity_main as its content view when created.
 */
package com.tornevik

import android.app.Activity
import android.os.Bundle
import com.WhiteWolfStudio.TorneVik2.R

class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

}
