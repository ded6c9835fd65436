package jp.sydatro.android.event;

/**
 * プロフィールプロンプトダイアログを閉じるイベント
 *
 */
public class EventCloseProfilePromptDialog {
	
}
