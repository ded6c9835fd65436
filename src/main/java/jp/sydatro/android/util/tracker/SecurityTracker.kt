/*
 * Logs the lock feature: each method builds an EventTracker under one Name constant, adds at most
 * one parameter under a Key constant and calls track(). Parameter values are the enum constants'
 * name strings, so the sent text matches the constant exactly, case included.
 */
package jp.sydatro.android.util.tracker

import jp.sydatro.android.util.puree.tracker.EventTracker

/**
 * Pass-code and fingerprint lock: the settings screen, its switches, setting a code, the lock
 * screen and how it was unlocked. Enum constant names are sent as the parameter values.
 */
object SecurityTracker {

    /**
     * Sent under is_biometric_auth_supported by trackScreenAuthConfig, as Supported or
     * UnSupported.
     */
    enum class IsBiometricAuthSupported { Supported, UnSupported }

    /**
     * Both switch tap events share this enum and the turn_switch key.
     */
    enum class TurnSwitch { On, Off }

    /**
     * Lower-case constant names are sent as they are, for example status initial sends the value
     * initial.
     */
    enum class PasscodeSettingStatus { initial, over }

    /**
     * Constant names go out as unlock_way values, so renaming one changes the logged value.
     */
    enum class UnLockWay { passcode, pringerprint }

    object Name {
        const val SCREEN_AUTH_CONFIG = "screenAuthConfig"
        const val AUTH_PASSCODE_SWITCH_TAP = "authPasscodeSwitchTap"
        const val AUTH_BIOMETRIC_SWITCH_TAP = "authBiometricSwitchTap"
        const val AUTH_PASSCODE_CONFIG = "authPasscodeConfig"
        const val SCREEN_AUTH_LOCK = "screenAuthLock"
        const val AUTH_UNLOCK = "authUnlock"
    }

    object Key {
        const val IS_BIOMETRIC_AUTH_SUPPORTED = "is_biometric_auth_supported"
        const val TURN_SWITCH = "turn_switch"
        const val PASSCODE_SETTING_STATUS = "passcode_setting_status"
        const val UNLOCK_WAY = "unlock_way"
    }

    @JvmStatic
    fun trackScreenAuthConfig(supported: IsBiometricAuthSupported) {
        EventTracker(Name.SCREEN_AUTH_CONFIG).addParam(Key.IS_BIOMETRIC_AUTH_SUPPORTED, supported.name).track()
    }

    @JvmStatic
    fun trackAuthPasscodeSwitchTap(turn: TurnSwitch) {
        EventTracker(Name.AUTH_PASSCODE_SWITCH_TAP).addParam(Key.TURN_SWITCH, turn.name).track()
    }

    @JvmStatic
    fun trackAuthBiometricSwitchTap(turn: TurnSwitch) {
        EventTracker(Name.AUTH_BIOMETRIC_SWITCH_TAP).addParam(Key.TURN_SWITCH, turn.name).track()
    }

    @JvmStatic
    fun trackAuthPasscodeConfig(status: PasscodeSettingStatus) {
        EventTracker(Name.AUTH_PASSCODE_CONFIG).addParam(Key.PASSCODE_SETTING_STATUS, status.name).track()
    }

    /**
     * The lock screen event carries no parameter.
     */
    @JvmStatic
    fun trackScreenAuthLock() {
        EventTracker(Name.SCREEN_AUTH_LOCK).track()
    }

    @JvmStatic
    fun trackAuthUnlock(way: UnLockWay) {
        EventTracker(Name.AUTH_UNLOCK).addParam(Key.UNLOCK_WAY, way.name).track()
    }
}
