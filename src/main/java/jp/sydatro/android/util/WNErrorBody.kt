/*
 * Gson model of an API error body; WNAPICallback reads error.message.
 */
package jp.sydatro.android.util

data class WNErrorBody(
    val status: Int,
    val data: Any,
    val error: Message
) { data class Message(
        val title: String,
        val message: String
    )
}
