/*
 * Sends the two events of the first-registration screen, registration completed and login
 * completed. Each goes through an EventTracker that carries one boolean parameter saying whether
 * the user was invited. The public name and key accessors return the private constants, so the
 * track methods and any other caller use the same strings.
 */
package jp.sydatro.android.util.regist;

import jp.sydatro.android.util.puree.tracker.EventTracker;

/**
 * 初回登録画面のイベントトラッキングクラス
 */
public class RegistTracker {

  /** 登録完了 */
  public static String nameRegistRegistrationSuccess() {
    return Name.REGIST_REGISTRATION_SUCCESS;
  }

  /** ログイン完了 */
  public static String nameRegistLoginSuccess() {
    return Name.REGIST_LOGIN_SUCCESS;
  }

  /** isInvited */
  public static String keyIsInvited() {
    return Key.IS_INVITED;
  }

  /* イベント名セクション */
  private class Name {
    private static final String REGIST_REGISTRATION_SUCCESS = "registRegistrationSuccess";
    private static final String REGIST_LOGIN_SUCCESS = "registLoginSuccess";
  }

  /* キーセクション */
  private static class Key {
    private static final String IS_INVITED = "is_invited";
  }

  /**
   * Builds, fills and sends the event in one chain, so every call produces a separate record.
   */
  public static void trackRegistRegistrationSuccess(final boolean isInvited) {
    new EventTracker(nameRegistRegistrationSuccess())
        .addParam(keyIsInvited(), isInvited)
        .track();
  }

  public static void trackRegistLoginSuccess(final boolean isInvited) {
    new EventTracker(nameRegistLoginSuccess())
        .addParam(keyIsInvited(), isInvited)
        .track();
  }

}
