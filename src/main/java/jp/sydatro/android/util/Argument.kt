/*
 * Reads a Fragment argument lazily, using the property name as the key, the first time the
 * delegated property is read. After that, reads and assigned values are served from a cached
 * field.
 */
package jp.sydatro.android.util

import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Fragmentの引数を受け取るためのクラスです。
 *
 * Fragmentの中で以下のように実装して下さい。
 * このフィールドは初期化チェックをないので注意下さい。
 *
 * ```
 * val clickUid: String by Argument()
 * ```
 */
class Argument<T : Any> : ReadWriteProperty<Fragment, T> {

    private object UNINITIALIZED_VALUE

    var field: Any? = UNINITIALIZED_VALUE

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // A stored null differs from the sentinel, so a missing argument is looked up only once.
        if(field == UNINITIALIZED_VALUE) {
            field = thisRef.arguments?.get(property.name)
        }

        @kotlin.Suppress("UNCHECKED_CAST")
        return field as T
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        field = value
    }
}
