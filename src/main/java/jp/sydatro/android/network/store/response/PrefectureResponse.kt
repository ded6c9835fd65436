/*
 * Holds a prefecture's id and name as read from a response.
 */
package jp.sydatro.android.network.store.response

data class PrefectureResponse(
        val id: Int,
        val name: String
)
