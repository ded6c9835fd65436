package jp.sydatro.android.event

//アルバムのコメントを開くイベント
class EventToggleAlbumContent
