package jp.sydatro.android.event;

/**
 * ローダーを表示するイベント
 * 
 *
 */
public class EventShowLoader {
	
}
