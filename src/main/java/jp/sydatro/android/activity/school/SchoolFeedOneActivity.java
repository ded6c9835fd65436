/*
 * Shows a single school feed item, fetched by id from the school/getFeed endpoint, in a one-item
 * list. The feed id and an optional sharer user id arrive as intent extras. onCreate reads the id
 * in treatIntent before loadFeed builds the request, and the adapter must exist before the
 * response hands it the parsed feed. A modal loader covers the screen while a request runs, and a
 * successful ACTIVITY_RESULT_SCHOOL_REGISTER_MOVIE_PLUS result triggers a fresh load.
 */
package jp.sydatro.android.activity.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.adapter.SchoolFeedsAdapter;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.school.SchoolFeed;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNModalLoader;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolFeedOneActivity extends WithBarActivity {
    private static final String TAG = SchoolFeedOneActivity.class.getSimpleName();

    Integer mFeedId;

    @InjectView(R.id.feedList)
    ListView mListView;

    private SchoolFeedsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSchoolBar();
        setTitleLabel("wellnoteスクール");
        setContent(R.layout.activity_school_feed_one);
        ButterKnife.inject(this);
        setNaviButtons();
        setOnClickListener();

        treatIntent();
        setAdapter();
        loadFeed();
    }

    /**
     * Starting this screen through this intent sets the feed_id extra that treatIntent reads; the
     * other extras read here, from_home_share and sharer_user_id, have to be added separately.
     */
    public static Intent createIntent(Context context, Integer feedId) {
        Intent i = new Intent(context, SchoolFeedOneActivity.class);
        i.putExtra("feed_id", feedId);
        return i;
    }

    private void treatIntent() {
        // A missing extra yields 0, which is still sent to the server as feed_id "0".
        mFeedId = getIntent().getIntExtra("feed_id", 0);
    }

    private void setAdapter() {
        mAdapter = new SchoolFeedsAdapter(this, 0);
        mAdapter.setOneType();
        mListView.setAdapter(mAdapter);
    }

    private void loadFeed() {
        final WNModalLoader loader = new WNModalLoader(this);
        loader.show();

        final Context context = this;
        // The loader is hidden in both callbacks, so every outcome clears it; the final context
        // copy lets the anonymous listener show dialogs on this activity.
        SydatroNetworkRequest.getInstance().get(this, "school/getFeed", getFeedParams(), new WNEventListener(this, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject resp = (JSONObject)result;
                    JSONObject feedJson = resp.getJSONObject("data").getJSONObject("feed");
                    SchoolFeed feed = new SchoolFeed(feedJson);

                    // ホームのシェアから開いた場合は購入不可として扱う
                    if (getIntent().getBooleanExtra("from_home_share", false)) {
                        feed.is_buyable = false;
                    }
                    // The list is replaced with just this feed, so a reload after registration
                    // swaps in the fresh copy instead of adding a second row.
                    mAdapter.setList(new ArrayList<SchoolFeed>(Arrays.asList(feed)));
                } catch (JSONException e) {
                    // A malformed response is only reported; the loader is still hidden below and
                    // the list keeps its previous contents.
                    ExceptionReport.log(e);
                }
                loader.hide();
            }

            @Override
            public void onError(String errorType, Object apacheException) {
                // When the error payload is a JSONObject, a dialog appears only if its status is
                // "0" or "false", using the server's error text when that is present and
                // non-empty; any other payload type shows the generic message.
                if (apacheException instanceof JSONObject) {
                    JSONObject jobj = (JSONObject) apacheException;
                    try {
                        if (jobj.has("status")) {
                            if (jobj.getString("status").equals("0") || jobj.getString("status").equals("false")) {
                                String errorMessageFromServer = "";
                                if (jobj.has("error") && !jobj.getString("error").isEmpty()) {
                                    errorMessageFromServer = jobj.getString("error");
                                    WNAlertDialog.show(context, "エラー", errorMessageFromServer);
                                } else {
                                    WNAlertDialog.show(context, "エラー", "送信内容のエラー");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        ExceptionReport.log(e);
                    }
                } else {
                    WNAlertDialog.show(context, "エラー", "送信内容のエラー");
                }
                loader.hide();
            }
        }));
    }

    private Map<String, String> getFeedParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Integer.toString unboxes mFeedId, which treatIntent has set by this point.
        params.put("feed_id", Integer.toString(mFeedId));
        String share_user_id = getIntent().getStringExtra("sharer_user_id");
        // sharer_user_id is sent only when the extra is present and non-empty, so a null or empty
        // value leaves the parameter out.
        if (StringUtils.isNotEmpty(share_user_id)) {
            params.put("sharer_user_id", share_user_id);
        }
        return params;
    }

    private void setNaviButtons() {
        WNImageButton back = (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_school_navi_back, null);
        setNaviButtons(new WNImageButton[]{back}, null, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs first, then the back button closes this screen.
        if (v.getId() == R.id.naviBackButton) {
            finish();
        }
    }

    private void setOnClickListener() {
        findViewById(R.id.naviBackButton).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        // Only ACTIVITY_RESULT_SCHOOL_REGISTER_MOVIE_PLUS is handled; other results are ignored.
        if (requestCode == GlobalVars.ACTIVITY_RESULT_SCHOOL_REGISTER_MOVIE_PLUS) {
            if (resultCode == RESULT_OK) {
                WNAlertDialog.show(this, getString(R.string.school_dialog_registered_movie_plus_title),
                        getString(R.string.school_dialog_registered_movie_plus_message));
                // Reloading fetches the feed again so the single row reflects the registration
                // just completed.
                loadFeed();
            }

            return;
        }
    }

}
