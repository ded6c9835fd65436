package jp.sydatro.android.event

//パスワード設定画面へ遷移するイベント
class EventOpenPasswordSettingPage
