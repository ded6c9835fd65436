/*
 * Base click listener for sub-family list items. It reads two indexes from view tags and hands
 * them to the subclass's three-argument onClickView.
 */
package jp.sydatro.android.util.family;

import android.content.Context;
import android.view.View;

import jp.sydatro.android.lib.WNOnClickListener;

/**
 * 子家族一覧クリック時のリスナー抽象クラス
 */
public abstract class OnSubFamilyListClickListener extends WNOnClickListener {

    public OnSubFamilyListClickListener(Context context) {
        super(context);
    }

    @Override
    protected void onClickView(View view) {
        // The family index is the tag of the clicked view's grandparent, and the item index is the
        // view's own tag. Both must be Integer tags, or the unboxing cast throws.
        int idx = (Integer)((View)view.getParent().getParent()).getTag();
        int subIdx = (Integer)view.getTag();
        onClickView(view, idx, subIdx);
    }

    /**
     * リスナー抽象メソッド
     *
     * @param view
     * @param idx 子家族のインデックス番号
     * @param subIdx 情報のインデックス番号
     */
    protected abstract void onClickView(View view, int idx, int subIdx);
}
