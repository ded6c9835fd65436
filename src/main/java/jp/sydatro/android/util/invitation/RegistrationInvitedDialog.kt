/*
 * Shows a popup built from the registration-invited layout, with a close button and margin but no
 * default text or padding; tapping its image opens a video in another app.
 */
package jp.sydatro.android.util.invitation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import jp.sydatro.android.R
import jp.sydatro.android.util.AbstractDialog

class RegistrationInvitedDialog (context: Context) : AbstractDialog(context) {
    override fun hasCloseButton(): Boolean =  true
    override fun hasDefaultText(): Boolean =  false
    override fun hasPadding(): Boolean = false
    override fun hasMargin(): Boolean = true
    override fun getCloseButtonEventPrefix(): String = "registration-invited-"

    override fun setDialogView() {
        val view = inflateViewOnBase(mDialog, R.layout.view_component_registration_invited)

        // 画像のクリックイベントを設定
        view.findViewById<View>(R.id.registration_invited_popup_image).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse("https://media.example/movies/invited/invited_step2.mp4"), "video/*");
            mContext.startActivity(intent)
        }
    }
}
