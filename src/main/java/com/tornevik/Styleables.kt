package com.tornevik

import com.WhiteWolfStudio.TorneVik2.R

object Styleables {

    val RadarLayout: IntArray = R.styleable.RadarLayout

}
