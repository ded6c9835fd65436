/*
 * Reads an Activity intent extra lazily, using the property name as the key, the first time the
 * delegated property is read. After that, reads and assigned values are served from a cached
 * field.
 */
package jp.sydatro.android.util

import android.app.Activity
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Activityの引数を受け取るための ReadWriteProperty クラスです。
 *
 * Activityの中で以下のように実装して下さい。
 * このフィールドは初期化チェックをないので注意下さい。
 *
 * ```
 * val clickUid: String by Extra()
 * ```
 */
class Extra<T : Any> : ReadWriteProperty<Activity, T> {

    private object UNINITIALIZED_VALUE

    var field: Any? = UNINITIALIZED_VALUE

    override fun getValue(thisRef: Activity, property: KProperty<*>): T {
        // A stored null differs from the sentinel, so a missing extra is looked up only once.
        if (field == UNINITIALIZED_VALUE) {
            field = thisRef.intent.extras?.get(property.name)
        }

        @Suppress("UNCHECKED_CAST")
        return field as T
    }

    override fun setValue(thisRef: Activity, property: KProperty<*>, value: T) {
        field = value
    }
}
