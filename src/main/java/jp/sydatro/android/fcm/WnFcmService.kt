/*
 * Receives Firebase Cloud Messaging tokens and messages. A new token is posted to the server
 * through postToApi and passed to Adjust, but only when User.me() is not null. A message with a
 * notification part is shown as a system notification, with an optional large icon loaded from its
 * image URL. A data-only message has its "view" JSON array parsed into views, which are turned
 * into Command records and saved; commands whose end_date has passed are then deleted. postToApi
 * stores the registration id on the current user only after the request succeeds.
 */
package jp.sydatro.android.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat

import com.adjust.sdk.Adjust
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.GsonBuilder
import com.j256.ormlite.dao.Dao

import java.util.Date
import java.util.HashMap

import jp.sydatro.android.MainActivity
import jp.sydatro.android.R
import jp.sydatro.android.lib.WNEventListener
import jp.sydatro.android.lib.WNEventListenerInterface
import jp.sydatro.android.model.Command
import jp.sydatro.android.model.ModelBase
import jp.sydatro.android.model.User
import jp.sydatro.android.network.SydatroNetworkRequest
import jp.sydatro.android.util.ReceiverHelper
import jp.sydatro.android.util.getBitmapFromUrl

import org.json.JSONArray
import org.json.JSONObject

class WnFcmService: FirebaseMessagingService() {

    /**
     * Both pending intents in makeNotification use this request code.
     */
    private val PUSH_REQUEST_CODE = 2000

    override fun onNewToken(token: String) {
        // When User.me() returns null, the token is neither posted nor handed to Adjust.
        User.me()?.let {
            postToApi(this, token)
            Adjust.setPushToken(token, this)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d("receive fcm message", remoteMessage.data.toString())
        // A message that has both a notification and data only shows the notification, and its
        // data is not saved as commands.
        if (remoteMessage?.notification != null) {
            showNotification(remoteMessage)
        } else  {
            saveCommand(remoteMessage.data)
        }
    }


    private fun saveCommand(data: Map<String, String>) {
        val gson = GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create()

        // Without a "view" key nothing is saved, and the pruning of expired commands is skipped
        // too.
        val viewsStr = data["view"]
        viewsStr?.let {
            val jsonArray = JSONArray(it)
            val viewList = mutableListOf<CommendNetworkData.View>()
            for (i in 0 until jsonArray.length()) {
                val obj  = jsonArray.get(i)
                // The safe cast skips array entries that are not JSON objects.
                val send = obj as? JSONObject
                send?.let {
                    val view =
                        gson.fromJson(it.toString(), CommendNetworkData.View::class.java)
                    // Parsed on its own because the Expose-only Gson skips this field. A missing
                    // "parameter" key yields a null parameter.
                    val parameter =
                        gson.fromJson(
                            it.opt("parameter")?.toString(),
                            Command.Parameter.ViewParameter::class.java
                        )
                    // Sort, lifetime and type come from the first parse, and the parameter comes
                    // from the second.
                    viewList.add(view.apply(parameter))
                }
            }

            // Saving happens before the delete below, so a saved command whose end_date is already
            // before now is removed straight away.
            Command.from(viewList).forEach { it.save() }

            val helper = ModelBase.createDBHelper()
            val dao: Dao<Command, Int> = helper.getDao(Command::class.java)
            val deleteBuilder = dao.deleteBuilder()
            // Rows are compared with the time at this call, so only commands whose end_date is
            // strictly earlier are deleted.
            deleteBuilder.where().lt("end_date", Date())
            deleteBuilder.delete()
        }
    }

    /**
     * The message's channel id is used unless it is null or blank; otherwise the default channel
     * resource is used. The channel is created before notify so that the notification has a
     * channel to go to on Android 8 and later.
     */
    private fun showNotification(remoteMessage: RemoteMessage) {
        // 通知チャンネルID決定
        val channelId: String = remoteMessage.notification?.channelId?.let { it.takeIf { it.isNotBlank() } } ?: getString(R.string.default_notification_channel_id)
        //通知表示
        val notificationBuilder = makeNotification(remoteMessage, channelId)

        (getSystemService(NOTIFICATION_SERVICE) as? NotificationManager)?.apply {
            makeChannel(channelId, this)
            // The app_name resource id serves as a fixed notification id, so each new notification
            // replaces the one still shown.
            notify(R.string.app_name, notificationBuilder.build()) } }

    // チャンネル生成
    private fun makeChannel(channelId: String, notificationManager: NotificationManager) {
        // Channels exist only from API 26, and older versions go straight to notify with no
        // channel created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 機種がAndroid8以上の場合
            val channel = NotificationChannel(channelId, "お知らせ", NotificationManager.IMPORTANCE_DEFAULT)
            // チャンネルを登録
            notificationManager.createNotificationChannel(channel) } }

    // 通知作成
    private fun makeNotification(remoteMessage: RemoteMessage, channelId: String): NotificationCompat.Builder {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val notification = remoteMessage.notification
        // ReceiverHelper builds the tap target from the message converted to an intent.
        val actionIntent = ReceiverHelper.getActionIntent(applicationContext, remoteMessage.toIntent())
        val pendingIntent: PendingIntent = PendingIntent.getActivity(applicationContext, PUSH_REQUEST_CODE,
            actionIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        // setContentIntent is called twice on the builder below, so pendingIntent, set last, is
        // the one a tap opens rather than this MainActivity intent.
        val pendingIntentMain = PendingIntent.getActivity(this, PUSH_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(notification?.title ?: "")
            .setContentText(notification?.body ?: "")
            .setAutoCancel(true)
            .setContentIntent(pendingIntentMain)
            .setColor(ResourcesCompat.getColor(resources, R.color.flat_design_orange, null))
            .setContentIntent(pendingIntent)


        // The bitmap is loaded before the builder is returned. A null result leaves the
        // notification without a large icon.
        val imageUrl = remoteMessage.notification?.imageUrl
        if (imageUrl != null) {
            val bmp = getBitmapFromUrl(imageUrl.toString())
            bmp?.let { notificationBuilder.setLargeIcon(it) }
        }

        return notificationBuilder
    }

    companion object {
        fun postToApi(context: Context, registrationId: String?) {
            // A null or empty id is never sent to the server.
            if (registrationId == null || registrationId == "") {
                return
            }
            val net = SydatroNetworkRequest.getInstance()
            val params: MutableMap<String, String> = HashMap()
            params["androidRegid"] = registrationId
            params["isFcm"] = "true"

            net.post(context, "postAndroidRegId", params,
                WNEventListener(context, object : WNEventListenerInterface {
                    override fun onSuccess(result: Any?) {
                        // User.me() is read again when the request succeeds, so the id is stored
                        // on whichever user is current then. If there is none, nothing is stored.
                        val me = User.me()
                        if (me != null) {
                            me.androidRegid = registrationId
                            me.save()
                        }
                    }

                    // On an error nothing is stored, so androidRegid keeps its earlier value.
                    override fun onError(message: String?, errors: Any?) {}
                }) // end WNEventListener
            ) // end net.Post
        } // end function
    } // end companion object
} // end Class
