/*
 * Holds the right and left picture entries of a response and converts them to the Picture and
 * Pictures model types, narrowing each Double to Float.
 */
package jp.sydatro.android.network.store.response

import jp.sydatro.android.model.store.Picture
import jp.sydatro.android.model.store.Pictures

data class PicturesResponse(val right: PictureResponse, val left: PictureResponse) {

    data class PictureResponse(val path: String,
                               val brightness: Boolean,
                               val x: Double,
                               val y: Double,
                               val width: Double,
                               val height: Double) {

        fun convert(): Picture {
            return Picture(path, brightness, x.toFloat(), y.toFloat(), width.toFloat(), height.toFloat())
        }
    }

    /**
     * Pictures takes the left picture first and the right second, the reverse of this class's
     * order.
     */
    fun covert(): Pictures {
        return Pictures(left.convert(), right.convert())
    }
}
