/*
 * Top page for printing: inflates the print layout and sets which screens its rows open.
 * Album.isWpps() decides both where the main print row leads and whether the isWppsArea block is
 * shown. Visibility is fixed when the view is created, while the row checks the flag again on each
 * click. The select and setting areas open their activities whatever the flag is.
 */
package jp.sydatro.android.fragment.store

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import jp.sydatro.android.R
import jp.sydatro.android.activity.album.PrintLPActivity
import jp.sydatro.android.activity.album.SelectPrintPhotoActivity
import jp.sydatro.android.activity.album.SettingPrintActivity
import jp.sydatro.android.model.Album

class PrintTopFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_print_top, container, false)

        rootView.findViewById<View>(R.id.sydatroPrintRow)?.setOnClickListener {
            // Evaluated at click time: with isWpps true the user goes straight to photo selection,
            // otherwise to PrintLPActivity.
            startActivity(
                Intent(
                    context,
                    if (Album.isWpps()) SelectPrintPhotoActivity::class.java
                    else PrintLPActivity::class.java
                )
            )
        }
        rootView.findViewById<View?>(R.id.isWppsArea)?.run {
            // GONE rather than INVISIBLE, so the area takes no space in the layout when the flag
            // is false.
            visibility = if (Album.isWpps()) View.VISIBLE else View.GONE
        }
        rootView.findViewById<View?>(R.id.printSelectArea)?.setOnClickListener {
            startActivity(Intent(context, SelectPrintPhotoActivity::class.java))
        }
        rootView.findViewById<View?>(R.id.printSettingArea)?.setOnClickListener {
            startActivity(Intent(context, SettingPrintActivity::class.java))
        }
        return rootView
    }
}
