/*
 * Date picker whose show always passes true as the third argument to WNDatePicker.show.
 */
package jp.sydatro.android.util

import android.content.Context

import jp.sydatro.android.lib.WNEventListener

class WNBirthDatePicker(context: Context) : WNDatePicker(context) {
    public override fun show(title: String?, listener: WNEventListener?) {
        super.show(title, listener, true)
    }
}
