package jp.sydatro.android.event;

/**
 * 次の画面（Fragment）に遷移するイベント
 * 
 *
 */
public class EventStartNextFragment {
}
