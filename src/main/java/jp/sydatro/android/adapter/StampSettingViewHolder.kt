/*
 * Fills one stamp group row with an icon, a name coloured by whether the group's stamp file is
 * downloaded, and buttons shown according to edit mode. Taps on the row, the download button and
 * the delete button go to the listener with the bound group. Touching the sort handle starts a
 * drag through the shared ItemTouchHelper. bind replaces every listener on each call, so a
 * recycled row always reports the group it last bound.
 */
package jp.sydatro.android.adapter

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import jp.sydatro.android.R
import jp.sydatro.android.model.Stamp
import jp.sydatro.android.model.StampGroup
import jp.sydatro.android.util.stamp.StampUtils

/**
 * スタンプカテゴリViewHolder
 */
internal class StampSettingViewHolder(
        val context: Context,
        val view: View
) : RecyclerView.ViewHolder(view) {

    /**
     * Views are looked up once when the holder is built and reused for every later bind.
     */
    private val deleteButton: ImageView = view.findViewById(R.id.stamp_delete_button)
    private val iconImageView: ImageView = view.findViewById(R.id.stamp_setting_image)
    private val downloadButton: ImageView = view.findViewById(R.id.stamp_download_button)
    private val sortButton: ImageView = view.findViewById(R.id.stamp_sort_button)
    private val nameTextView: TextView = view.findViewById(R.id.stamp_setting_name)

    /**
     * データと編集モードの状態を元に各種設定を行う
     */
    fun bind(stampGroup: StampGroup,
             isEditMode: Boolean,
             itemTouchHelper: ItemTouchHelper,
             eventListener: StampSettingEventListener) {
        view.setOnClickListener {
            eventListener.onRowTap(stampGroup)
        }
        downloadButton.setOnClickListener {
            eventListener.onDownloadButtonClick(stampGroup)
        }
        deleteButton.setOnClickListener {
            eventListener.onDeleteButtonClick(stampGroup)
        }
        // This one check decides both the name colour and, outside edit mode, whether the download
        // button is shown.
        val isDownloaded = StampUtils.checkDownloadedStampFile(context, stampGroup.stamp_group_name, stampGroup.isOriginal())
        // The icon is the group's "mainStamp" entry, looked up with the group name and its
        // original stamp directory.
        val stamp = Stamp.getInstance(stampGroup.stamp_group_name, "mainStamp", stampGroup.original_stamp_directory)
        StampUtils.setImage(context, iconImageView, stamp)
        nameTextView.text = stampGroup.display_name
        val colorResId = if (isDownloaded) R.color.default_text_color else R.color.note_text_color
        nameTextView.setTextColor(ResourcesCompat.getColor(nameTextView.context.resources, colorResId, null))

        deleteButton.tag = stampGroup
        downloadButton.tag = stampGroup

        // In edit mode the download button stays hidden even for groups that are not downloaded.
        // In normal mode a group that is not downloaded shows only the download button, and a
        // downloaded one shows none of the three buttons.
        if (isEditMode) {
            downloadButton.visibility = View.GONE
            deleteButton.visibility = View.VISIBLE
            sortButton.visibility = View.VISIBLE
        } else {
            downloadButton.visibility = if (isDownloaded) View.GONE else View.VISIBLE
            deleteButton.visibility = View.GONE
            sortButton.visibility = View.GONE
        }
        // The handle starts a drag only on ACTION_DOWN, but returning true consumes every touch on
        // it, so its own click handling does not run.
        sortButton.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startDrag(this)
            }
            true
        }
    }
}
