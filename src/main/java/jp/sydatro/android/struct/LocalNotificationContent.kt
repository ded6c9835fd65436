/*
 * Holds one scheduled local notification's request code, tracking key, message, fire time and
 * action.
 */
package jp.sydatro.android.struct

import java.util.Calendar
import jp.sydatro.android.util.LocalNotification

class LocalNotificationContent(var requestCode: Int, var trackingKey: String, var message: Int, var fireDate: Calendar, var action: LocalNotification.Action)
