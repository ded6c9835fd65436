/*
 * Schedules and cancels timed local notifications through AlarmManager. Each alarm is delivered as
 * a broadcast to LocalNotificationReceiver. A Kind groups a fixed series of RequestCodes. Each
 * RequestCode builds a LocalNotificationContent whose fire time is computed from the current
 * moment on every read, and an Action whose properties become intent extras. Scheduling and
 * removal both rebuild PendingIntents keyed by the request code's raw value, so cancelling matches
 * what was scheduled.
 */
package jp.sydatro.android.util

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import java.util.Calendar
import jp.sydatro.android.R
import jp.sydatro.android.struct.LocalNotificationContent

/**
 * Holds only nested types and a companion object and has no instance state.
 */
class LocalNotification {

    enum class Kind {
        NotRegistered,
        NotInvited,
        InvitedButNotHasFamily,
        DigUp;
        /**
         * Each kind has its own series of request codes, ordered by how many days after the call
         * they fire.
         */
        val requestCodes: List<RequestCode>
            get() {
                return when (this) {
                    NotRegistered -> listOf(RequestCode.NotRegistered01, RequestCode.NotRegistered02, RequestCode.NotRegistered03)
                    NotInvited -> listOf(RequestCode.NotInvited01, RequestCode.NotInvited02, RequestCode.NotInvited03, RequestCode.NotInvited04)
                    InvitedButNotHasFamily -> listOf(RequestCode.InvitedButNotHasFamily01, RequestCode.InvitedButNotHasFamily02, RequestCode.InvitedButNotHasFamily03)
                    DigUp -> listOf(RequestCode.DigUp01, RequestCode.DigUp02, RequestCode.DigUp03, RequestCode.DigUp04, RequestCode.DigUp05)
                }
            }
        /**
         * Because content is a getter, fire dates here are recomputed relative to the moment this
         * property is read.
         */
        val contents: List<LocalNotificationContent>
            get() = requestCodes.map { it.content }

        fun set(context: Context) {
            // Skip scheduling if any local notification alarm is already registered
            for (requestCode in RequestCode.values()) {
                val intent = LocalNotification.getIntent(context, requestCode.content)
                // FLAG_NO_CREATE only looks up an existing PendingIntent and returns null when
                // there is none. Matching uses the request code and the receiver component but
                // ignores extras, so the freshly built extras do not affect the lookup.
                val pendingIntent = PendingIntent.getBroadcast(context, requestCode.rawValue, intent, PendingIntent.FLAG_NO_CREATE) ?: continue
                // An existing alarm for any request code, even one from another kind, stops this
                // kind from scheduling anything.
                return
            }
            // Each content goes through the companion set, which replaces any alarm that uses the
            // same request code.
            contents.forEach {
                LocalNotification.set(context, it)
            }
        }

        /**
         * Cancels only this kind's request codes. Other kinds keep their alarms.
         */
        fun remove(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            for (requestCode in requestCodes) {
                // FLAG_UPDATE_CURRENT creates the PendingIntent if it is missing, and it is then
                // cancelled straight away.
                val pendingIntent = LocalNotification.getPendingIntent(context, requestCode.content)
                // Cancelling the PendingIntent itself means a later FLAG_NO_CREATE lookup in set
                // returns null, so the kind can be scheduled again.
                pendingIntent.cancel()
                alarmManager.cancel(pendingIntent)
            }
        }
    }

    /**
     * rawValue serves as the PendingIntent request code. Values must stay unique across all
     * entries, or two notifications would share one alarm slot.
     */
    enum class RequestCode(val rawValue: Int) {
        /* 未登録ユーザー向け */
        NotRegistered01(701),
        NotRegistered02(702),
        NotRegistered03(703),
        /* 招待を受信していないユーザー */
        NotInvited01(801),
        NotInvited02(802),
        NotInvited03(803),
        NotInvited04(804),
        /* 招待を受信したけど家族がいないユーザー */
        InvitedButNotHasFamily01(901),
        InvitedButNotHasFamily02(902),
        InvitedButNotHasFamily03(903),
        DigUp01(501),
        DigUp02(502),
        DigUp03(503),
        DigUp04(504),
        DigUp05(505),
        ;

