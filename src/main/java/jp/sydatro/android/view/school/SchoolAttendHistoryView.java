/*
 * Shows one attendance record as two lines, built once in the constructor: the date, kind and
 * optional grade joined by full-width spaces, and the message with the reason in brackets in front
 * of it when there is one.
 */
package jp.sydatro.android.view.school;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.model.school.SchoolAttend;
import jp.sydatro.android.util.Moment;

public class SchoolAttendHistoryView extends RelativeLayout {
    private Context mContext;

    public SchoolAttendHistoryView(Context context, SchoolAttend attend) {
        super(context);
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.view_school_attend_history, this);

        render(attend);
    }

    /**
     * 内容を描画
     */
    private void render(SchoolAttend attend) {

        // 日付行
        String dateLabelText = Moment.jStringFromDate(attend.date, false) + "　" + attend.kind;
        // grade and reason must be non-null; an empty value is left out. For example, reason
        // "late" and message "bus" give "[late] bus".
        if (!attend.grade.isEmpty()) {
            dateLabelText += "　" + attend.grade;
        }
        ((TextView) findViewById(R.id.attendHistoryDateLabel)).setText(dateLabelText);

        // 備考行
        // 理由があればメッセージの前に付ける
        String messageLabelText = attend.message;
        if (!attend.reason.isEmpty()) {
            messageLabelText = "[" + attend.reason + "] " + messageLabelText;
        }
        ((TextView) findViewById(R.id.attendHistoryMessageLabel)).setText(messageLabelText);
    }
}
