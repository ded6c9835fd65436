package jp.sydatro.android.event

//アルバムダウンロードの画面に遷移する
class EventOpenPhotoDataDLPage