        /**
         * Builds a new content on each read, passing rawValue and the constant's name from
         * toString, a message string resource, a fire time and an action.
         */
        val content: LocalNotificationContent get() {
            return when (this) {
                NotRegistered01 -> LocalNotificationContent(rawValue, toString(), R.string.local_notification_not_registered_1, calcCalendar(1, 15, 0, 0), LocalNotification.OpenApp())
                NotRegistered02 -> LocalNotificationContent(rawValue, toString(), R.string.local_notification_not_registered_2, calcCalendar(2, 20, 0, 0), LocalNotification.OpenApp())
                // For this entry and for DigUp04 and DigUp05, the computed time is passed through
                // Moment.nextDayOfWeek with a weekday. The other entries use the computed time
                // directly.
                NotRegistered03 -> LocalNotificationContent(rawValue, toString(), R.string.local_notification_not_registered_3, Moment.nextDayOfWeek(calcCalendar(3, 10, 0, 0), Calendar.SATURDAY), LocalNotification.OpenApp())
                NotInvited01 -> LocalNotificationContent(rawValue, toString(), R.string.local_notification_not_invited_1, calcCalendar(2, 19, 0, 0), LocalNotification.PointToFamilyButton())
                NotInvited02 -> LocalNotificationContent(rawValue, toString(), R.string.local_notification_not_invited_2, calcCalendar(3, 19, 0, 0), LocalNotification.JumpToInformation(12))
                NotInvited03 -> LocalNotificationContent(rawValue, toString(), R.string.local_notification_not_invited_3, calcCalendar(5, 19, 0, 0), LocalNotification.JumpToInformation(5))
                NotInvited04 -> LocalNotificationContent(rawValue, toString(), R.string.local_notification_not_invited_4, calcCalendar(6, 19, 0, 0), LocalNotification.JumpToInformation(118))
                InvitedButNotHasFamily01 -> LocalNotificationContent(rawValue, toString(), R.string.local_notification_not_has_family_1, calcCalendar(2, 19, 0, 0), LocalNotification.JumpToInformation(118))
                InvitedButNotHasFamily02 -> LocalNotificationContent(rawValue, toString(), R.string.local_notification_not_has_family_2, calcCalendar(4, 19, 0, 0), LocalNotification.JumpToInformation(5))
                InvitedButNotHasFamily03 -> LocalNotificationContent(rawValue, toString(), R.string.local_notification_not_has_family_3, calcCalendar(6, 19, 0, 0), LocalNotification.JumpToInformation(118))
                DigUp01 -> LocalNotificationContent(rawValue, toString(), R.string.local_notification_dig_up_1, calcCalendar(5, 12, 30, 0), LocalNotification.OpenApp())
                DigUp02 -> LocalNotificationContent(rawValue, toString(), R.string.local_notification_dig_up_2, calcCalendar(10, 19, 30, 0), LocalNotification.OpenApp())
                DigUp03 -> LocalNotificationContent(rawValue, toString(), R.string.local_notification_dig_up_3, calcCalendar(20, 12, 30, 0), LocalNotification.OpenApp())
                DigUp04 -> LocalNotificationContent(rawValue, toString(), R.string.local_notification_dig_up_4, Moment.nextDayOfWeek(calcCalendar(25, 19, 30, 0), Calendar.SUNDAY), LocalNotification.OpenApp())
                DigUp05 -> LocalNotificationContent(rawValue, toString(), R.string.local_notification_dig_up_5, Moment.nextDayOfWeek(calcCalendar(45, 10, 30, 0), Calendar.SATURDAY), LocalNotification.OpenApp())
            }
        }

        /**
         * Example: called at 10:15 on a Monday with (2, 19, 0, 0), the date moves to Wednesday and
         * the time becomes 19:00:00 local time. Adding to DAY_OF_MONTH rolls over month ends, so
         * 31 January plus 2 gives 2 February. Every caller here passes at least one day.
         */
        fun calcCalendar(daysAfter: Int, hour: Int, minute: Int, second: Int): Calendar {
            val cal = Calendar.getInstance()
            cal.add(Calendar.DAY_OF_MONTH, daysAfter)
            cal.set(Calendar.HOUR_OF_DAY, hour)
            cal.set(Calendar.MINUTE, minute)
            cal.set(Calendar.SECOND, second)
            return cal
        }
    }

