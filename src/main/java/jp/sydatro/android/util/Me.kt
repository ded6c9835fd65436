/*
 * Reads facts about the signed-in user from User.me() and a few preference values. When there is
 * no current user or saved value, it returns null, false or an empty string. isUuidUser and
 * isRegistered are derived from the other checks rather than read from storage.
 */
package jp.sydatro.android.util

import android.content.Context

import jp.sydatro.android.model.User

/**
 * ユーザーに紐づく静的な情報を扱う。
 */
class Me {
    companion object {
        /**
         * ユーザIDを取得する。
         */
        @JvmStatic
        fun getUserId(): String? {
            return User.me()?.user_id
        }

        /**
         * 割り振られたUUIDを取得する。
         */
        @JvmStatic
        fun getUuid(context: Context): String {
            // UUID登録時のUUID一時保存先
            val uuid = WNSharedPreferences.getString(context, "uuid", "")
            // Never returns null. A missing uuid gives an empty string, which LoginStarter.exec
            // treats as having no saved UUID.
            return if (uuid != null) uuid else ""
        }

        /**
         * 正規ユーザーか判定する
         *
         */
        @JvmStatic
        fun isNormalUser(): Boolean {
            return User.me()?.isNormalUser() ?: false
        }

        /**
         * Facebookユーザーか判定する
         *
         */
        @JvmStatic
        fun isFacebookUser(): Boolean {
            return User.me()?.isFacebookUser() ?: false
        }

        /**
         * メインユーザーか選別する。
         */
        @JvmStatic
        fun isFirstUser(): Boolean {
            val user = User.me()
            // A user is the main one only when present and having no manager_user_id; an empty
            // manager_user_id counts the same as null.
            if (user == null || (user.manager_user_id != null && !user.manager_user_id.isEmpty())) {
                return false
            }
            return true
        }

        /**
         * UUIDユーザーか判定する。
         */
        @JvmStatic
        fun isUuidUser(): Boolean {
            // Also true when there is no current user. If User.me() is null, both checks return
            // false, so the result is true.
            return !isNormalUser() && !isFacebookUser()
        }

        /**
         * 登録済みか選別する。
         */
        @JvmStatic
        fun isRegistered(context: Context): Boolean {
            // A normal user counts as registered without the flag. Any other user needs the
            // is_registered flag checked by isFlagUpWithUserId.
            return isNormalUser() || WNSharedPreferences.isFlagUpWithUserId(context, "is_registered")
        }

        /**
         * メールアドレスを取得。
         */
        @JvmStatic
        fun getMailAddress(): String? {
            return User.me()?.user_login_id
        }

        /**
         * ファミリーIDを取得。
         */
        @JvmStatic
        fun getFamilyId(): String? {
            return User.me()?.getFamilyId()
        }

        /**
         * ログインユーザーの名前を返す。
         *
         * @return ログインユーザーの名前
         */
        @JvmStatic
        fun getUserName(): String? {
            return User.me()?.getName()
        }
    }
}
