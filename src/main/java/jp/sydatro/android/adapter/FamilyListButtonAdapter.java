/*
 * Family list that uses its own row layout and the FamilyColor.getIcon icon set. On each row's
 * badge it shows the notification string that Notice.getFamilyNotice returns for that family id.
 */
package jp.sydatro.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.model.Notice;
import jp.sydatro.android.util.family.FamilyColor;

import org.apache.commons.lang3.StringUtils;

/**
 * 通知バッチの数字が表示される家族一覧のアダプター
 */
public class FamilyListButtonAdapter extends FamilyBasicListAdapter{

    public FamilyListButtonAdapter(Context context, List<Family> items) {
        super(context, items);
    }
    protected int getListLayout() {
        return R.layout.row_family_list_button;
    }

    protected int getIcon(int color){
        return FamilyColor.getIcon(color);
    }
    protected void setBadge(TextView badge, String familyId){
        // 通知の数を表示する
        if (badge != null) {
            String notice = Notice.getFamilyNotice(familyId);
            // A null or empty notice hides the badge; both branches set visibility because rows
            // are recycled.
            if (StringUtils.isNotEmpty(notice)) {
                badge.setText(notice);
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
        }
    }
}
