/*
 * Lets the user share a school feed item to the home timeline with an optional message. The intent
 * built by createIntent supplies the feed id, title, content and thumbnail for a preview, and the
 * post button sends the feed id and message to school/homeShare. When the user belongs to more
 * than one family, a spinner picks the target family, and its position is remembered in Status.
 * After a successful post to the current family, the created post is saved and broadcast locally.
 * Every success finishes with RESULT_OK.
 */
package jp.sydatro.android.activity.school;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.adapter.FamilySpinnerAdapter;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.Family;
import jp.sydatro.android.model.Status;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.model.post.TweetFactory;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.WNSharedPreferences;
import jp.sydatro.android.util.WNTracker;
import jp.sydatro.android.util.tutorial.Tutorial;
import jp.sydatro.android.util.tutorial.TutorialClickListener;
import jp.sydatro.android.util.tutorial.TutorialHandler;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolHomeShareActivity extends WithBarActivity {

    private static final String TAG = SchoolHomeShareActivity.class.getSimpleName();
    /**
     * Status key holding the last posted spinner position, stored as a decimal string.
     */
    private static final String KEY_LAST_FAMILY = "lastHomeShareFamily";

    /** シェアするフィードのID */
    int mFeedId;

    @InjectView(R.id.image)
    ImageView mImageView;

    @InjectView(R.id.txtTitle)
    TextView mTextTitle;

    @InjectView(R.id.txtContent)
    TextView mTextContent;

    @InjectView(R.id.editMessage)
    EditText mEditMessage;

    /**
     * Stays null with one family or none; onClick and isSharedToOtherFamily read null as no family
     * choice.
     */
    private Spinner mFamilySpinner;

    private FamilySpinnerAdapter mSpinnerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSchoolBar();
        setTitleLabel("ホームにシェア");

        // The content must be set before setFamilySpinner looks up its views by id and before
        // ButterKnife.inject binds the four annotated views.
        setContent(R.layout.activity_school_home_share);
        setFamilySpinner();
        ButterKnife.inject(this);

        setNaviButtons();
        setOnClickListener();
        // Runs after inject because it writes to the injected image and text views.
        setTargetFeed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, but showTutorial then stores a per-user flag, so later resumes
        // skip it.
        showTutorial();
    }

    private void showTutorial() {
        // Shows only while this user's flag is still 0 and several families exist. The key appends
        // the user id, so each account gets its own flag.
        if (hasNeverSeenTutorialHomeShare() && Family.hasMultiFamily()) {
            TutorialHandler.start(Tutorial.Id.SchoolMultiFamilyPost);
            TutorialHandler.show(this, this.getClass().getSimpleName(), onClickTutorialListener());
            WNSharedPreferences.INSTANCE.putInt(this, "shown_tutorial_home_share" + User.me().getUserId(), 1);
        }
    }

    private boolean hasNeverSeenTutorialHomeShare() {
        return WNSharedPreferences.INSTANCE.getInt(this, "shown_tutorial_home_share" + User.me().getUserId(), 0) == 0;
    }

    /**
     * The extra keys written here are the ones setTargetFeed reads back.
     */
    public static Intent createIntent(Context context, Integer feedId, String title, String content, String thumbnailUrl){
        Intent intent = new Intent(context, SchoolHomeShareActivity.class);
        intent.putExtra("feed_id", feedId);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("thumbnailUrl", thumbnailUrl);
        return intent;
    }

    /**
     * 所属する[家族]が2以上の時だけ表示
     */
    private void setFamilySpinner() {
        List<Family> allFamilies = Family.loadAll();
        // With one family or none, the spinner row keeps the layout's visibility and
        // mFamilySpinner stays null.
        if (allFamilies.size() > 1) {
            mFamilySpinner = (Spinner)findViewById(R.id.family_spinner);
            mSpinnerAdapter = new FamilySpinnerAdapter(this, allFamilies);
            mFamilySpinner.setAdapter(mSpinnerAdapter);
            mFamilySpinner.setOnItemSelectedListener(getSpinnerClickListener());
            // Must follow the adapter assignment, since getLastSharedFamily bounds the restored
            // position by mSpinnerAdapter's count.
            mFamilySpinner.setSelection(getLastSharedFamily());
            findViewById(R.id.family_spinner_set).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Falls back to 0 when the stored value is empty, not all digits ("-1" and "1a" both give 0)
     * or past the end. For example, with 3 families a stored "2" gives 2 and a stored "3" gives 0.
     */
    private int getLastSharedFamily() {
        String lastSentFamily = Status.getVal(KEY_LAST_FAMILY);
        if (!StringUtils.isEmpty(lastSentFamily) && NumberUtils.isDigits(lastSentFamily)) {
            int position = Integer.valueOf(lastSentFamily);
            return position >= mSpinnerAdapter.getCount() ? 0 : position;
        } else {
            return 0;
        }
    }

    private AdapterView.OnItemSelectedListener getSpinnerClickListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Informs the adapter of the chosen row; posting reads the selection from the
                // spinner itself.
                mSpinnerAdapter.setSelectedItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        };
    }

    private void setTargetFeed() {
        Intent intent = getIntent();
        // 0 when the extra is missing; the value goes into the request unchanged.
        mFeedId = intent.getIntExtra("feed_id", 0);

        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String thumbnailUrl = intent.getStringExtra("thumbnailUrl");

        // A null or empty URL sets the image view to GONE, so it takes no space in the layout.
        if(null != thumbnailUrl && !thumbnailUrl.isEmpty()){
            mImageView.setVisibility(View.VISIBLE);
            // Loads without the fade-in and decodes as RGB_565, which uses two bytes per pixel and
            // no alpha.
            PicassoBuilder
                    .with(this)
                    .load(thumbnailUrl)
                    .noFade()
                    .config(Bitmap.Config.RGB_565)
                    .into(mImageView)
            ;
        }else{
            mImageView.setVisibility(View.GONE);
        }

        // Title and content pass through WNCommonUtil.substr with limits 20 and 40 for display
        // only. The request never carries this text.
        mTextTitle.setText(WNCommonUtil.substr(title, 20));
        mTextContent.setText(WNCommonUtil.substr(content, 40));
    }

    private void setNaviButtons(){
        // Both buttons are inflated without a parent. Cancel goes in the first array, post in the
        // second, and the third group is null.
        WNImageButton cancel = (WNImageButton)getLayoutInflater().inflate(R.layout.parts_button_school_navi_cancel,null);
        WNImageButton post = (WNImageButton)getLayoutInflater().inflate(R.layout.parts_button_school_navi_post,null);
        setNaviButtons(
                new WNImageButton[]{cancel},
                new WNImageButton[]{post},
                null);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; then the two navigation ids are handled here.
        super.onClick(v);

        if(v.getId() == R.id.naviCancelButton){

            finish();

        }else if(v.getId() == R.id.naviPostButton){

            String message = mEditMessage.getText().toString();

            Map<String, String> request = new HashMap<String, String>();
            // feed_id and message are always sent, and the message may be empty; family_id is
            // added only when the spinner exists.
            request.put("feed_id", String.valueOf(mFeedId));
            request.put("message", message);
            if (mFamilySpinner != null) {
                request.put("family_id", ((Family) mFamilySpinner.getSelectedItem()).getFamilyId());
                // Saved before the request goes out, so the position is remembered even if the
                // post fails.
                Status.setVal(KEY_LAST_FAMILY, String.valueOf(mFamilySpinner.getSelectedItemPosition()));
            }

            // Every branch of the listener below hides this loader.
            final WNModalLoader loader = new WNModalLoader(this);
            loader.show();

            SydatroNetworkRequest net = SydatroNetworkRequest.getInstance();
            net.post(this,"school/homeShare",request,
                    new WNEventListener(this,new WNEventListenerInterface() {

                        @Override
                        public void onSuccess(Object result) {
                            loader.hide();

                            try {
                                // A post to the current family is parsed from the response and
                                // added to the living feed. A post to another family only records
                                // a different tracker event.
                                if (!isSharedToOtherFamily()) {
                                    JSONObject jsData = (JSONObject) result;
                                    // リビングに追加
                                    addPostToLiving(jsData);
                                    WNTracker.sendTapEvent("SchoolHomeShare");
                                } else {
                                    WNTracker.sendTapEvent("SchoolHomeShareToOtherFamily");
                                }
                            } catch (JSONException e) {
                                // A malformed response is only logged; the activity still returns
                                // RESULT_OK below.
                                ExceptionReport.log(e);
                            }

                            // The result intent names SchoolFeedsActivity but carries no extras.
                            Intent intent = new Intent(SchoolHomeShareActivity.this, SchoolFeedsActivity.class);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onError(String errorMessage, Object errorResult) {
                            // A non-JSON error result is reported as a network problem.
                            if (!(errorResult instanceof JSONObject)) {
                                WNAlertDialog.show(
                                        SchoolHomeShareActivity.this,
                                        getString(R.string.dialog_title_error),
                                        getString(R.string.alert_to_confirm_network));
                                loader.hide();
                                return;
                            }
                            JSONObject jsResult = (JSONObject) errorResult;

                            try {
                                // Only a status of "0" or "false" shows a dialog, using the
                                // server's error text when it is not empty. Any other status just
                                // hides the loader.
                                if (jsResult.has("status") && (jsResult.getString("status").equals("0") || jsResult.getString("status").equals("false"))) {
                                    if (jsResult.has("error") && !jsResult.getString("error").isEmpty()) {
                                        String jsonError = jsResult.getString("error");
                                        WNAlertDialog.show(SchoolHomeShareActivity.this, "エラー", jsonError);
                                    } else {
                                        WNAlertDialog.show(SchoolHomeShareActivity.this, "エラー", "送信内容のエラー");
                                    }
                                }
                            } catch (JSONException e) {
                                ExceptionReport.log(e);
                            }

                            loader.hide();
                        }
                    })
            );
        }
    }

    private TutorialClickListener onClickTutorialListener() {
        return (view, event) -> {
            // Any tap closes the tutorial, keyed by the same class simple name used when showing
            // it.
            TutorialHandler.finish(this, this.getClass().getSimpleName());
        };
    }

    private boolean isSharedToOtherFamily() {
        // False whenever there is no spinner. Otherwise it compares the selected family's id with
        // the current family's id as strings.
        return mFamilySpinner != null && !((Family) mFamilySpinner.getSelectedItem()).getFamilyId().equals(Family.getCurrentFamily().getFamilyId());
    }

    private void addPostToLiving(JSONObject jsData) throws JSONException {
        // Reads data.tweet; a missing key throws JSONException into the caller's catch. A null
        // from TweetFactory means nothing is saved or broadcast.
        Tweet tweet = TweetFactory.createByType(jsData.getJSONObject("data").getJSONObject("tweet"));
        if (tweet == null) {
            return;
        }
        tweet.save();
        // The post is saved first, then broadcast within the app under the ADD_POST_TO_LIVING
        // action with the tweet as its extra.
        Intent addTweetIntent = new Intent();
        addTweetIntent.putExtra("tweet", tweet);
        addTweetIntent.setAction("jp.sydatro.android.ADD_POST_TO_LIVING");
        LocalBroadcastManager.getInstance(this).sendBroadcast(addTweetIntent);
    }

    private void setOnClickListener(){
        // Called after setNaviButtons in onCreate, so the buttons inflated there can be found by
        // id.
        findViewById(R.id.naviCancelButton).setOnClickListener(this);
        findViewById(R.id.naviPostButton).setOnClickListener(this);
    }
}
