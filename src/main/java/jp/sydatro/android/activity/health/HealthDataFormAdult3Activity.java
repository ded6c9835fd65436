/*
 * Form for one required bsi value, sent with course COURSE_BSI, while the base class handles the
 * date, posting and deletion. Validation requires the field, a match with the numeric-and-period
 * pattern, and a value above 0 and at most 400; for example, "95" passes while "0" and "401" fail.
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

public class HealthDataFormAdult3Activity extends HealthDataFormAbstract {

    private String TAG = HealthDataFormAdult3Activity.class.getSimpleName();
    private ViewHolder holder = new ViewHolder();

    /**
     * The layout must be set before init(), which already calls initHolder once.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContent(R.layout.activity_health_data_adult3_form);
        this.init();

        this.initHolder();
    }

    /**
     * Called during init after initHolder; it fills bsi only when the bundle has a TYPE_BSI entry.
     */
    protected void setDatas(Bundle datas) {
        super.setDatas(datas);
        if (datas.get(UserData.TYPE_BSI) != null) {
            this.holder.bsi.setText(((UserData) datas.get(UserData.TYPE_BSI)).value);
        }
    }

    protected void initHolder() {
        this.holder.bsi = (EditText) this.findViewById(R.id.inputBsi);
    }


    protected boolean formValidation() {
        List<String> errors = new ArrayList<String>();

        String bsi = this.holder.bsi.getText().toString();

        if (bsi.equals("")) {
            errors.add("血糖値を入力してください");
        } else if (!WNCommonUtil.getNumericAndPeriodRegexPattern().matcher(bsi).matches()) {
            errors.add("血糖値を正しく入力してください");
        } else {
            double v = Double.valueOf(bsi);
            if (v <= 0 || v > 400) {
                errors.add("血糖値を正しく入力してください");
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
     * post_user_id is User.me(), not the form's user; the bsi text is sent as entered, paired with
     * TYPE_BSI.
     */
    @Override
    protected String createTweetMetas() {
        String bsi = this.holder.bsi.getText().toString();

        JSONObject json = new JSONObject();
        try {
            json.put("post_user_id", User.me().user_id);
            json.put("course_id", UserData.COURSE_BSI);
            json.put("data_date", this.getDataDateString());
            json.put("bsi", bsi);
            json.put("bsi_data_type_id", UserData.TYPE_BSI);
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }

        return json.toString();
    }

    static class ViewHolder {
        EditText bsi;
    }
}