    /**
     * getIntent copies each subclass's key/value pairs into the broadcast intent as string extras.
     */
    abstract class Action {
        abstract val properties: Map<String, String>
    }
    class OpenApp : Action() {
        /**
         * Adds no extras.
         */
        override val properties: Map<String, String> get() = HashMap<String, String>() }
    class PointToFamilyButton : Action() {
        override val properties: Map<String, String> get() = hashMapOf(Pair("action", "pointTo"), Pair("target", "familyButton")) }
    /**
     * id is read each time properties is accessed, so the extra carries its value at the moment
     * the intent is built.
     */
    class JumpToInformation(var id: Int) : Action() {
        override val properties: Map<String, String> get() = hashMapOf(Pair("launchPage", "information"), Pair("id", id.toString()), Pair("alone", "1")) }
    class JumpToWebView(var url: String) : Action() {
        override val properties: Map<String, String> get() = hashMapOf(Pair("launchPage", "guideForInvited"), Pair("url", url)) }

    companion object {

        /**
         * The id under which setChannel registers the channel.
         */
        const val CHANNEL_ID = "local_push"

        /**
         * Needs API 26. Calling createNotificationChannel again with the same id does not reset
         * settings the user has changed. Public visibility shows the full content on the lock
         * screen.
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        fun setChannel(context: Context) {

            val channelID = CHANNEL_ID
            val name = "ローカルプッシュ"

            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(channelID, name, importance)

            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            mChannel.enableVibration(true)
            mChannel.setShowBadge(true)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }

        /**
         * Alarm type 0 is RTC_WAKEUP: fireDate's wall-clock millis, waking the device. A
         * PendingIntent equal to an earlier one replaces that alarm rather than adding a second.
         */
        @JvmStatic
        fun set(context: Context, content: LocalNotificationContent) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pendingIntent = getPendingIntent(context, content)
            when {
                // On Marshmallow and later, this variant still fires during Doze.
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M -> {
                    // exact and while idle
                    alarmManager.setExactAndAllowWhileIdle(0, content.fireDate.timeInMillis, pendingIntent)
                }
                // From KitKat on, plain set may be deferred or batched, so setExact keeps the
                // exact time.
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT -> {
                    alarmManager.setExact(0, content.fireDate.timeInMillis, pendingIntent)
                }
                else -> {
                    // Before KitKat, set already fires at the exact time.
                    alarmManager.set(0, content.fireDate.timeInMillis, pendingIntent)
                }
            }
        }

        /**
         * Cancels the alarms of every kind, each through Kind.remove.
         */
        @JvmStatic
        fun removeAll(context: Context) {
            for (kind in Kind.values()) {
                kind.remove(context)
            }
        }

        private fun getPendingIntent(context: Context, content: LocalNotificationContent): PendingIntent {
            val intent = getIntent(context, content)
            // content.requestCode is the key that set, remove and Kind.set all share for the same
            // notification.
            return PendingIntent.getBroadcast(context, content.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        /**
         * The message is resolved from its string resource when the intent is built, so it uses
         * the locale in effect at scheduling time.
         */
        private fun getIntent(context: Context, content: LocalNotificationContent): Intent {
            val intent = Intent(context, LocalNotificationReceiver::class.java)
            intent.putExtra("message", context.getString(content.message))
            intent.putExtra("fireDate", content.fireDate.timeInMillis)
            // Falls back to an empty string when there is no user id.
            intent.putExtra("userId", Me.getUserId() ?: "")
            // Action properties are written after the base extras. trackingKey is written last, so
            // it overrides a property with the same key.
            for ((k, v) in content.action.properties) intent.putExtra(k, v)
            intent.putExtra("trackingKey", content.trackingKey)
            return intent
        }

    }

}
