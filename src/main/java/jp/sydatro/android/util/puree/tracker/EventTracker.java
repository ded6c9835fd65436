/*
 * Builds one analytics event record and hands it to Puree for sending. The constructor fills in
 * device, OS, app version, timestamp and event name. The addParam overloads add typed parameters
 * and return the same tracker so calls can be chained. track() then adds the current user's ids
 * and sends the record.
 */
package jp.sydatro.android.util.puree.tracker;

import android.os.Build;

import com.cookpad.puree.Puree;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.model.User;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.puree.struct.EventLogStruct;

/**
 * イベントトラッキングクラス
 */
public class EventTracker {

  /** ビルダー */
  private EventLogStruct.EventLogStructBuilder mBuilder;

  /**
   * The timestamp is taken here, when the tracker is built, and not when track() is later called.
   */
  public EventTracker(final String event) {
    // デバイス情報を取得して設定するようにする
    this.mBuilder = EventLogStruct.builder()
        .device("AndroidApp")
        .device_model(Build.MODEL)
        .os_version("Android " + Build.VERSION.SDK_INT)
        .app_version("sydatro " + GlobalVars.appVersion)
        .timestamp(Moment.getUtcTimeStamp())
        .event_name(event);
  }

  public EventTracker addParam(final String key, final String value) {
    // NULLの場合は登録しない
    if (value != null) {
      mBuilder.stringParams(key, value);
    }
    return this;
  }

  /**
   * Unlike the String overload, int and boolean values are always recorded, since they cannot be
   * null.
   */
  public EventTracker addParam(final String key, final int value) {
    mBuilder.integerParams(key, value);
    return this;
  }

  public EventTracker addParam(final String key, final boolean value) {
    mBuilder.booleanParams(key, value);
    return this;
  }

  public void track() {
    final User user = User.me();
    // With no current user nothing is sent and the event is dropped; -1 is passed to parseInt as
    // the default for each id.
    if (user != null) {
      Puree.send(mBuilder
          .user_id(WNCommonUtil.parseInt(user.getUserId(), -1))
          .family_id(WNCommonUtil.parseInt(user.getFamilyId(), -1))
          .build());
    }
  }

}
