/*
 * A form that edits a child's clothing and shoe sizes. setDatas fills the two inputs from a Bundle
 * and formValidation checks them. post merges the base tweet parameters with the JSON built by
 * createTweetMetas, turns the result into a Tweet and sends it through postAsUserData. delete asks
 * for confirmation and deletes the size records on the server. Only after that succeeds does
 * finishActivityOnDeleteSuccess remove the same records locally and close with RESULT_OK.
 */
package jp.sydatro.android.activity.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.HealthDateValidator;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.UserData;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.model.post.TweetFactory;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNConfirmDialog;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 身体測定フォーム
 *
 */
public class HealthDataFormChildSizesActivity extends HealthDataFormAbstract {

    @SuppressWarnings("unused")
    private static final String TAG = HealthDataFormChildSizesActivity.class.getSimpleName();

    /**
     * Its fields stay null until initHolder runs, and setDatas, formValidation and
     * createTweetMetas all dereference them.
     */
    private ViewHolder holder = new ViewHolder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContent(R.layout.activity_health_data_child_sizes_form);

        init();
    }

    @Override
    protected void setDatas(Bundle data) {
        super.setDatas(data);
        // Each value is cast to UserData. A missing key leaves its field as it was.
        if (data.get(UserData.TYPE_CLOTH) != null) holder.cloth.setText(((UserData) data.get(UserData.TYPE_CLOTH)).value);
        if (data.get(UserData.TYPE_SHOES) != null) holder.shoes.setText(((UserData) data.get(UserData.TYPE_SHOES)).value);
    }

    @Override
    protected void initHolder() {
        holder.cloth = (EditText) findViewById(R.id.inputClothSize);
        holder.shoes = (EditText) findViewById(R.id.inputShoesSize);
    }

    @Override
    protected void post() throws JSONException  {
        JSONObject json = createTweetParams();
        // createTweetMetas returns a string, so "metas" is stored as serialized JSON text rather
        // than as a nested object.
        json.put("metas", createTweetMetas());
        Tweet t = TweetFactory.createByType(json);
        // postParams is derived from the Tweet itself, so it can only be set once the factory has
        // built it.
        t.postParams = createPostParams(t);
        postAsUserData(t);
    }

    @Override
    protected boolean formValidation() {
        // Both raw input strings go to the validator without trimming. Any returned messages are
        // joined with newlines into one alert, so two errors appear on two lines, and returning
        // false stops submission.
        List<String> errors = HealthDateValidator.validateClothingRecord(holder.cloth.getText().toString(), holder.shoes.getText().toString(), false);
        if (!errors.isEmpty()) {
            WNAlertDialog.show(this, "入力エラー", StringUtils.join(errors, "\n"));
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected String createTweetMetas() {
        String cloth = holder.cloth.getText().toString();
        String shoes = holder.shoes.getText().toString();
        JSONObject metas = new JSONObject();
        try {
            metas.put("post_user_id", User.me().user_id);
            metas.put("course_id", "");
            metas.put("data_date", getDataDateString());
            metas.put("cloth", cloth);
            // Each size value is sent next to its UserData type id.
            metas.put("cloth_data_type_id", UserData.TYPE_CLOTH);
            metas.put("shoes", shoes);
            metas.put("shoes_data_type_id", UserData.TYPE_SHOES);
        } catch (JSONException e) {
            // On failure the error is only logged, and the keys already added are still returned.
            ExceptionReport.log(e);
        }

        return metas.toString();
    }

    @Override
    protected void delete() throws JSONException {
        // The context is captured because `this` inside the anonymous listeners refers to the
        // listener rather than the activity.
        Context context = this;
        WNConfirmDialog.show(this, "", "この記録を削除してよろしいですか。", new WNEventListener(this, new WNEventListenerInterface() {

            @Override
            public void onSuccess(Object result) {
                // The ids are those loadSizeIdsAll returns for the current user, and they are read
                // only after the confirmation succeeds.
                List<String> dataIds = UserData.loadSizeIdsAll(user.user_id);
                // If the server deletion fails, an alert is shown, the activity stays open and no
                // local record is touched.
                UserData.deleteByDataIds(context, user.user_id, dataIds, new WNEventListener(context, new WNEventListenerInterface() {

                    @Override
                    public void onSuccess(Object result) {
                        finishActivityOnDeleteSuccess();
                    }

                    @Override
                    public void onError(String message, Object result) {
                        WNAlertDialog.show(context, "削除エラー", "削除に失敗しました。時間を置いて再度お試しください。");
                    }
                }));
            }

            @Override
            public void onError(String message, Object errorResult) {
            }
        }));
    }

    @Override
    protected void finishActivityOnDeleteSuccess() {
        // The ids are loaded again, and each matching local record is deleted one by one before
        // the toast and finish.
        List<String> dataIds = UserData.loadSizeIdsAll(user.user_id);
        for (String dataId: dataIds) {
            UserData data = UserData.loadById(UserData.class, dataId);
            data.delete();
        }
        Toast.makeText(this, "削除しました", Toast.LENGTH_SHORT).show();
        // RESULT_OK tells the calling screen that the records were deleted.
        setResult(RESULT_OK, new Intent(this, this.getClass()));
        finish();
    }

    static class ViewHolder {
        EditText cloth;
        EditText shoes;
    }
}
