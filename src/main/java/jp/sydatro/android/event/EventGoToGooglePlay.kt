package jp.sydatro.android.event

//Google Play に遷移する
class EventGoToGooglePlay
