/*
 * Base Retrofit callback that shows errors as alert dialogs and forwards only successful bodies to
 * onSuccess. A transport failure shows the network error title and message. An unsuccessful HTTP
 * response has its error body parsed as WNErrorBody JSON, and the dialog shows error.message, or
 * the generic network error message when that field is missing or the JSON is malformed. With a
 * null context nothing happens at all, and onSuccess is not called either.
 */
package jp.sydatro.android.util

import android.content.Context
import android.content.DialogInterface

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import jp.sydatro.android.R
import jp.sydatro.android.SydatroApplication

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class WNAPICallback<T>(val context: Context?, private val errorDialogListener: DialogInterface.OnClickListener? = null) : Callback<T> {
    override fun onFailure(call: Call<T>, t: Throwable) {
        context?.let { context ->
            val title = context.getString(R.string.network_error_alert_title)
            val message = context.getString(R.string.network_error_alert_message)
            WNAlertDialog.show(context, title, message)
        }
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        context?.let { context ->
            if (!response.isSuccessful) {
                response.errorBody()?.let {
                    var errorJsonString = it.string()
                    // An empty error body shows no dialog.
                    if (errorJsonString.length > 0) {
                        try {
                            val gson = Gson()
                            val errorData: WNErrorBody? = gson.fromJson(errorJsonString, WNErrorBody::class.java)
                            val errorMessage: String = errorData?.error?.message ?: SydatroApplication.instance.getString(R.string.network_error_alert_message)
                            // errorDialogListener is attached only to these HTTP error dialogs and
                            // not to the transport-failure dialog.
                            WNAlertDialog.show(context, "", errorMessage, errorDialogListener)
                        }
                        catch (e : JsonSyntaxException){
                            WNAlertDialog.show(context, "", SydatroApplication.instance.getString(R.string.network_error_alert_message), errorDialogListener)
                        }
                    }
                }
            } else {
                // The body can be null, which is why onSuccess takes T?.
                onSuccess(response.body())
            }
        }
    }

    abstract fun onSuccess(response: T?)
}
