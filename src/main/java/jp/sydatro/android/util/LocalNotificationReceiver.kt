/*
 * Handles a scheduled local push broadcast. It first reports the receipt once per tracking key to
 * a log endpoint. Then, outside quiet hours, it makes sure the promotion channel exists and posts
 * a notification whose text comes from the intent's "message" extra. The channel ID field ties
 * makeChannel and the O-and-later builder together.
 */
package jp.sydatro.android.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import jp.sydatro.android.R
import jp.sydatro.android.network.LocalPushLogService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import jp.sydatro.android.network.LogRes

class LocalNotificationReceiver : BroadcastReceiver() {
    val LOCAL_NOTIFICATION_CHANNEL_NAME = "促進"
    /**
     * Must match between makeChannel and the O-and-later builder, because on those versions a
     * notification posted to a channel that was never created is not shown.
     */
    val LOCAL_NOTIFICATION_CHANNEL_ID = "promotion"
    override fun onReceive(context: Context, intent: Intent) {
        // Runs before the quiet-hour check, so a broadcast that ends up showing nothing is still
        // reported.
        notificationLogging(context, intent)
        val time = Calendar.getInstance()
        if (isBlockTime(time)) return
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.let { manager ->
            makeChannel(LOCAL_NOTIFICATION_CHANNEL_ID, LOCAL_NOTIFICATION_CHANNEL_NAME, manager)
            val notification = makeNotification(context, intent)
            fireNotification(manager, notification)
        }
    }

    /**
     * Blocks hours 0 through 7 and from 21 onward, using the device's local hour. For example,
     * 07:59 gives hour 7 and nothing is shown, 08:00 gives 8 and the notification fires, and 21:00
     * is blocked again.
     */
    private fun isBlockTime(calendar: Calendar): Boolean {
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        return (currentHour in 0..7) || (currentHour in 21..24)
    }

    private fun fireNotification(manager: NotificationManager, notification: Notification) {
        // The id is the app_name resource value, a constant, so each new local notification
        // replaces any earlier one still showing instead of stacking beside it.
        manager.notify(R.string.app_name, notification)
    }

    // MEMO: 26未満の場合はchannelId部分を引数にわたさないのが正解
    private fun makeNotification(context: Context, intent: Intent): Notification {
        // The two branches differ only in passing the channel ID. Both build an auto-cancelling
        // notification whose tap opens the intent returned by ReceiverHelper.getActionIntent.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot. When the
            // action intents match, a later broadcast overwrites the extras, and an older
            // notification's tap then follows the newest data.
            NotificationCompat.Builder(context, LOCAL_NOTIFICATION_CHANNEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context
                    .getString(if (WNCommonUtil.hasNougat()) R.string.local_notification_title else R.string.app_name))
                .setContentText(intent.getStringExtra("message"))
                .setContentIntent(
                    PendingIntent.getActivity(context,
                        100, ReceiverHelper.getActionIntent(context, intent), PendingIntent.FLAG_UPDATE_CURRENT))
                .setColor(ContextCompat.getColor(context, R.color.flat_design_orange))
                .build()
        } else {
            NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context
                    .getString(if (WNCommonUtil.hasNougat()) R.string.local_notification_title else R.string.app_name))
                .setContentText(intent.getStringExtra("message"))
                .setContentIntent(
                    PendingIntent.getActivity(context,
                        100, ReceiverHelper.getActionIntent(context, intent), PendingIntent.FLAG_UPDATE_CURRENT))
                .setColor(ContextCompat.getColor(context, R.color.flat_design_orange))
                .build()
        }
    }

    private fun makeChannel(channelId: String, channelName: String, notificationManager: NotificationManager) {
        // Channels exist only from API 26. Creating an already existing ID again on each broadcast
        // keeps the one channel rather than adding another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Reports each tracking key once. The preference under local_push_log_ plus trackingKey reads
     * empty until the first report, then holds "1", so later broadcasts with that key skip the
     * request.
     */
    private fun notificationLogging(context: Context,
                                    intent: Intent) {
        val logKey = "local_push_log_"

        val receivedLogs = WNSharedPreferences.getString(context,
            logKey + intent.getStringExtra("trackingKey"), "")

        if (receivedLogs == "") {
            // A missing fireDate defaults to 0. SimpleDateFormat.format treats the Long as epoch
            // milliseconds and renders it in the device's default time zone.
            val fireDate = intent.getLongExtra("fireDate", 0)

            val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd_HH:mm:ss", Locale.JAPAN)

            // The request is enqueued asynchronously and both callbacks are empty, so the response
            // and any failure are not acted on.
            LocalPushLogService.instance
                .accessLog(intent.getStringExtra("userId"),
                    intent.getStringExtra("trackingKey"),
                    simpleDateFormat.format(fireDate),
                    simpleDateFormat.format(Date())).enqueue(object : Callback<LogRes> {
                override fun onResponse(call: Call<LogRes>?,
                                        response: Response<LogRes>?) {
                }

                override fun onFailure(call: Call<LogRes>?,
                                       t: Throwable?) {
                }
            })

            // Written right after enqueueing rather than in onResponse, so the key is marked as
            // reported whatever the request's outcome.
            WNSharedPreferences.putString(context,
                logKey + intent.getStringExtra("trackingKey"), "1")
        }
    }
}
