/*
 * Shows a stamp preview overlay inflated from parts_stamp_preview, with controls for posting,
 * going home, editing, cancelling, Instagram and postLine. A caller assigns onClickListener, which
 * wires one shared listener to every control, and then calls show with a stamp. show displays the
 * overlay, hides the Instagram, postLine and edit controls for non-original stamps, and loads the
 * preview image from a path built by StampUtils. textType is fixed at construction and decides
 * whether the home or the stamp button is revealed when the listener is assigned.
 */
package jp.sydatro.android.view.post

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import jp.sydatro.android.R
import jp.sydatro.android.model.Stamp
import jp.sydatro.android.util.stamp.StampUtils
import jp.sydatro.android.view.OverLayView

@SuppressLint("ViewConstructor")
class StampPreView(activity: Activity, parent: ViewGroup, val textType : SUBMIT_BUTTON_TEXT) :
    OverLayView(activity, parent, R.layout.parts_stamp_preview) {

    /**
     * The setter wires the same listener to all seven clickable views, so the receiver must tell
     * taps apart by view id.
     */
    var onClickListener: View.OnClickListener? = null
            set(value) {
                // ローカル定数
                val view = this.view

                // リスナー設定
                val ivInstagram: View = view.findViewById(R.id.postInstagram)
                ivInstagram.setOnClickListener(value)

                // Both branches attach the listener to postStamp and postHome; only the visibility
                // change differs, with TO_HOME revealing postHome and POST revealing postStamp.
                // Neither branch hides the other button, so its visibility stays as the layout
                // defines it.
                if (textType == SUBMIT_BUTTON_TEXT.TO_HOME) {
                    val tvPostStamp : Button  = view.findViewById(R.id.postStamp)
                    tvPostStamp.setOnClickListener(value)

                    val tvPostHome = view.findViewById<ImageView>(R.id.postHome)
                    tvPostHome.setOnClickListener(value)
                    tvPostHome.visibility = View.VISIBLE
                } else {
                    val tvPostHome = view.findViewById<ImageView>(R.id.postHome)
                    tvPostHome.setOnClickListener(value)

                    val tvPostStamp : Button  = view.findViewById(R.id.postStamp)
                    tvPostStamp.setOnClickListener(value)
                    tvPostStamp.visibility = View.VISIBLE
                }

                val ivEditStamp: View = view.findViewById(R.id.editStamp)
                ivEditStamp.setOnClickListener(value)

                val previewImage : ImageView = view.findViewById(R.id.previewImage)
                previewImage.setOnClickListener(value)

                val ivCancele: View = view.findViewById(R.id.calcelPost)
                ivCancele.setOnClickListener(value)

                val postLine : View = view.findViewById(R.id.postLine)
                postLine.setOnClickListener(value)
            }

    /**
     * Reads the root view's current height; a view that has not been laid out yet reports 0.
     */
    var height: Int
        get() {
            // ローカル定数
            val view = this.view

            return view.height
        }
    set(value) {
        // ローカル定数
        val view = this.view
        (view as? ConstraintLayout)?.let {
            it.maxHeight = value
            it.minHeight = value
        }
    }

    fun show(stamp : Stamp? = null){
        // The overlay is shown before the stamp is checked, so show() with no argument still
        // displays it.
        super.show()

        // With no stamp, nothing further changes: the preview image and the visibility of the
        // Instagram, postLine and edit controls stay as they were.
        stamp ?: return
        // Only original stamps keep the Instagram, postLine and edit controls; any other stamp
        // sets them to GONE.
        include(stamp.isOriginal)

        val previewImage: ImageView = view.findViewById(R.id.previewImage)
        // Original stamps resolve their image path from the whole Stamp, while others resolve it
        // from group name and value; either path is parsed into a Uri for the ImageView.
        if (stamp.isOriginal){
            previewImage.setImageURI(Uri.parse(StampUtils.getStampImagePath(activity, stamp)))
        } else {
            previewImage.setImageURI(Uri.parse(StampUtils.getStampImagePath(activity, stamp.stamp_group_name, stamp.stamp_value)))
        }
    }

    /**
     * インスタグラムアイコンと編集ボタンの表示/非表示を制御
     */
    private fun include(included : Boolean){
        // ローカル定数
        val visibility = if (included) View.VISIBLE else View.GONE

        val view = this.view

        val ivInstagram: View = view.findViewById(R.id.postInstagram)
        ivInstagram.visibility = visibility

        // postLine is toggled together with the Instagram icon and edit button, so it also
        // disappears for non-original stamps.
        val tvLine: View = view.findViewById(R.id.postLine)
        tvLine.visibility = visibility

        val ivEditStamp: View = view.findViewById(R.id.editStamp)
        ivEditStamp.visibility = visibility
    }

    /**
     * Chosen at construction and read only by the onClickListener setter to decide whether
     * postHome or postStamp is revealed.
     */
    enum class SUBMIT_BUTTON_TEXT {
        TO_HOME, POST
    }
}
