/*
 * Gamma-corrects a bitmap through the given GPUImage, which keeps src and the filter set
 * afterwards; the filter gets 1/gamma, so a gamma of 2.0 passes 0.5.
 */
package jp.sydatro.android.lib

import android.graphics.Bitmap

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter

fun doGamma(gpuImage: GPUImage, src: Bitmap, gamma: Float): Bitmap {
    gpuImage.setImage(src)
    val filter = GPUImageGammaFilter(1.0f / gamma)
    gpuImage.setFilter(filter)
    return gpuImage.bitmapWithFilterApplied
}
