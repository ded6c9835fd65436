/*
 * Accepts an edit only if the resulting text is a number that starts with 1–9 and has at most
 * digit decimals. With digit 2, "12.34" passes and "12.345" rejects the typed character.
 */
package jp.sydatro.android.lib

import android.text.InputFilter
import android.text.Spanned

class DecimelDigitInputFilter(val digit: Int) : InputFilter {

    val regex: Regex

    init {
        regex = Regex("^([1-9][0-9]*)(\\.[0-9]{0,$digit}){0,1}")
    }

    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
        val destStr = dest.toString()
        val str = destStr.substring(0, dstart).plus(source).plus(destStr.substring(dend))
        return if (regex.matches(str)) {
            source ?: ""
        } else {
            ""
        }
    }
}
