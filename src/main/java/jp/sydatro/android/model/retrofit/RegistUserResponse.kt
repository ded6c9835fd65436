/*
 * Returns a user together with related family records, a joined-family value and stamp groups in
 * one data payload.
 */
package jp.sydatro.android.model.retrofit

import jp.sydatro.android.model.Family
import jp.sydatro.android.model.StampGroup
import jp.sydatro.android.model.User

data class RegistUserResponse(val data: Data) : ApiResponse() {
    data class Data(
        val user: User,
        val family: List<User>,
        val families: List<Family>,
        val isJoinedFamily: Int,
        val stamp_groups: List<StampGroup>
    )
}
