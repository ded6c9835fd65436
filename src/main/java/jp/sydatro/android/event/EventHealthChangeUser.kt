package jp.sydatro.android.event

//ヘルス画面で、表示するユーザーを変更する
data class EventHealthChangeUser(val userId:String)
