/*
 * Carries one int, the news tutorial type, which is set once in the constructor and read back
 * through its getter.
 */
package jp.sydatro.android.event;

/**
 * 初回設定画面からTOP画面に移動するイベント
 * 
 *
 */
public class EventReplaceFirstSettingWithTop {

	int mNewsTutorialType = 0;
	
	public EventReplaceFirstSettingWithTop(int newsTutorialType) {
		mNewsTutorialType = newsTutorialType;
	}

	public int getNewsTutorialType() {
		return mNewsTutorialType;
	}

}
