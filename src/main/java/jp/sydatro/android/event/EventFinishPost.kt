package jp.sydatro.android.event

//投稿を終えたことを知らせる
class EventFinishPost
