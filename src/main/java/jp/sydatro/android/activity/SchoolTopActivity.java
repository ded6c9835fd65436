/*
 * Shows a school timeline that loads its first page on creation and then pages older posts by the
 * id of the last one loaded. Initial loads, scroll paging and like requests share the flags
 * isLoading, isNoMore and isLikeLoading, which onScroll checks before asking for more. When opened
 * with a tweetId, each reply is searched for that post and further pages are requested until it is
 * found or the server reports no more. A like toggles its button at once and undoes it on error.
 * On success it stores the returned post and broadcasts it to the home feed; opening also
 * broadcasts a zero school badge.
 */
package jp.sydatro.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.R;
import jp.sydatro.android.adapter.SchoolTweetsAdapter;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.SchoolTweet;
import jp.sydatro.android.model.Status;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.model.post.TweetFactory;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolTopActivity extends WithBarActivity implements View.OnClickListener,
        AbsListView.OnScrollListener{
    private static final String TAG = "SchoolTopActivity";

    private ListView mListView;
    private SchoolTweetsAdapter mAdapter;
    /**
     * Set from noMoreTweets in read-more replies, or when a reply is null; once true, scroll
     * paging and chained reads stop.
     */
    private boolean isNoMore = false;
    /**
     * Cursor for the next read-more request: the tweet_id of the last item in the latest page.
     * While null, readMore does nothing.
     */
    private String mLastSchoolTweetId;
    /**
     * True from the start of a request until its reply or error; onScroll starts no read while it
     * is set.
     */
    private boolean isLoading = false;
    private boolean isLikeLoading = false;
    /**
     * Highest lastIndexOfScreen that has already triggered a read, so the same scroll position
     * cannot start a second one.
     */
    private int mCurrentReachedScrollItemCount = 0;
    /**
     * Post to scroll to once loaded; null or empty means no target.
     */
    private String mScrollToTweetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleLabel("スクールノート");
        setContent(R.layout.activity_school_timeline);

        setNaviButtons();
        findViews();
        setAdapter();
        mListView.setOnScrollListener(this);
        // treatIntent must run before getTweetsFromNet, because the first reply uses
        // mScrollToTweetId to decide whether to keep reading.
        treatIntent();
        getTweetsFromNet();
        setOnClickListener();
        clearSchoolBadge();
    }

    private void treatIntent() {
        String tweetId = getIntent().getStringExtra("tweetId");
        if (tweetId == null || tweetId.equals("")) return;
        mScrollToTweetId = tweetId;
    }

    private void setNaviButtons() {
        WNImageButton ib1 = (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_navi_back, null);
        WNImageButton[] b1 = {ib1};
        super.setNaviButtons(b1, null, null);
    }

    private void findViews() {
        mListView = (ListView)findViewById(R.id.listTweets);
        // Header and footer rows shift list positions, which is why checkExistskAndScrollTo adds
        // the header count when selecting.
        mListView.addHeaderView(WNCommonUtil.generateBackgroundViewForAdsListView(this, 1));
        mListView.addFooterView(WNCommonUtil.generateBackgroundViewForAdsListView(this, 10));
    }

    private void getTweetsFromNet() {
        isLoading = true;
        // The first page is requested with no parameters.
        HashMap map = new HashMap<String, String>();

        SydatroNetworkRequest
                .getInstance()
                .get(this,"latestSchoolTweets", map, new WNEventListener(this, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object obj) {
                isLoading = false;

                try {
                    JSONArray jsonArr = ((JSONObject)obj).getJSONObject("data").getJSONArray("tweets");
                    // The last tweet's id becomes the read-more cursor and the first tweet's id is
                    // stored as latestSchoolTweetId, so the reply is expected to hold at least one
                    // tweet.
                    JSONObject lastTweet = (JSONObject) jsonArr.get(jsonArr.length() - 1);
                    mLastSchoolTweetId = lastTweet.getString("tweet_id");

                    mAdapter.addJsonListToOwn(jsonArr);

                    JSONObject tweet = (JSONObject) jsonArr.get(0);
                    String latestSchoolTweetId = tweet.getString("tweet_id");

                    Status.setVal("latestSchoolTweetId", latestSchoolTweetId);

                    // With no target the check returns true and nothing more is read; otherwise
                    // pages keep loading until the target shows up.
                    if (checkExistskAndScrollTo() || isNoMore){
                    } else { // まだ追加の読み込みが必要な場合
                        readMore();
                    }

                    // The impression event uses the school_id of the adapter's first item.
                    WNTracker.sendRawEvent("SchoolTL", "Impression", String.format("school%s", mAdapter.getItem(0).school_id));

                } catch (JSONException e) {
                    ExceptionReport.log(e);
                }
            }

            @Override
            public void onError(String body, Object amError) {
                isLoading = false;
            }
        }));

    }

    private void readMore() {
        if (this.mLastSchoolTweetId == null) {
            return;
        }

        this.isLoading = true;

        Map<String, String> map = new HashMap<>();
        map.put("lastSchoolTweetId", mLastSchoolTweetId);
        SydatroNetworkRequest
                .getInstance()
                .get(this,"schoolTweetsReadMore", map, new WNEventListener(this, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object obj) {
                isLoading = false;
                // A null reply is treated as the end of the timeline.
                if(obj == null) {
                    isNoMore = true;
                    return;
                }

                try {
                    JSONObject data = ((JSONObject)obj).getJSONObject("data");
                    JSONArray jsonArr = data.getJSONArray("tweets");

                    JSONObject lastTweet = (JSONObject) jsonArr.get(jsonArr.length() - 1);
                    mLastSchoolTweetId = lastTweet.getString("tweet_id");
                    mAdapter.addJsonListToOwn(jsonArr);
                    // noMoreTweets is read as a string and parsed, so only the text true, in any
                    // case, sets the flag.
                    isNoMore = Boolean.parseBoolean(data.getString("noMoreTweets"));

                    // Each reply can start the next request, so a search for a target walks page
                    // by page until it is found or no tweets remain.
                    if (checkExistskAndScrollTo() || isNoMore){
                    } else { // まだ追加の読み込みが必要な場合
                        readMore();
                    }

                } catch (JSONException e) {
                    ExceptionReport.log(e);
                }
            }

            @Override
            public void onError(String body, Object amError) {
                isLoading = false;
            }
        }));

    }

    private void setAdapter() {
        // Starts with an empty list; each reply appends to it through addJsonListToOwn.
        mAdapter = new SchoolTweetsAdapter(this, 0, 0, new ArrayList<>());
        mListView.setAdapter(mAdapter);
    }

    private void setOnClickListener() {
        findViewById(R.id.naviBackButton).setOnClickListener(this);
    }

    /**
     * @param view 押下されたview
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.naviBackButton) {
            finish();
        }

        // Image taps open the viewer with the URL from the view's tag and downloads disabled,
        // which hides the viewer's action menu button.
        if (view.getId() == R.id.imgMainImage) {
            Intent intent = new Intent(this, PhotoViewerActivity.class);
            String imageUrl = (String) view.getTag();
            intent.putExtra("singleImageUrl", imageUrl);
            intent.putExtra("disableDownload", true);

            startActivity(intent);
        }

        if(view.getId() == R.id.btnLike){
            postLike(view);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header and footer rows. For example 10 first visible, 8
        // visible and 20 in total give lastIndexOfScreen 18. Since 18 + 3 > 20, a read starts if
        // 18 is past the last reached index and no load or like is pending.
        int lastIndexOfScreen = firstVisibleItem + visibleItemCount;
        boolean needToLoad = (isNoMore == false) && (isLoading == false) && (isLikeLoading == false) && (totalItemCount > 0) && (lastIndexOfScreen > mCurrentReachedScrollItemCount) && (lastIndexOfScreen + 3 > totalItemCount);
        if (needToLoad) {
            readMore();

            // Recorded after starting the read so later scroll events at or before this index do
            // not repeat it.
            mCurrentReachedScrollItemCount = lastIndexOfScreen;
        }
    }

    private void postLike(View likeButton){
        // The button flips before the request so the tap shows at once; onError flips it back.
        toggleButtonSelection(likeButton);

        final String objectId = (String) likeButton.getTag();
        final SchoolTopActivity context = this;
        WNEventListener listener;
        HashMap<String, String> map;

        // A pending like also pauses scroll loading, through its own flag.
        this.isLikeLoading = true;

        map = new HashMap<>();
        map.put("object_id", objectId);

        listener = new WNEventListener(this, new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object result) {
                isLikeLoading = false;

                try {
                    JSONObject data = ((JSONObject)result).getJSONObject("data");

                    // deleted arrives as a string; only the exact text false leads to saving and
                    // broadcasting the returned post, and any other value leaves the button as
                    // toggled.
                    if(data.getString("deleted").equals("false")){
                        JSONObject jsonTweet = data.getJSONObject("tweet");
                        Tweet tweet = TweetFactory.createByType(jsonTweet);
                        // The post is saved locally before it is broadcast to the home feed.
                        tweet.save();

                        addPostToLiving(tweet);

                        Toast.makeText(context, "記事をいいね！しました。\nホームにも投稿されました。", Toast.LENGTH_SHORT).show();

                        WNTracker.sendRawEvent("SchoolTL", "LikeButtonTapped", String.format("%s-%s", mAdapter.getItem(0).school_id, objectId));
                    }
                } catch (JSONException e) {
                    ExceptionReport.log(e);
                }
            }

            @Override
            public void onError(String body, Object amError) {
                isLikeLoading = false;
                // Restores the button to its state before the tap.
                toggleButtonSelection(likeButton);

                WNAlertDialog.show(context, "投稿エラー", "いいね！に失敗しました。時間を置いて再度お試しください。");
            }
        });

        SydatroNetworkRequest.getInstance().get(this, "postLikeToSchoolTweet", map, listener);
    }

    private void toggleButtonSelection(View likeButton) {
        if(likeButton.isSelected()) {
            likeButton.setSelected(false);
        } else {
            likeButton.setSelected(true);
        }
    }

    private void clearSchoolBadge() {
        final Intent schoolBadgeIntent = new Intent();
        // A count of 0 clears the school badge whenever this screen opens.
        schoolBadgeIntent.putExtra("number", 0);
        schoolBadgeIntent.setAction("jp.sydatro.android.SET_SCHOOL_BADGE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(schoolBadgeIntent);
    }

    private void addPostToLiving(Tweet tweet) {
        final Intent intent = new Intent();
        intent.putExtra("tweet", tweet);
        intent.setAction("jp.sydatro.android.ADD_POST_TO_LIVING");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Returns true when there is no target or the target is found and selected. It returns false
     * only while a target is set and not yet loaded, which callers read as a request for another
     * page. The selection adds the header count, so item 4 with one header selects row 5.
     */
    private boolean checkExistskAndScrollTo(){
        String tweetId = mScrollToTweetId;
        if (tweetId == null || tweetId.equals("")) return true;

        for(int i = 0; i < mAdapter.getCount(); i++){
            if(mAdapter.getItem(i).tweet_id.equals(tweetId)) {
                mListView.setSelection(i + mListView.getHeaderViewsCount());
                return true;
            }
        }
        return false;
    }
}
