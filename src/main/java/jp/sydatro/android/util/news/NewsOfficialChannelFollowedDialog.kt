/*
 * Shows a popup with a close button and no default text whose only content is the followed-channel
 * layout; close taps are reported under the official_channel_followed prefix.
 */
package jp.sydatro.android.util.news

import android.content.Context
import jp.sydatro.android.R
import jp.sydatro.android.util.AbstractDialog

class NewsOfficialChannelFollowedDialog(
        mContext: Context
) : AbstractDialog(mContext) {
    override fun getCloseButtonEventPrefix() = "official_channel_followed"
    override fun hasCloseButton() = true
    override fun hasDefaultText() = false

    override fun setDialogView() {
        inflateViewOnBase(mDialog, R.layout.view_component_news_official_channel_followed_dialog)
    }
}
