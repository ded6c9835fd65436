package jp.sydatro.android.event;

/**
 * ローダーを閉じるイベント
 * 
 *
 */
public class EventHideLoader {
	
}
