/*
 * Wraps version info as the data payload of an ApiResponse.
 */
package jp.sydatro.android.model.retrofit

import jp.sydatro.android.struct.VersionInfo

data class GetNewVersionResponse(val data: VersionInfo) : ApiResponse()
