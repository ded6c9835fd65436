package jp.sydatro.android.event

//Home画面で、Webview を表示する
data class EventHomeArticle(val url:String)
