package jp.sydatro.android.util.popup;

/** ポップアップ用 */
public interface PopupInterface {
    /** 表示する */
    void show();
    /** 非表示 */
    void hide();
}
