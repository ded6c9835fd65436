/*
 * Form for four readings that its error messages label morning and night maximum and minimum, sent
 * under the press_* keys of the metas JSON. At least one must be filled, and each filled value
 * must match the numeric-and-period pattern and lie above 0 and at most 300. In edit mode setDatas
 * fills the fields from the bundle entries keyed by their type ids, after the base class restores
 * the date.
 */
package jp.sydatro.android.activity.health;

import android.os.Bundle;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.UserData;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthDataFormAdult2Activity extends HealthDataFormAbstract {

    private String TAG = HealthDataFormAdult2Activity.class.getSimpleName();
    private ViewHolder holder = new ViewHolder();

    /**
     * setContent must come before init(), whose steps look views up by id; init() already calls
     * initHolder, so the second call binds the same views again.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContent(R.layout.activity_health_data_adult2_form);
        this.init();
        this.initHolder();
    }

    /**
     * Runs from the base init() after initHolder, so the holder's fields are bound; a type key
     * absent from the bundle leaves that field empty.
     */
    protected void setDatas(Bundle datas) {
        super.setDatas(datas);
        if (datas.get(UserData.TYPE_PRESS_M_MAX) != null) {
            this.holder.pressMMax.setText(((UserData) datas.get(UserData.TYPE_PRESS_M_MAX)).value);
        }
        if (datas.get(UserData.TYPE_PRESS_M_MIN) != null) {
            this.holder.pressMMin.setText(((UserData) datas.get(UserData.TYPE_PRESS_M_MIN)).value);
        }
        if (datas.get(UserData.TYPE_PRESS_E_MAX) != null) {
            this.holder.pressEMax.setText(((UserData) datas.get(UserData.TYPE_PRESS_E_MAX)).value);
        }
        if (datas.get(UserData.TYPE_PRESS_E_MIN) != null) {
            this.holder.pressEMin.setText(((UserData) datas.get(UserData.TYPE_PRESS_E_MIN)).value);
        }
    }

    protected void initHolder() {
        this.holder.pressMMax = (EditText) this.findViewById(R.id.inputPressMMax);
        this.holder.pressMMin = (EditText) this.findViewById(R.id.inputPressMMin);
        this.holder.pressEMax = (EditText) this.findViewById(R.id.inputPressEMax);
        this.holder.pressEMin = (EditText) this.findViewById(R.id.inputPressEMin);
    }


    /**
     * Every problem is collected and shown together in one dialog, one per line, and false is
     * returned. An all-empty form gives a single message instead of one per field. Each field must
     * pass the regex before Double.valueOf parses it, and the range then rejects "0" and "301" but
     * accepts "120" and "300".
     */
    protected boolean formValidation() {
        List<String> errors = new ArrayList<String>();

        String pressMMax = this.holder.pressMMax.getText().toString();
        String pressMMin = this.holder.pressMMin.getText().toString();
        String pressEMax = this.holder.pressEMax.getText().toString();
        String pressEMin = this.holder.pressEMin.getText().toString();

        if (pressMMax.equals("") && pressMMin.equals("") && pressEMax.equals("") && pressEMin.equals("")) {
            errors.add("どれか一つは必ず入力してください");
        } else {
            if (!pressMMax.equals("")) {
                if (!WNCommonUtil.getNumericAndPeriodRegexPattern().matcher(pressMMax).matches()) {
                    errors.add("朝（最大）を正しく入力してください");
                } else {
                    double v = Double.valueOf(pressMMax);
                    if (v <= 0 || v > 300) {
                        errors.add("朝（最大）を正しく入力してください");
                    }
                }
            }

            if (!pressMMin.equals("")) {
                if (!WNCommonUtil.getNumericAndPeriodRegexPattern().matcher(pressMMin).matches()) {
                    errors.add("朝（最小）を正しく入力してください");
                } else {
                    double v = Double.valueOf(pressMMin);
                    if (v <= 0 || v > 300) {
                        errors.add("朝（最小）を正しく入力してください");
                    }
                }
            }

            if (!pressEMax.equals("")) {
                if (!WNCommonUtil.getNumericAndPeriodRegexPattern().matcher(pressEMax).matches()) {
                    errors.add("夜（最大）を正しく入力してください");
                } else {
                    double v = Double.valueOf(pressEMax);
                    if (v <= 0 || v > 300) {
                        errors.add("夜（最大）を正しく入力してください");
                    }
                }
            }

            if (!pressEMin.equals("")) {
                if (!WNCommonUtil.getNumericAndPeriodRegexPattern().matcher(pressEMin).matches()) {
                    errors.add("夜（最小）を正しく入力してください");
                } else {
                    double v = Double.valueOf(pressEMin);
                    if (v <= 0 || v > 300) {
                        errors.add("夜（最小）を正しく入力してください");
                    }
                }
            }
        }

        if (!errors.isEmpty()) {
            WNAlertDialog.show(this, "入力エラー", StringUtils.join(errors, "\n")
            );

            return false;
        }

        return true;
    }

    /**
     * Blank fields are sent as empty strings, and each value is paired with its data-type id.
     * post_user_id comes from User.me() rather than the form's user, and data_date uses
     * getDataDateString.
     */
    @Override
    protected String createTweetMetas() {
        String pressMMax = this.holder.pressMMax.getText().toString();
        String pressMMin = this.holder.pressMMin.getText().toString();
        String pressEMax = this.holder.pressEMax.getText().toString();
        String pressEMin = this.holder.pressEMin.getText().toString();

        JSONObject json = new JSONObject();
        try {
            json.put("post_user_id", User.me().user_id);
            json.put("course_id", UserData.COURSE_PRESS);
            json.put("data_date", this.getDataDateString());
            json.put("press_m_max", pressMMax);
            json.put("press_m_max_data_type_id", UserData.TYPE_PRESS_M_MAX);
            json.put("press_m_min", pressMMin);
            json.put("press_m_min_data_type_id", UserData.TYPE_PRESS_M_MIN);
            json.put("press_e_max", pressEMax);
            json.put("press_e_max_data_type_id", UserData.TYPE_PRESS_E_MAX);
            json.put("press_e_min", pressEMin);
            json.put("press_e_min_data_type_id", UserData.TYPE_PRESS_E_MIN);
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }

        return json.toString();
    }

    /**
     * Bound by initHolder; setDatas, formValidation and createTweetMetas all read these fields, so
     * initHolder must run before them.
     */
    static class ViewHolder {
        EditText pressMMax;
        EditText pressMMin;
        EditText pressEMax;
        EditText pressEMin;
    }
}
