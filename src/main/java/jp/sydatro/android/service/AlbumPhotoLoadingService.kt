/*
 * Loads album photos one month at a time, starting from the year and month in the start intent and
 * stepping to earlier months until AlbumMonthManager.getBeforeMonth returns null, then sets the
 * "album_photo_loaded" flag in shared preferences. On Android O and later it runs in the
 * foreground under a minimal-importance channel. That channel is created in onCreate, which runs
 * before onStartCommand posts the notification that uses it. Foreground state is dropped when the
 * month walk ends.
 */
package jp.sydatro.android.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import jp.sydatro.android.lib.AlbumLoader
import jp.sydatro.android.util.WNSharedPreferences
import jp.sydatro.android.util.album.AlbumMonthManager

class AlbumPhotoLoadingService : Service() {

    private val noNotificationId = "no_notification_service"
    private val importance: Int = NotificationManager.IMPORTANCE_MIN

    override fun onBind(intent: Intent?): Nothing? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "アルバム"
            val channel = NotificationChannel(noNotificationId, name, importance).apply {
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                enableVibration(false)
                setShowBadge(false)
            }
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as?
                    NotificationManager
            notificationManager?.createNotificationChannel(channel)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        var notification: Notification? = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = NotificationCompat.Builder(this, noNotificationId)
                    .setPriority(importance)
                    .build()
            // Required on O and later, where a service started from the background must become
            // foreground or the system stops it.
            startForeground(1, notification)
        }

        intent?.let {
            // A missing extra arrives here as -1.
            load(it.getIntExtra("year", -1), it.getIntExtra("month", -1))
        }

        // The system will not recreate the service after killing it, so an interrupted walk is not
        // resumed automatically.
        return Service.START_NOT_STICKY
    }

    private fun load(year: Int, month: Int) {
        AlbumLoader().getAlbumPhotos(this, year, month) {
            // The next month is loaded only from inside this callback, so months are fetched one
            // after another and never in parallel.
            val newMonthObject = AlbumMonthManager.getBeforeMonth(this, it)
            if (newMonthObject != null) {
                load(newMonthObject.year, newMonthObject.month)
            } else {
                // Finish Loading All Album Photo
                WNSharedPreferences.flagUp(this, "album_photo_loaded")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true)
                }
            }
        }
    }
}
