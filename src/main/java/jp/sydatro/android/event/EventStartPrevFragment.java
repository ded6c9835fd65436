package jp.sydatro.android.event;

/**
 * 前の画面（Fragment）に遷移するイベント
 * 
 *
 */
public class EventStartPrevFragment {
}
