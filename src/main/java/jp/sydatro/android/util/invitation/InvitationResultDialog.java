/*
 * Shows the outcome of a successful join. It fills the base dialog's text with
 * invitation_result_text, formatted with the manager name and an optional family clause from the
 * invitation map.
 */
package jp.sydatro.android.util.invitation;

import android.content.Context;
import android.widget.TextView;

import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.util.AbstractDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * 招待参加の結果を表すダイアログ
 */
public class InvitationResultDialog extends AbstractDialog {

    private Map<String, String> mInvitationMap;

    public InvitationResultDialog(Context context, Map<String, String> invitationMap) {
        super(context);
        mInvitationMap = invitationMap;
    }

    @Override
    protected String getCloseButtonEventPrefix() {
        return "invited-result-";
    }

    /**
     * ダイアログのView設定処理
     */
    @Override
    protected void setDialogView() {
        setText();
    }

    /**
     * テキストの設定
     */
    private void setText() {
        String family = mInvitationMap.get("familyName");
        // A missing or empty familyName is replaced with "", so the sentence still formats with
        // both arguments. For example, with no familyName the second argument is empty.
        if (StringUtils.isEmpty(family)) {
            family = "";
        } else {
            family = mContext.getString(R.string.invitation_result_text_family, family);
        }

        TextView textView = (TextView)mDialog.findViewById(R.id.abstractDialogText);
        // managerName is inserted as read from the map, with no empty check like the one for
        // familyName.
        textView.setText(mContext.getString(R.string.invitation_result_text, mInvitationMap.get("managerName"), family));
    }
}
