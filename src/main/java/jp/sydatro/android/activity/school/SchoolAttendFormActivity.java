/*
 * Lets a user report an absence, late arrival or early leave for one class, posts the report, and
 * shows the class's recent reports. onCreate builds the screen, binds views, prepares a date
 * picker limited to today through twenty days ahead, reads the class from the launching intent,
 * and loads the history into the lower view group. Three image buttons act as a mutually exclusive
 * choice, and dialogs fill the date, reason and grade fields. The reason and grade rows appear
 * only when the class's options turn them on. Sending runs formValidation, which turns the field
 * state into error messages and a SchoolAttend, then posts it and finishes with RESULT_OK on
 * success.
 */
package jp.sydatro.android.activity.school;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.school.SchoolAttend;
import jp.sydatro.android.model.school.SchoolCls;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNDatePicker;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.view.school.SchoolAttendHistoryView;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolAttendFormActivity extends WithBarActivity {

    @SuppressWarnings("unused")
    private static final String TAG = "SchoolAttendFormActivity";

    @InjectView(R.id.attendClsNameLabel)
    TextView mClsNameLabel; // クラス名
    @InjectView(R.id.btnAbsence)
    WNImageButton mAbsenceButton; // 欠席ボタン
    @InjectView(R.id.btnLate)
    WNImageButton mLateButton; // 遅刻ボタン
    @InjectView(R.id.btnEarly)
    WNImageButton mEarlyButton; // 早退ボタン

    @InjectView(R.id.selectDate)
    EditText mSelectDate; // 日付
    @InjectView(R.id.selectReason)
    EditText mSelectReason; // 理由
    @InjectView(R.id.selectGrade)
    EditText mSelectGrade; // 学年
    @InjectView(R.id.friendlyDateLabel)
    TextView mFriendlyDateLabel; // 「今日」「明日」等の表記
    @InjectView(R.id.attendMessage)
    EditText mAttendMessage; // 詳細内容

    @InjectView(R.id.layoutReason)
    ViewGroup mLayoutReason;
    @InjectView(R.id.layoutGrade)
    ViewGroup mLayoutGrade;

    @InjectView(R.id.historyContentViewGroup)
    ViewGroup mHistoryContentViewGroup;

    @InjectView(R.id.btnSendAttend)
    Button mBtnSendAttend; // 送信ボタン

    /**
     * Built once in setDatePicker and kept, so its selection persists between openings of the
     * dialog.
     */
    private WNDatePicker datepicker; // 日付選択 ダイアログ

    /**
     * Refreshed from the picker whenever the date text is updated. formValidation formats this
     * value, not the field text, as the posted date.
     */
    private Date mSelectedDate;
    /**
     * The class the form posts for, taken from the intent extra cls. Its id goes into the request,
     * and its option_properties decide whether the optional rows are shown.
     */
    private SchoolCls mCls;

    /**
     * The order matters here. setContent must install the layout before ButterKnife.inject, the
     * later steps use the bound views, and treatIntent sets mCls, which getLatestHistory reads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSchoolBar();
        setTitleLabel(getString(R.string.school_attend_title_label));
        setContent(R.layout.activity_school_attend_form);

        ButterKnife.inject(this);

        setSchoolBackButton();
        setDatePicker();
        enableEditTextVerticalScroll();
        treatIntent();

        getLatestHistory();
    }

    /**
     * EditTextの垂直方向スクロールが効くように
     */
    private void enableEditTextVerticalScroll() {
        // While a finger is down on the message box, the parent is told not to intercept touches,
        // so a surrounding scroll container does not take the vertical drags meant for the box's
        // own text. ACTION_UP gives interception back to the parent. Returning false keeps the
        // normal EditText touch handling in place.
        mAttendMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override

            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:

                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                }

                return false;
            }
        });
    }

    /**
     * A missing cls extra ends the activity, since the form has no class to post for.
     */
    private void treatIntent() {

        mCls = (SchoolCls) getIntent().getSerializableExtra("cls");
        if (mCls == null) {
            finish();
            return;
        }

        mClsNameLabel.setText(mCls.name);

        // Rows hidden with GONE take no space. formValidation checks the same flags, so a hidden
        // row is never reported as unfilled.
        mLayoutReason.setVisibility(hasReason() ? View.VISIBLE : View.GONE);
        mLayoutGrade.setVisibility(hasGrade() ? View.VISIBLE : View.GONE);
    }

    private void getLatestHistory() {
        // Fetch failures are ignored, which leaves the history area as the layout defines it.
        SchoolAttend.getHistory(mCls, new WNEventListener(this, new WNEventListenerInterface() {

            @Override
            public void onSuccess(Object object) {
                renderHistory((JSONObject) object);
            }


            @Override
            public void onError(String message, Object userData) {
                // 無視
            }
        }));
    }


    /**
     * Old entries are cleared first, so repeated renders don't stack. The response is expected to
     * hold an array at data.attends, and one SchoolAttendHistoryView is added per element in
     * order; an empty array adds a placeholder view instead. A JSONException, such as a missing
     * data key, is logged and stops rendering, and any entries added before the bad element
     * remain.
     */
    private void renderHistory(JSONObject response) {
        mHistoryContentViewGroup.removeAllViews();
        try {
            JSONArray attendsJsonArray = response.getJSONObject("data").getJSONArray("attends");
            if (attendsJsonArray.length() > 0) {
                for (int i = 0; i < attendsJsonArray.length(); i++) {
                    JSONObject json = attendsJsonArray.getJSONObject(i);
                    SchoolAttend attend = new SchoolAttend(json);
                    SchoolAttendHistoryView historyView = new SchoolAttendHistoryView(this, attend);
                    mHistoryContentViewGroup.addView(historyView);
                }
            } else {
                mHistoryContentViewGroup.addView(getLayoutInflater().inflate(R.layout.view_school_attend_no_history, null));
            }
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
    }

    private Boolean hasReason() {
        return hasOptionProperties("attends_use_reason");
    }

    private Boolean hasGrade() {
        return hasOptionProperties("attends_use_grade");
    }

    /**
     * Only the exact string "1" turns an option on. Any other value, including null, leaves it
     * off.
     */
    private Boolean hasOptionProperties(String str) {
        return "1".equals(mCls.option_properties.get(str));
    }

    /**
     * 日付選択ダイアログ設定
     */
    private void setDatePicker() {

        // The minimum and maximum dates are fixed once, from the clock at creation time.
        datepicker = new WNDatePicker(this);
        datepicker.initDateAsCurrentDate();
        datepicker.setMinDate(new Date().getTime());
        // Twenty days in milliseconds: 20 × 24 × 60 × 60 × 1000 = 1,728,000,000.
        long daysafter20 = 20L * 24 * 60 * 60 * 1000;
        datepicker.setMaxDate(new Date().getTime() + daysafter20);

        // Fills the date field right away, so the form starts out showing the picker's initial
        // date.
        setDateStringToEditText();
    }

    /**
     * Stores the picked date and fills the field. It then compares the formatted pick with today,
     * tomorrow and the day after, each formatted the same way, to choose the friendly label. For
     * example, picking the day after tomorrow sets that label, while picking five days ahead
     * clears it.
     */
    private void setDateStringToEditText() {
        mSelectedDate = datepicker.getSelectedDate();
        mSelectDate.setText(datepicker.getSelectedDateJString());

        String japanizedDate = Moment.getJapanizedDate(datepicker.getSelectedDate());

        if (japanizedDate.equals(Moment.getJapanizedDate(new Date()))) {
            mFriendlyDateLabel.setText(getString(R.string.today_label));
        } else if (japanizedDate.equals(Moment.getJapanizedDate(Moment.tomorrow()))) {
            mFriendlyDateLabel.setText(getString(R.string.tomorrow_label));
        } else if (japanizedDate.equals(Moment.getJapanizedDate(Moment.dayAfterTomorrow()))) {
            mFriendlyDateLabel.setText(getString(R.string.day_after_tomorrow_label));
        } else {
            mFriendlyDateLabel.setText("");
        }
    }

    /**
     * Each kind button selects itself, deselects the other two and swaps every image to its on or
     * off drawable. After any click exactly one kind is selected, and formValidation reads that
     * selected state.
     */
    @OnClick(R.id.btnAbsence)
    void onClickAbsenceButton() {
        mAbsenceButton.setSelected(true);
        mAbsenceButton.setImageResource(R.drawable.btn_school_absence_on);
        mLateButton.setSelected(false);
        mLateButton.setImageResource(R.drawable.btn_school_late_off);
        mEarlyButton.setSelected(false);
        mEarlyButton.setImageResource(R.drawable.btn_school_early_off);
    }

    @OnClick(R.id.btnLate)
    void onClickLateButton() {
        mAbsenceButton.setSelected(false);
        mAbsenceButton.setImageResource(R.drawable.btn_school_absence_off);
        mLateButton.setSelected(true);
        mLateButton.setImageResource(R.drawable.btn_school_late_on);
        mEarlyButton.setSelected(false);
        mEarlyButton.setImageResource(R.drawable.btn_school_early_off);
    }

    @OnClick(R.id.btnEarly)
    void onClickEarlyButton() {
        mAbsenceButton.setSelected(false);
        mAbsenceButton.setImageResource(R.drawable.btn_school_absence_off);
        mLateButton.setSelected(false);
        mLateButton.setImageResource(R.drawable.btn_school_late_off);
        mEarlyButton.setSelected(true);
        mEarlyButton.setImageResource(R.drawable.btn_school_early_on);
    }

    @OnClick(R.id.selectDate)
    void onClickSelectDate() {
        showDatePicker();
    }

    @OnClick(R.id.btnSelectDate)
    void onClickBtnSelectDate() {
        showDatePicker();
    }

    private void showDatePicker() {
        // Only a successful pick refreshes the field and mSelectedDate.
        datepicker.show("", new WNEventListener(this, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object object) {
                setDateStringToEditText();
            }

            @Override
            public void onError(String message, Object userData) {

            }

        }));
    }

    @OnClick(R.id.selectReason)
    void onClickSelectReason() {
        showReasonPicker();
    }

    @OnClick(R.id.btnReasonPulldownButton)
    void onClickBtnReasonPulldownButton() {
        showReasonPicker();
    }

    @OnClick(R.id.selectGrade)
    void onClickSelectGrade() {
        showGradePicker();
    }

    @OnClick(R.id.btnGradePulldownButton)
    void onClickBtnGradePulldownButton() {
        showGradePicker();
    }

    private void showReasonPicker() {
        // The picked item's text goes straight into the reason field, and that text is what gets
        // posted.
        final String[] list = {"体調不良", "私用", "その他"};
        new AlertDialog.Builder(this).setTitle("選択してください").setItems(list, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSelectReason.setText(list[which]);
            }
        }).show();
    }

    private void showGradePicker() {
        // Items that begin with two full-width spaces continue the school stage listed above them.
        final String[] list = {"年少", "年中", "年長", "小学一年生", "　　二年生", "　　三年生", "　　四年生", "　　五年生",
                "　　六年生", "中学一年生", "　　二年生", "　　三年生", "高校一年生", "　　二年生", "　　三年生"};
        new AlertDialog.Builder(this).setTitle("選択してください").setItems(list, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String item = list[which];

                String gradeForWhich = "";
                // Index ranges map to school stages: 3–8, 9–11 and 12–14. For which = 10, the
                // item's two full-width spaces are replaced with 中学, which gives 中学二年生. Items that
                // contain no such spaces come out unchanged.
                if (3 <= which && which <= 8) {
                    gradeForWhich = "小学";
                } else if (9 <= which && which <= 11) {
                    gradeForWhich = "中学";
                } else if (12 <= which && which <= 14) {
                    gradeForWhich = "高校";
                }
                item = item.replace("　　", gradeForWhich);

                mSelectGrade.setText(item);
            }
        }).show();
    }

    @OnClick(R.id.btnSendAttend)
    void onClickBtnSendAttend() {
        // Disabled at once so a second tap can't post twice. Each path below enables it again.
        mBtnSendAttend.setEnabled(false);
        ValidationResult result = formValidation();
        if (result.errors.size() > 0) {
            WNAlertDialog.show(this, "入力エラー", StringUtils.join(result.errors, "\n"));
            mBtnSendAttend.setEnabled(true);
            return;
        }

        // Built before posting, with the attend's kind inserted into the string resource.
        final String successMessage = getString(R.string.school_attend_send_success_message, result.attend.kind);

        final WNModalLoader loader = new WNModalLoader(this);
        loader.show();
        final Context context = this;
        result.attend.post(new WNEventListener(this, new WNEventListenerInterface() {

            @Override
            public void onSuccess(Object object) {
                loader.hide();
                mBtnSendAttend.setEnabled(true);
                Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show();
                // Reports RESULT_OK to the launching activity before closing.
                setResult(RESULT_OK, new Intent(context, this.getClass()));
                finish();
            }


            @Override
            public void onError(String message, Object userData) {
                loader.hide();
                mBtnSendAttend.setEnabled(true);
                WNAlertDialog.show(
                        context,
                        getString(R.string.school_attend_send_error_title),
                        getString(R.string.school_attend_send_error_message));
            }
        }));
    }

    /**
     * The kind comes from the selected kind button, checked in absence, late, early order, so a
     * later one would win. Reason and grade count as missing only when their row is shown and the
     * field still holds the no-selection string. The SchoolAttend is built even when there are
     * errors, and the caller posts it only when the error list is empty.
     */
    private ValidationResult formValidation() {
        ValidationResult result = new ValidationResult();
        String kind = "";
        if (mAbsenceButton.isSelected()) {
            kind = "欠席";
        }
        if (mLateButton.isSelected()) {
            kind = "遅刻";
        }
        if (mEarlyButton.isSelected()) {
            kind = "早退";
        }

        String reason = mSelectReason.getText().toString();
        String grade = mSelectGrade.getText().toString();
        String message = mAttendMessage.getText().toString();

        if (kind.equals("")) {
            result.errors.add(getString(R.string.school_attend_kind_error));
        }

        if (hasReason() && reason.equals(getString(R.string.school_attend_no_selection))) {
            result.errors.add(getString(R.string.school_attend_reason_error));
        }

        if (hasGrade() && grade.equals(getString(R.string.school_attend_no_selection))) {
            result.errors.add(getString(R.string.school_attend_grade_error));
        }


        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cls_id", mCls.id);
        params.put("kind", kind);
        params.put("reason", reason);
        params.put("grade", grade);
        params.put("message", message);
        // The date is taken from mSelectedDate, not from the field text.
        params.put("date", Moment.stringFromDate(mSelectedDate));

        result.attend = new SchoolAttend(new JSONObject(params));

        return result;
    }

    /**
     * Holds the collected error messages, which stay empty when the input is valid, together with
     * the built attend.
     */
    class ValidationResult {
        ArrayList<String> errors = new ArrayList<String>();
        SchoolAttend attend;
    }

}
