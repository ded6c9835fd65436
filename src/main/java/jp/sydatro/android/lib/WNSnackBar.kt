/*
 * Builds Material Snackbars with white message text, plus a variant whose action opens this app's
 * system settings page. makeOpenSetting builds on make.
 */
package jp.sydatro.android.lib

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView

import com.google.android.material.snackbar.Snackbar

import jp.sydatro.android.R
import jp.sydatro.android.SydatroApplication

public object WNSnackBar{

    /**
     * The codes 0, -1 and -2 equal Snackbar's LENGTH_LONG, LENGTH_SHORT and LENGTH_INDEFINITE, so
     * code can be passed straight to Snackbar.make.
     */
    public enum class Duration(val code: Int){LENGTH_LONG(0), LENGTH_SHORT(-1), LENGTH_INDEFINITE(-2)}

    public fun make(view: View, mesage: String, duration: Duration): Snackbar{
        val snackBar = Snackbar.make(view, mesage, duration.code)
        // The message TextView is found by the R.id.snackbar_text id inside the Snackbar's own
        // view.
        val text = snackBar.view.findViewById(R.id.snackbar_text) as TextView
        text.setTextColor(Color.WHITE)
        return snackBar
    }

    public fun makeOpenSetting(context: Context, view: View, message: String, duration: Duration): Snackbar{
        val snackBar = make(view, message, duration);
        snackBar.setAction(SydatroApplication.instance.getString(R.string.open_device_setting)) {
            val intent = Intent()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            // This produces a URI such as "package:<packageName>", which points the settings
            // screen at the app owning the given context.
            val uri = Uri.fromParts("package", context.packageName, null)
            intent.data = uri
            context.startActivity(intent)
        }
        return snackBar
    }
}
