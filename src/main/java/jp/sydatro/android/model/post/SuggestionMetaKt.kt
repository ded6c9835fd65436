/*
 * Helpers that pick one suggestion's rows from a meta list, then read a key's value as nullable
 * text, text or int.
 */
@file:JvmName("SuggestionMetaKt")

package jp.sydatro.android.model.post

import jp.sydatro.android.util.toIntDef

fun List<SuggestionMeta>.filter(id: Int): List<SuggestionMeta> = this.filter { it.suggest_id == id }

/**
 * When a key repeats, the first matching row wins.
 */
fun List<SuggestionMeta>.value(key: String): String? = this.firstOrNull { it.key == key }?.value
fun List<SuggestionMeta>.valOrEmp(key: String): String = value(key) ?: ""
fun List<SuggestionMeta>.intValue(key: String): Int = value(key).toIntDef()
