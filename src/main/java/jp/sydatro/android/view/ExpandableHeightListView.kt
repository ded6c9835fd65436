/*
 * Makes a ListView report the combined height of all its rows, instead of a height limited by its
 * parent.
 */
package jp.sydatro.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ListView

class ExpandableHeightListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ListView(context, attrs, defStyleAttr) {
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // MEASURED_SIZE_MASK with AT_MOST is the largest height a spec can carry, so nothing caps the
    // rows, and the measured result is then stored in layoutParams.height.
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST))
    layoutParams.height = measuredHeight
  }
}
