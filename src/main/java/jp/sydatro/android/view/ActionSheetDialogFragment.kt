/*
 * Shows a list dialog built from fragment arguments, which hold an optional title and an optional
 * string list under the Key codes. Taps are forwarded by item position to the host context when it
 * implements ActionSheetDialogListener.
 */
package jp.sydatro.android.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

class ActionSheetDialogFragment : DialogFragment() {

    enum class Key(val code: String) {
        ListItem("actionSheetListItem"),
        Title("actionSheetTitle"),
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val args = arguments
        val itemList = args?.getStringArrayList(Key.ListItem.code)
        val title = args?.getString(Key.Title.code)

        val builder = AlertDialog.Builder(activity)

        title?.let {
            builder.setTitle(it)
        }

        // Items appear only if the list argument exists and the context implements the listener;
        // otherwise the dialog shows with no items.
        itemList?.let { list->
            (context as? ActionSheetDialogListener)?.let { listener ->
                builder.setItems(list.toTypedArray()){_, position ->
                    listener.onCLick(position)
                }
            }
        }

        return builder.create()
    }

    interface ActionSheetDialogListener {
        fun onCLick(position: Int)
    }
}
