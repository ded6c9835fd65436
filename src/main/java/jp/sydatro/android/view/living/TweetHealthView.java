/*
 * Tweet row for a health or growth record, built from the tweet's meta values. The eight
 * measurement rows (height, weight, BMI, BSI, four blood-pressure readings) start hidden after
 * reset. render shows only those whose value is non-empty. The header is redrawn for the user
 * named by post_user_id, while tweet.user_id names the person the data describes. render never
 * hides rows, so reset must run before rendering a reused view.
 */
package jp.sydatro.android.view.living;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNFaceImageView;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.UserData;
import jp.sydatro.android.model.post.Post;
import jp.sydatro.android.model.post.Tweet;
import jp.sydatro.android.util.Moment;

/**
 * 体型の測定記録などを表示するViewです
 * 基点のViewは、row_living_tweet_health.xmlです
 */
public class TweetHealthView extends PostTweetBaseView implements PostContentViewInterface {
    private static final String TAG = TweetHealthView.class.getSimpleName();

    public TweetHealthView(Context context) {
        super(context);
        super.setContentView(R.layout.row_living_tweet_health);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void reset() {
        // Hides all eight measurement rows. render only makes rows visible, so without this a
        // reused view would keep rows from an earlier record.
        findViewById(R.id.rowHealthHeight).setVisibility(View.GONE);
        findViewById(R.id.rowHealthWeight).setVisibility(View.GONE);
        findViewById(R.id.rowHealthBmi).setVisibility(View.GONE);
        findViewById(R.id.rowHealthBsi).setVisibility(View.GONE);
        findViewById(R.id.rowHealthPressMMax).setVisibility(View.GONE);
        findViewById(R.id.rowHealthPressMMin).setVisibility(View.GONE);
        findViewById(R.id.rowHealthPressEMax).setVisibility(View.GONE);
        findViewById(R.id.rowHealthPressEMin).setVisibility(View.GONE);
    }

    @Override
    public void render(Context context, Post acPost) {
        super.render(context, acPost);

        Tweet tweet = (Tweet) acPost;
        User dataUser = User.loadOrCache(tweet.user_id);
        // super.render above filled the header from tweet.user_id, the person the data is about.
        // post_user_id names who recorded it and replaces that header and the delete check.
        User postUser = User.loadOrCache(tweet.getMetaValueByKey("post_user_id"));

        if (postUser != null) {
            WNFaceImageView iv = (WNFaceImageView) findViewById(R.id.faceImageView);
            iv.setUser(postUser);
            ((TextView) findViewById(R.id.screenNameTextView)).setText(postUser.name_screen);
            // Can only turn the delete button on. A record about a child (tweet.user_id) posted by
            // the current user was hidden by the parent render and is shown here. Otherwise the
            // parent render's choice stands.
            if (!isNoReactionMode && User.me() != null && postUser.user_id.equals(User.me().user_id)) {
                super.showDeleteButtons();
            }
        }

        WNFaceImageView iv = (WNFaceImageView) findViewById(R.id.dataFaceImageView);

        // When isAkachan() is true, the data face is shown and the message reads as that user's
        // growth record for the date. Otherwise the face is hidden and the message reads as health
        // data for the date.
        if (dataUser != null && dataUser.isAkachan()) {
            iv.setVisibility(View.VISIBLE);
            iv.setUser(dataUser);
            setMessage(dataUser.name_screen + "の " + Moment.jStringFromDateString(tweet.getMetaValueByKey("data_date")) + " の成長記録");
        } else {
            iv.setVisibility(View.GONE);
            setMessage(Moment.jStringFromDateString(tweet.getMetaValueByKey("data_date")) + " の健康データ");
        }

        // Meta with height "120" and an empty weight shows only the height row, reading 120; every
        // other row stays hidden from reset.
        if (!tweet.getMetaValueByKey("height").equals("")) {
            findViewById(R.id.rowHealthHeight).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.healthDataHeight)).setText(tweet.getMetaValueByKey("height"));
        }

        if (!tweet.getMetaValueByKey("weight").equals("")) {
            findViewById(R.id.rowHealthWeight).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.healthDataWeight)).setText(tweet.getMetaValueByKey("weight"));
            // The unit reads g only when weight_data_type_id equals UserData.TYPE_WEIGHT_G.
            String dataTypeId = tweet.getMetaValueByKey("weight_data_type_id");
            // Any other value, or null, shows kilograms.
            if (dataTypeId != null && dataTypeId.equals(UserData.TYPE_WEIGHT_G)) {
                ((TextView) findViewById(R.id.healthDataWeightUnit)).setText("g");
            } else {
                ((TextView) findViewById(R.id.healthDataWeightUnit)).setText("kg");
            }
        }

        if (!tweet.getMetaValueByKey("bmi").equals("")) {
            findViewById(R.id.rowHealthBmi).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.healthDataBmi)).setText(tweet.getMetaValueByKey("bmi"));
        }

        if (!tweet.getMetaValueByKey("bsi").equals("")) {
            findViewById(R.id.rowHealthBsi).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.healthDataBsi)).setText(tweet.getMetaValueByKey("bsi"));
        }

        if (!tweet.getMetaValueByKey("press_m_max").equals("")) {
            findViewById(R.id.rowHealthPressMMax).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.healthDataPressMMax)).setText(tweet.getMetaValueByKey("press_m_max"));
        }

        if (!tweet.getMetaValueByKey("press_m_min").equals("")) {
            findViewById(R.id.rowHealthPressMMin).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.healthDataPressMMin)).setText(tweet.getMetaValueByKey("press_m_min"));
        }

        if (!tweet.getMetaValueByKey("press_e_max").equals("")) {
            findViewById(R.id.rowHealthPressEMax).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.healthDataPressEMax)).setText(tweet.getMetaValueByKey("press_e_max"));
        }

        if (!tweet.getMetaValueByKey("press_e_min").equals("")) {
            findViewById(R.id.rowHealthPressEMin).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.healthDataPressEMin)).setText(tweet.getMetaValueByKey("press_e_min"));
        }
    }
}
