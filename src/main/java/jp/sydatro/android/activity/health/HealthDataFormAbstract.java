/*
 * Base activity for a health-record form that either creates a new record or edits and deletes an
 * existing one, depending on the "mode" intent extra. init() reads the intent, wires the buttons,
 * lets the subclass bind its fields, then fills the form. Subclasses supply the field binding, the
 * validation and the metas JSON. Saving builds a Tweet from the common params plus the subclass
 * metas, posts it as a timeline tweet or as user data, saves the returned rows locally and
 * finishes with RESULT_OK; deletion sends the ids of every entry in datas and then removes those
 * entries locally.
 */
package jp.sydatro.android.activity.health;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNFaceImageView;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.UserData;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.model.post.TweetFactory;
import jp.sydatro.android.network.CountingMultipartEntity;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNConfirmDialog;
import jp.sydatro.android.util.WNDatePicker;
import jp.sydatro.android.util.WNModalLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class HealthDataFormAbstract extends WithBarActivity implements View.OnClickListener {

    private String TAG = HealthDataFormAbstract.class.getSimpleName();

    /**
     * Values of the "mode" extra; treatIntent compares only against MODE_EDIT, so a missing or any
     * other value opens the form in new mode.
     */
    public static final String MODE_NEW = "1";
    public static final String MODE_EDIT = "2";
    protected WNDatePicker datepicker;
    /**
     * Set once in treatIntent; it decides the title, which buttons show, whether datas is read
     * from the intent, and whether a new record may also go out as a tweet.
     */
    protected boolean isModeEdit = false;
    protected User user;
    /**
     * UserDataのBundle
     */
    protected Bundle datas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any subclass calls init(), because initAsNewPost, setDatas and the date
        // field all read or set its selected date.
        this.datepicker = new WNDatePicker(this);
    }

    /**
     * Subclasses must call this after setting their layout, since each step looks views up by id.
     * initHolder runs before initAsEdit because the subclass setDatas override writes into the
     * holder's fields, and setInitialParams needs the user read by treatIntent.
     */
    protected void init() {
        this.treatIntent();

        this.setNaviButtons();
        this.setListeners();
        this.initHolder();
        if (this.isModeEdit) {
            this.initAsEdit();
        } else {
            this.initAsNewPost();
        }
        this.setInitialParams();

        findViewById(R.id.faceImageView).requestFocus();
    }

    private void setInitialParams() {
        WNFaceImageView faceImageView = (WNFaceImageView) findViewById(R.id.faceImageView);
        // Precondition: the launching intent must carry a User under "user"; treatIntent sets no
        // default.
        faceImageView.setUser(this.user);

        TextView name = (TextView) findViewById(R.id.name);
        name.setText(this.user.name_screen);
    }

    private void initAsNewPost() {
        this.setTitleLabel("記録の入力");
        findViewById(R.id.healthNewPostButton).setVisibility(View.VISIBLE);
        findViewById(R.id.healthEditPostButton).setVisibility(View.GONE);
        findViewById(R.id.deleteButton).setVisibility(View.GONE);
        // New records start on today's date, which is then copied into the date field.
        this.datepicker.initDateAsCurrentDate();
        this.setDataDateToEditText();
    }

    private void initAsEdit() {
        this.setTitleLabel("記録の編集");
        findViewById(R.id.healthNewPostButton).setVisibility(View.GONE);
        findViewById(R.id.healthEditPostButton).setVisibility(View.VISIBLE);
        findViewById(R.id.deleteButton).setVisibility(View.VISIBLE);
        // In edit mode the date comes from the existing entries instead, and the subclass override
        // of setDatas also fills its inputs.
        this.setDatas(this.datas);
    }

    private void treatIntent() {
        Intent intent = getIntent();
        String mode = intent.getStringExtra("mode");
        this.user = (User) intent.getSerializableExtra("user");

        // The null check covers launches without a "mode" extra, which are treated as new.
        if (mode != null && mode.equals(MODE_EDIT)) {
            this.isModeEdit = true;
        }

        if (this.isModeEdit) {
            this.datas = intent.getBundleExtra("datas");
        }
    }

    abstract protected void initHolder();

    abstract protected boolean formValidation();

    abstract protected String createTweetMetas();

    /**
     * On confirm, the date field is rewritten with the newly selected date in its display form;
     * the error callback does nothing, so the field keeps its old text.
     */
    protected void showDatePicker() {
        this.datepicker.show("記録日", new WNEventListener(this, new WNEventListenerInterface() {
            public void onSuccess(Object data) {
                HealthDataFormAbstract.this.setDataDateToEditText(HealthDataFormAbstract.this.getDataDateJString());
            }

            public void onError(String error, Object data) {
            }

        }));

    }


    private void setDataDateToEditText() {
        this.setDataDateToEditText(this.getDataDateJString());
    }

    private void setDataDateToEditText(String data) {
        EditText inputDataDate = (EditText) findViewById(R.id.inputDataDate);
        inputDataDate.setText(data);
    }


    /**
     * Only the date is taken here, from the first entry the key set's iterator returns; a null or
     * empty bundle leaves the date picker as it was. The subclasses shown override this to fill
     * their own fields and call it first.
     */
    protected void setDatas(Bundle datas) {
        if (datas == null || datas.size() == 0) {
            return;
        }

        Iterator iter = datas.keySet().iterator();
        String key = (String) iter.next();
        UserData ud = (UserData) datas.get(key);
        String dataDate = ud.data_date;
        this.datepicker.initDate(dataDate);
        this.setDataDateToEditText();
    }

    private void setNaviButtons() {
        // Inflates the cancel button and passes it as the only element of the first array, with
        // null for the other two arguments.
        WNImageButton[] l = {(WNImageButton) this.getLayoutInflater().inflate(R.layout.parts_button_navi_cancel, null)};
        super.setNaviButtons(l, null, null);
    }


    private void setListeners() {
        findViewById(R.id.naviCancelButton).setOnClickListener(this);
        findViewById(R.id.healthNewPostButton).setOnClickListener(this);
        findViewById(R.id.healthEditPostButton).setOnClickListener(this);
        findViewById(R.id.inputDataDate).setOnClickListener(this);
        findViewById(R.id.deleteButton).setOnClickListener(this);
    }

    /**
     * The checks are independent ifs, so the view id is tested against every action. Both post
     * buttons take the same path; what differs is isModeEdit, not the button. Posting only
     * proceeds when the subclass formValidation() returns true, and that method shows its own
     * error dialog. A JSONException is logged and the form stays open.
     */
    public void onClick(View view) {
        super.onClick(view);

        if (view.getId() == R.id.inputDataDate) {
            this.showDatePicker();
        }

        if (view.getId() == R.id.naviCancelButton) {
            this.finish();
        }

        if ((view.getId() == R.id.healthNewPostButton || view.getId() == R.id.healthEditPostButton) && this.formValidation()) {
            try {
                this.post();
            } catch (JSONException e) {
                ExceptionReport.log(e);
            }
        }

        if (view.getId() == R.id.deleteButton) {
            try {
                this.delete();
            } catch (JSONException e) {
                ExceptionReport.log(e);
            }
        }

    }

    /**
     * The metas go in as a JSON string, not a nested object, under "metas" before TweetFactory
     * builds the tweet; postParams then holds the same fields as a flat string map on the tweet.
     */
    protected void post() throws JSONException {
        JSONObject jTweet = this.createTweetParams();

        String jMetas = this.createTweetMetas();
        jTweet.put("metas", jMetas);

        final Tweet tweet = TweetFactory.createByType(jTweet);
        tweet.postParams = this.createPostParams(tweet);
        // New records are also posted to the home timeline when the user has enabled it
        if (!this.isModeEdit && User.me().is_post_health_data != null && User.me().is_post_health_data.equals("1")) {
            this.postAsTweet(tweet);
        } else {
            this.postAsUserData(tweet);
        }
    }

    /**
     * A modal loader stays up until either callback fires. Errors show the message getMessage
     * extracts from data, falling back to the fixed text, and the progress listener ignores upload
     * progress.
     */
    protected void postAsTweet(final Tweet tweet) {
        final WithBarActivity context = this;
        final WNModalLoader loader = new WNModalLoader(this);
        loader.show("登録中...");

        tweet.post(this, new WNEventListener(this, new WNEventListenerInterface() {
            public void onSuccess(Object data) {
                loader.hide();

                Toast.makeText(
                        context,
                        "健康データを登録しました。ホームにも投稿されました。",
                        Toast.LENGTH_SHORT
                ).show();

                HealthDataFormAbstract.this.finishActivityOnPostSuccess((JSONObject) data);
            }

            public void onError(String error, Object data) {
                loader.hide();
                WNAlertDialog.show(context, "登録エラー", WNCommonUtil.getMessage(data, "登録に失敗しました。時間を置いて再度お試しください。"));
            }

        }), new CountingMultipartEntity.ProgressListener() {
            public void transferred(long completed, long total) {
            }
        });
    }

    protected void postAsUserData(final Tweet tweet) {
        final WithBarActivity context = this;
        final WNModalLoader loader = new WNModalLoader(this);
        loader.show("登録中...");

        tweet.postAsUserData(this, new WNEventListener(this, new WNEventListenerInterface() {
            public void onSuccess(Object data) {
                // deleteDataIds is split on commas, the separator createTweetParams uses when it
                // joins the old entries' ids. Each id is loaded and deleted locally before
                // finishActivityOnPostSuccess saves the returned rows.
                if (tweet.deleteDataIds != null) {
                    String[] delete_data_ids = TextUtils.split(tweet.deleteDataIds, ",");
                    for (String data_id : delete_data_ids) {
                        UserData.loadById(UserData.class, data_id).delete();
                    }
                }

                loader.hide();
                Toast.makeText(context, "健康データを登録しました。", Toast.LENGTH_SHORT).show();
                HealthDataFormAbstract.this.finishActivityOnPostSuccess((JSONObject) data);
            }

            public void onError(String error, Object data) {
                loader.hide();
                // Unlike postAsTweet, this dialog always shows the fixed message and ignores data.
                WNAlertDialog.show(context, "登録エラー", "登録に失敗しました。時間を置いて再度お試しください。");
            }
        }), new CountingMultipartEntity.ProgressListener() {
            public void transferred(long completed, long total) {

            }
        });
    }


    /**
     * Nothing is sent until the user confirms in the dialog; its error callback does nothing.
     */
    protected void delete() throws JSONException {
        final Context context = this;

        WNConfirmDialog.show(this, "", "この記録を削除してよろしいですか。", new WNEventListener(this, new WNEventListenerInterface() {
            public void onSuccess(Object data) {
                List<String> dataIds = new ArrayList<String>();

                // Collects the data_id of every entry in datas, so two entries give two ids in one
                // request. datas is only set in edit mode, the only mode in which the delete
                // button is visible.
                for (Iterator iter = HealthDataFormAbstract.this.datas.keySet().iterator(); iter.hasNext(); ) {
                    String key = (String) iter.next();
                    UserData ud = (UserData) HealthDataFormAbstract.this.datas.get(key);
                    dataIds.add(ud.data_id);
                }

                UserData.deleteByDataIds(context, HealthDataFormAbstract.this.user.user_id, dataIds, new WNEventListener(context, new WNEventListenerInterface() {
                    public void onSuccess(Object data) {
                        // Local copies are removed only after deleteByDataIds reports success; on
                        // failure they stay and the form stays open.
                        HealthDataFormAbstract.this.finishActivityOnDeleteSuccess();

                    }

                    public void onError(String error, Object data) {
                        WNAlertDialog.show(context, "削除エラー", "削除に失敗しました。時間を置いて再度お試しください。");
                    }
                }));
            }

            public void onError(String error, Object data) {
            }
        }));
    }

    /**
     * Deletes each local UserData in datas, then finishes with RESULT_OK; the result intent
     * carries no extras.
     */
    protected void finishActivityOnDeleteSuccess() {
        for (Iterator iter = this.datas.keySet().iterator(); iter.hasNext(); ) {
            String key = (String) iter.next();
            UserData ud = (UserData) this.datas.get(key);
            ud.delete();
        }

        Toast.makeText(this, "削除しました", Toast.LENGTH_SHORT).show();
        Intent res = new Intent(this, this.getClass());
        this.setResult(Activity.RESULT_OK, res);
        this.finish();
    }

    /**
     * Reads data.user_data and data.tweet from the response; a parse failure in either part is
     * only logged, and the activity still finishes with RESULT_OK. The tweet part checks
     * is_post_health_data only, not isModeEdit.
     */
    private void finishActivityOnPostSuccess(JSONObject data) {
        try {
            JSONArray userData = data.getJSONObject("data").getJSONArray("user_data");
            for (int i = 0; i < userData.length(); i++) {
                // Each returned row is saved locally; a bad element throws out of the loop, so the
                // rows after it are not saved.
                new UserData(userData.getJSONObject(i)).save();
            }
        } catch (JSONException e) {
            ExceptionReport.log(e);
        }
        if (User.me().is_post_health_data != null && User.me().is_post_health_data.equals("1")) {
            try {
                JSONObject jTweet = data.getJSONObject("data").getJSONObject("tweet");
                Tweet tweet = TweetFactory.createByType(jTweet);
                tweet.save();

                // The saved tweet goes out in-process with action ADD_POST_TO_LIVING to receivers
                // registered with LocalBroadcastManager for that action.
                Intent intent = new Intent();
                intent.putExtra("tweet", tweet);
                intent.setAction("jp.sydatro.android.ADD_POST_TO_LIVING");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } catch (JSONException e) {
                ExceptionReport.log(e);
            }
        }
        Intent res = new Intent(this, this.getClass());
        this.setResult(Activity.RESULT_OK, res);
        this.finish();
    }

    /**
     * Builds the fields common to every form, with type sent as a string. When datas is set,
     * deleteDataIds lists every old entry in the key set's iteration order; for example, ids "10"
     * and "11" become "10,11". A JSONException leaves the params partly filled rather than
     * aborting.
     */
    protected JSONObject createTweetParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", this.user.user_id);
            params.put("family_id", this.user.family_id);
            params.put("tweet", "HealthData");
            params.put("post_date", Moment.getFormattedCurrentTimestamp());
            params.put("type", String.valueOf(Tweet.TYPE_HEALTH));

            if (this.datas != null) {
                List<String> dataIds = new ArrayList<String>();
                for (Iterator iter = this.datas.keySet().iterator(); iter.hasNext(); ) {
                    String key = (String) iter.next();
                    UserData ud = (UserData) this.datas.get(key);
                    dataIds.add(ud.data_id);
                }

                params.put("deleteDataIds", TextUtils.join(",", dataIds));
            }

        } catch (JSONException e) {
            ExceptionReport.log(e);
        }

        return params;
    }

    /**
     * Copies the built tweet's fields into a string map; metas is taken from tweet.metas_json.
     */
    protected Map<String, String> createPostParams(Tweet tweet) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", tweet.user_id);
        params.put("family_id", tweet.family_id);
        params.put("tweet", tweet.tweet);
        params.put("post_date", tweet.post_date);
        params.put("type", tweet.type);
        params.put("metas", tweet.metas_json);
        return params;
    }


    /**
     * Date in the form shown in the date field; getDataDateString gives the form the subclasses
     * put into data_date.
     */
    protected String getDataDateJString() {
        return this.datepicker.getSelectedDateJString();
    }

    protected String getDataDateString() {
        return this.datepicker.getSelectedDateString();
    }
}
