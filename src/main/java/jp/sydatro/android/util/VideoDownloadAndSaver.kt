/*
 * Downloads a video from a URL into a time-named .mp4 under GlobalVars.sdcardFolder while a
 * progress dialog is shown. A single progress handler ties the pieces together: it receives the
 * download task, the dialog and a completion listener, and the dialog's cancel button cancels the
 * task through it. On success the file is registered with the media database and a toast is shown.
 * On error the file is deleted. dismissProgress lets the owner close the dialog through the same
 * handler.
 */
package jp.sydatro.android.util

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.widget.Toast

import java.io.File
import java.util.Date

import jp.sydatro.android.GlobalVars
import jp.sydatro.android.R
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.network.AsyncHttpFileDownload
import jp.sydatro.android.network.AsyncHttpFileDownloadProgressHandler

class VideoDownloadAndSaver {
    private val handler = AsyncHttpFileDownloadProgressHandler()

    fun save(context: Context, url: String) {
        // The current time in milliseconds keeps successive saves from reusing a file name.
        val destFile = File(GlobalVars.sdcardFolder + "wn" + Date().time + ".mp4")

        handler.sendEmptyMessage(0)

        // The context must be an Activity, because any other Context throws ClassCastException
        // here.
        val asyncHttpFileDownload = AsyncHttpFileDownload(context as Activity, url, destFile)
        asyncHttpFileDownload.execute()
        handler.asyncfiledownload = asyncHttpFileDownload

        val progress = ProgressDialog(context)
        progress.setTitle(context.getString(R.string.progress_save_video))
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progress.setProgress(0)
        progress.setCancelable(false)
        progress.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.text_cancel)) { _, _ ->
            handler.asyncfiledownload?.cancel(true)
        }
        progress.show()
        handler.progressDialog = progress

        handler.callbackListener = WNEventListener(context,object : WNEventListenerInterface {
            override fun onSuccess(obj: Any?) {
                FileSystem.registVideoToAndroidDB(context, destFile.toString(), "video/mp4", FileSystem.getDuration(destFile))
                // The toast is skipped if the activity is already finishing.
                if (!(context as Activity).isFinishing)
                    Toast.makeText(context, context.getString(R.string.finish_saving), Toast.LENGTH_LONG).show()
            }

            override fun onError(act: String?, tag: Any?) {
                // 保存に失敗したので、ファイルを削除
                destFile.delete()
            }
        })
    }

    fun dismissProgress() {
        handler.dismiss()
    }
}
