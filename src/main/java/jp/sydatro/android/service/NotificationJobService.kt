/*
 * Turns incoming GCM message intents into a status-bar notification, processed as JobIntentService
 * work queued through enqueueWork. onHandleWork keeps only intents with non-empty extras and
 * message type "gcm". setNotification then builds the notification with makeNotification and adds
 * defaults based on the ringer mode. Tapping it launches the intent from
 * ReceiverHelper.getActionIntent. On O and later, the notification is built for CHANNEL_ID, so one
 * of the companion's channel methods must have run before a notification is posted.
 */
package jp.sydatro.android.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat

import com.google.android.gms.gcm.GoogleCloudMessaging

import jp.sydatro.android.R
import jp.sydatro.android.util.ReceiverHelper

class NotificationJobService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        val extras = intent.extras
        val gcm = GoogleCloudMessaging.getInstance(this)
        val messageType = gcm.getMessageType(intent)

        if (extras != null && !extras.isEmpty && "gcm" == messageType) {
            setNotification(this, intent)
        }
    }

    private fun setNotification(context: Context, intent: Intent) {
        val mgr: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed request code 100 with FLAG_UPDATE_CURRENT means a new message whose action
        // intent matches an earlier one overwrites that pending intent's extras.
        val pendingIntent = PendingIntent.getActivity(context, 100, ReceiverHelper.getActionIntent(context, intent), PendingIntent.FLAG_UPDATE_CURRENT)

        val notification = makeNotification(context, intent, pendingIntent)

        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Exactly one default is added: in vibrate mode the phone only vibrates, in silent mode
        // only the light is used, and in normal mode the default sound plays.
        when (am.ringerMode) {
            AudioManager.RINGER_MODE_VIBRATE -> notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE
            AudioManager.RINGER_MODE_SILENT -> notification.defaults = notification.defaults or Notification.DEFAULT_LIGHTS
            else -> notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
        }

        // Dismisses the notification when the user taps it.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        // The id is always the same resource value, so each new message replaces the notification
        // still on screen.
        mgr.notify(R.string.app_name, notification)
    }

    private fun makeNotification(context: Context, intent: Intent, pendingIntent: PendingIntent): Notification {
        val notification: Notification

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the builder must name a channel. Content text comes from the
            // "message" extra and is empty if that extra is missing.
            notification = NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setTicker(context.getString(R.string.notification_ticker))
                        .setContentTitle(context.getString(R.string.notification_title))
                        .setContentText(intent.getStringExtra("message"))
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis())
                        .setColor(context.resources.getColor(R.color.flat_design_orange))
                        .build()
        } else {
            // Same content as above, built with the channel-less constructor for versions before
            // O.
            notification = NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setTicker(context.getString(R.string.notification_ticker))
                        .setContentTitle(context.getString(R.string.notification_title))
                        .setContentText(intent.getStringExtra("message"))
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis())
                        .setColor(context.resources.getColor(R.color.flat_design_orange))
                        .build()
        }
        return notification
    }

    companion object {
        const val CHANNEL_ID = "notification"

        /**
         * All work for this service is queued under this single id.
         */
        var JOB_ID = 1000
            private set

        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(context, NotificationJobService::class.java,
                    JOB_ID, work)
        }

        /**
         * Registers the "写真アップロード" channel at low importance under the same CHANNEL_ID as
         * makeNotificationChannel, so both methods target one channel id.
         */
        @RequiresApi(Build.VERSION_CODES.O)
        fun setPhotoUploadChannel(context: Context) {
            val name = "写真アップロード"
            val channel = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW).apply {
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                enableVibration(true)
                setShowBadge(true)
            }
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .createNotificationChannel(channel)
        }

        /**
         * Registers the general "通知" channel that makeNotification posts to on O and later. It is
         * public on the lock screen, with vibration and badges enabled.
         */
        @RequiresApi(Build.VERSION_CODES.O)
        fun makeNotificationChannel(context: Context) {
            val name = "通知"
            val channel = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW).apply {
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                enableVibration(true)
                setShowBadge(true)
            }
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .createNotificationChannel(channel)
        }

    }
}
