/*
 * Serializes a destination list to the JSON that getLocal reads; a null context saves nothing.
 */
@file:JvmName("DestinationKt")

package jp.sydatro.android.model.store

import android.content.Context

import com.google.gson.Gson

import jp.sydatro.android.util.WNSharedPreferences

fun List<Destination>.saveLocal(context: Context?) {
    context?.let{ WNSharedPreferences.putString(it, Destination.Key.Object.key, Gson().toJson(this))}
}
