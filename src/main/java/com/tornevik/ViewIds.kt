package com.tornevik

import com.WhiteWolfStudio.TorneVik2.R

object ViewIds {

    const val tv_no = R.id.tv_no
    const val tv_ads = R.id.tv_ads
    const val iv_gradient = R.id.iv_gradient
    const val iv_dot1 = R.id.iv_dot1
    const val iv_dot2 = R.id.iv_dot2
    const val iv_dot3 = R.id.iv_dot3
    const val iv_dot4 = R.id.iv_dot4
    const val iv_dot5 = R.id.iv_dot5

}
