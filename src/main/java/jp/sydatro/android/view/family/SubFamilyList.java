/*
 * Builds one row per Family inside this LinearLayout, each with the family's display name and a
 * checkbox. Every checkbox shares one click listener and carries its row index as its tag, so the
 * listener can map a click back to the family list. setEnabled then sets the checkboxes from a
 * Boolean list at the same indices, so it must run after setFamily. A null entry checks the box
 * and locks it.
 */
package jp.sydatro.android.view.family;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.model.Family;

/**
 *
 * 家族名のリストと、それにチェックボックスを付けた List を作成する。
 *   setFamily でリストを渡して、 setEnabled で有効・無効と状態を指定する。
 *   チェックボックスには onClickListener を設定し、タグにリスト内の位置を指定している。これでピックアップする。
 *
 */
public class SubFamilyList extends LinearLayout {

    public SubFamilyList(Context context) {
        super(context);
    }

    public SubFamilyList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubFamilyList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 下位のレイアウトを積んで作る
     *
     * @param familyList ファミリーのリスト
     * @param context コンテクスト
     * @param listener Listener
     */

    public void setFamily(List<Family> familyList, Context context, View.OnClickListener listener) {
        // Rows are appended to any already present. On a second call the tags restart at 0 while
        // the rows' child positions do not.
        int cnt = familyList.size();
        // 下位項目を１つずつ生成する
        for(int idx = 0; idx < cnt; idx ++) {
            // This is the static View.inflate with a null root, so it returns the new row
            // unattached; it is added below.
            View sub_row = this.inflate(context, R.layout.row_sub_family_list, null);

            // ファミリー名を記載
            TextView family_name = (TextView)sub_row.findViewById(R.id.sub_family_name);
            family_name.setText(familyList.get(idx).getFamilyNameOnDisplay(context));

            View checkbox = sub_row.findViewById(R.id.sub_family_check);
            checkbox.setOnClickListener(listener);
            // 位置をタグにセットしておく
            checkbox.setTag(Integer.valueOf(idx));
            this.addView(sub_row);
        }
    }

    /**
     * チェックボックスの制御をする。True、False と Null のとき。
     * True、False のときは値どおりにチェックし、Null のときはチェックありでチェックボックス自体を無効化する
     *
     * @param enableList 有効のリスト
     */
    public void setEnabled(List<Boolean> enableList) {
        // enableList needs at least as many entries as there are rows, or get() throws
        // IndexOutOfBoundsException.
        int cnt = this.getChildCount();

        for (int idx = 0; idx < cnt; idx++) {
            Boolean enabled = enableList.get(idx);
            View row = this.getChildAt(idx);

            CheckBox check = (CheckBox) row.findViewById(R.id.sub_family_check);
            // A non-null value only sets the check state. It never calls setEnabled(true), so a
            // checkbox disabled by an earlier null stays disabled.
            if (enabled != null) {
                check.setChecked(enabled);
            } else {
                check.setChecked(true);
                check.setEnabled(false);
            }
        }
    }

}
