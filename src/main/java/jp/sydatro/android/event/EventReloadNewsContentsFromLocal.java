package jp.sydatro.android.event;

/**
 * NEWSルームのコンテンツをローカルデータから取得し直すイベント
 *
 */
public class EventReloadNewsContentsFromLocal {
	
}
