/*
 * Collects a child's first growth record (record date, height, weight, clothing size and shoe
 * size), posts it as a health tweet and hands the entered values back to the caller. onCreate
 * fills a ViewHolder with the views, loads the user named by the "userId" extra, restores the last
 * weight unit and sets the picker to today. The register button runs validation and then post.
 * post builds the tweet fields and a metas JSON, sends them, saves and broadcasts the returned
 * tweet, then calls setResult and finishes. The selected weight unit is shared state: the unit
 * buttons' selected flags decide how validation and createTweetMetas treat the weight, and Status
 * keeps the unit between visits.
 */
package jp.sydatro.android.activity.health;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.HealthDateValidator;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNFaceImageView;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.Status;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.UserData;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.model.post.TweetFactory;
import jp.sydatro.android.network.CountingMultipartEntity;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNDatePicker;
import jp.sydatro.android.util.WNModalLoader;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthChildInitialInputActivity extends WithBarActivity implements View.OnClickListener, View.OnFocusChangeListener {

  private static final String TAG = "HealthChildInitialInputActivity";

  /**
   * The child the record is for: its user_id and family_id go into the post and its user_id into
   * the result intent, while the metas' post_user_id comes from User.me() instead.
   */
  private User mCurrentUser;
  private ViewHolder mHolder;
  /**
   * Holds the chosen record date; the field shows getSelectedDateJString, but the metas send
   * getSelectedDateString.
   */
  protected WNDatePicker mDatepicker;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitleLabel("記録の入力");
    setContent(R.layout.view_health_child_initial_input);

    // レイアウトの設定
    setHolder();
    // Runs after setHolder because it writes the header and face image through mHolder;
    // setWeightUnit after it likewise needs the holder's buttons.
    getCurrentUserIdFromIntent();
    setWeightUnit();
    setNaviButtons();
    setListeners();
    // The picker must exist before setCurrentDateToPicker, which initialises it and copies its
    // date into the field.
    mDatepicker = new WNDatePicker(this);

    setCurrentDateToPicker();

  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  private void setHolder() {
    mHolder = new ViewHolder();
    mHolder.faceImage = (WNFaceImageView) findViewById(R.id.faceImageView);
    mHolder.headerText = (TextView) findViewById(R.id.headerText);
    mHolder.dataDateEditText = (EditText) findViewById(R.id.dataDateEditText);
    mHolder.heightEditText = (EditText) findViewById(R.id.heightEditText);
    mHolder.weightEditText = (EditText) findViewById(R.id.weightEditText);
    mHolder.weightUnit = (TextView) findViewById(R.id.inputUnit2);
    mHolder.clothEditText = (EditText) findViewById(R.id.clothEditText);
    mHolder.shoesEditText = (EditText) findViewById(R.id.shoesEditText);

    mHolder.gram = (WNImageButton) findViewById(R.id.gramButton);
    mHolder.kilogram = (WNImageButton) findViewById(R.id.kilogramButton);

  }

  private void getCurrentUserIdFromIntent() {
    mCurrentUser = User.load(getIntent().getStringExtra("userId"));

    mHolder.headerText.setText(mCurrentUser.name_screen + "の成長記録");
    mHolder.faceImage.setUser(mCurrentUser);

  }

  private void setCurrentDateToPicker() {
    mDatepicker.initDateAsCurrentDate();

    mHolder.dataDateEditText.setText(mDatepicker.getSelectedDateJString());

  }

  private void setNaviButtons() {
    setNaviButtons(null, null, null);
  }

  private void setListeners() {
    mHolder.dataDateEditText.setOnClickListener(this);
    findViewById(R.id.healthChildInitialInputRegistButton).setOnClickListener(this);
    mHolder.gram.setOnClickListener(this);
    mHolder.kilogram.setOnClickListener(this);
    mHolder.weightEditText.setOnFocusChangeListener(this);

    final View activityRootView = findViewById(R.id.inputProfileViewGroup);
    // Compares the root view's height with this view group's height on every layout pass, as a way
    // to tell whether the soft keyboard is open.
    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
        // A difference under 200 pixels hides the helper. Otherwise the helper is shown only while
        // the weight field has focus: a 1920-pixel root over a 1100-pixel group gives 820, so the
        // helper shows if weight is focused.
        if (heightDiff < 200) {
          findViewById(R.id.healthInputHelper).setVisibility(View.GONE);
        } else {
          // キーボード表示時の処理
          if (mHolder.weightEditText.hasFocus()) {
            findViewById(R.id.healthInputHelper).setVisibility(View.VISIBLE);
          }
        }
      }
    });
  }

  /**
   * 体重をグラムに設定
   */
  private void setUnitG() {
    // Keeps exactly one unit button selected; the gram flag is what validation and
    // createTweetMetas read, and the stored "g" is what setWeightUnit restores next time.
    mHolder.gram.setSelected(true);
    mHolder.kilogram.setSelected(false);
    mHolder.weightUnit.setText("g");
    Status.setVal("lastWeightUnit", "g");
  }

  /**
   * 体重をキログラムに設定
   */
  private void setUnitKG() {
    // Mirror of setUnitG; storing "kg" is the only value setWeightUnit treats as kilograms.
    mHolder.gram.setSelected(false);
    mHolder.kilogram.setSelected(true);
    mHolder.weightUnit.setText("kg");
    Status.setVal("lastWeightUnit", "kg");
  }

  @Override
  public void onClick(View v) {
    // The id checks are independent ifs, but each view id matches at most one of them.
    super.onClick(v);

    // 記録日
    if (v.getId() == R.id.dataDateEditText) {
      showDatePicker();
    }

    // 登録ボタン
    if (v.getId() == R.id.healthChildInitialInputRegistButton) {

      // Nothing is sent when validation fails. A JSONException from post is only logged, and the
      // screen stays open.
      if (validation()) {
        try {
          post();

        } catch (JSONException e) {

          ExceptionReport.log(e);
        }
      }
    }

    // 体重単位切替
    if (v.getId() == R.id.gramButton) {
      setUnitG();
    }

    if (v.getId() == R.id.kilogramButton) {
      setUnitKG();
    }

  }

  /**
   * 記録日ピッカーダイアログを表示
   */
  protected void showDatePicker() {
    // onSuccess copies the picked date into the field; onError does nothing, so the field keeps
    // its previous date.
    mDatepicker.show("記録日", new WNEventListener(this, new WNEventListenerInterface() {

      @Override
      public void onSuccess(Object result) {

        mHolder.dataDateEditText.setText(mDatepicker.getSelectedDateJString());
      }

      @Override
      public void onError(String errorType, Object errorObj) {}
    }));
  }

  /**
   * 記録を投稿
   *
   * @throws JSONException
   */
  private void post() throws JSONException {
    // The metas are built first and stored as a JSON string under "metas". The Tweet is then made
    // from these params, and createPostParams reads the fields back from it.
    JSONObject tweetParams = createTweetParams();

    // メタ情報をセット
    final JSONObject tweetMetas = createTweetMetas();
    tweetParams.put("metas", tweetMetas.toString());

    final Tweet tweet = TweetFactory.createByType(tweetParams);
    tweet.postParams = createPostParams(tweet);

    // ローダの表示
    final WNModalLoader loader = new WNModalLoader(this);
    loader.show("登録中...");

    final Activity activity = this;
    tweet.post(this, new WNEventListener(this, new WNEventListenerInterface() {

      @Override
      public void onSuccess(Object result) {

        try {

          JSONObject rsp = (JSONObject) result;
          // Expects the response to be shaped as data.tweet. If parsing fails, the error is logged
          // and the tweet is neither saved nor broadcast, but the loader, toast, result and finish
          // below still run.
          JSONObject tweetJson = rsp.getJSONObject("data").getJSONObject("tweet");
          Tweet tweet = TweetFactory.createByType(tweetJson);
          tweet.save();

          // ブロードキャストで最新投稿を流す
          final Intent localIntent = new Intent();
          localIntent.putExtra("tweet", tweet);
          localIntent.setAction("jp.sydatro.android.ADD_POST_TO_LIVING");
          LocalBroadcastManager.getInstance(activity).sendBroadcast(localIntent);
        } catch (JSONException e) {

          ExceptionReport.log(e);
        }

        loader.hide();
        Toast.makeText(activity, "健康データを登録しました。ホームにも投稿されました。", Toast.LENGTH_SHORT).show();

        // Sent through the superclass's own sendBroadcast helper, before the result is set and the
        // screen finishes.
        HealthChildInitialInputActivity.this.sendBroadcast("jp.sydatro.android.CHILD_INITIAL_INPUT_DONE");

        Intent intent = new Intent();
        intent.putExtra("userId", mCurrentUser.user_id);

        // 入力内容をintentにセット
        try {
          // The metas hold the raw typed strings, which getDouble converts, e.g. "95.5" to 95.5.
          // If one conversion fails, the extras already put stay and the rest are skipped. Weight
          // is passed in whichever unit was selected, with no unit extra.
          double height = tweetMetas.getDouble("height");
          double weight = tweetMetas.getDouble("weight");
          double cloth = tweetMetas.getDouble("cloth");
          double shoe= tweetMetas.getDouble("shoes");
          intent.putExtra("height", height);
          intent.putExtra("weight", weight);
          intent.putExtra("cloth", cloth);
          intent.putExtra("shoe", shoe);
        } catch (JSONException e) {}
        HealthChildInitialInputActivity.this.setResult(Activity.RESULT_OK, intent);
        finish();
      }

      @Override
      public void onError(String errorType, Object errorObj) {
        // On failure the loader is dismissed and a dialog shows the server message, or the default
        // text. The form stays filled so the user can retry.
        loader.hide();
        WNAlertDialog.show(activity, "投稿エラー", WNCommonUtil.getMessage(errorObj, "成長記録の投稿に失敗しました。時間を置いて再度お試しください。"));

      }
    }), new CountingMultipartEntity.ProgressListener() {

      @Override
      public void transferred(long num, long total) {
      }
    });
  }

  /**
   * Tweet型のプロパティを設定したJsonを取得
   */
  private JSONObject createTweetParams() {
    // post_date is the posting time, not the record date, which travels in the metas as data_date.
    // The type "4" and the text "HealthData" are fixed.
    JSONObject tweetJson = new JSONObject();
    try {
      tweetJson.put("user_id",
                    mCurrentUser.user_id);
      tweetJson.put("family_id",
                    mCurrentUser.family_id);
      tweetJson.put("tweet",
                    "HealthData");
      tweetJson.put("post_date",
                    Moment.getFormattedCurrentTimestamp());
      tweetJson.put("type",
                    "4");
    } catch (JSONException e) {

      // A put failure is only logged, so a partly filled object is returned.
      ExceptionReport.log(e);
    }
    return tweetJson;
  }

  /**
   * フォームに入力された登録したい身体情報をJSONObjectに格納
   */
  private JSONObject createTweetMetas() {

    // 入力内容を取得
    String heightStr = mHolder.heightEditText.getText().toString();
    String weightStr = mHolder.weightEditText.getText().toString();

    String clothStr = mHolder.clothEditText.getText().toString();
    String shoeStr = mHolder.shoesEditText.getText().toString();

    JSONObject metas = new JSONObject();

    try {
      // The posting user comes from User.me() and the record owner from mCurrentUser, so the two
      // can differ.
      metas.put("post_user_id",
                User.me().user_id);
      metas.put("course_id",
                UserData.COURSE_CHILD);
      metas.put("data_date",
                mDatepicker.getSelectedDateString());
      // Values are stored exactly as typed; validation runs before this, and no number conversion
      // happens here.
      metas.put("height",
                heightStr);
      metas.put("height_data_type_id",
                UserData.TYPE_HEIGHT);
      metas.put("weight",
                weightStr);
      // The unit is sent only as a data type id chosen from the gram button's selected flag; the
      // weight string itself carries no unit.
      metas.put("weight_data_type_id",
                mHolder.gram.isSelected() ? UserData.TYPE_WEIGHT_G : UserData.TYPE_WEIGHT_KG);
      metas.put("cloth",
                clothStr);
      metas.put("cloth_data_type_id",
                UserData.TYPE_CLOTH);
      metas.put("shoes",
                shoeStr);
      metas.put("shoes_data_type_id",
                UserData.TYPE_SHOES);
    } catch (JSONException e) {

      ExceptionReport.log(e);
    }

    return metas;
  }

  /**
   * Tweetに設定された値をHashMapに取り出す
   */
  private Map<String, String> createPostParams(Tweet tweet) {
    // metas_json is expected to hold the string put under "metas" in post, so the server receives
    // it as one text field.
    final Map<String, String> params = new HashMap<String, String>();
    params.put("user_id",
               tweet.user_id);
    params.put("family_id",
               tweet.family_id);
    params.put("tweet",
               tweet.tweet);
    params.put("post_date",
               tweet.post_date);
    params.put("type",
               tweet.type);
    params.put("metas",
               tweet.metas_json);
    return params;
  }

  /**
   * バリデーション
   */
  private boolean validation() {
    // Collects every problem instead of stopping at the first, then shows them all in one dialog,
    // one per line.
    final List<String> errors = new ArrayList<String>();

    String dataDate = mHolder.dataDateEditText.getText().toString();
    String height = mHolder.heightEditText.getText().toString();
    String weight = mHolder.weightEditText.getText().toString();
    String cloth = mHolder.clothEditText.getText().toString();
    String shoe = mHolder.shoesEditText.getText().toString();

    // The field is filled from the picker in onCreate, so it is normally empty only if that step
    // did not set it.
    if (dataDate.equals("")) {
      errors.add("記録日を選択してください");
    }

    // The gram flag lets the weight be checked in the selected unit; the other flags are passed as
    // shown.
    errors.addAll(HealthDateValidator.validateBodyRecord(height, weight, mHolder.gram.isSelected(), false, false));
    errors.addAll(HealthDateValidator.validateClothingRecord(cloth, shoe, false));

    if (!errors.isEmpty()) {
      WNAlertDialog.show(this, "入力エラー", StringUtils.join(errors, "\n"));
      return false;
    }

    return true;

  }

  /**
   * 画面表示時の体重のデフォルト設定 前回保存・更新で選択した値で初期化する
   */
  private void setWeightUnit() {
    // Falls back to grams when nothing is stored or the stored value is anything other than "kg".
    Status status = Status.load("lastWeightUnit");
    if (status != null && "kg".equals(status.val)) {
      setUnitKG();
    } else {
      setUnitG();
    }
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Registered only on the weight field; it shows the helper while that field is focused and
    // hides it on blur.
    if (v.getId() == R.id.weightEditText) {
      if (hasFocus) {
        findViewById(R.id.healthInputHelper).setVisibility(View.VISIBLE);
      } else {
        findViewById(R.id.healthInputHelper).setVisibility(View.GONE);
      }
    }
  }

  /**
   * holder
   * ------------------------------------------------------------------------------.
   */
  private class ViewHolder {
    WNFaceImageView faceImage;
    TextView headerText;
    EditText dataDateEditText;
    EditText heightEditText;
    EditText weightEditText;
    TextView weightUnit;
    EditText clothEditText;
    EditText shoesEditText;

    WNImageButton gram;
    WNImageButton kilogram;

  };

  /**
   * Event
   * ------------------------------------------------------------------------.
   */

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returns false for the back key without calling super, so the superclass's back handling is
    // never reached from this key press.
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:
      // ignore back key
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }
}
