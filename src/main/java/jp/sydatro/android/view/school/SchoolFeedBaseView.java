/*
 * Provides the shared frame for school feed rows: it inflates a common row with an icon, title,
 * relative post time, message text and share and shop actions. Subclasses add their own layout
 * into the content container through setContentView in their constructors. render stores the feed
 * in mFeed, which the click handlers here and in subclasses read later. Tapping share starts the
 * share activity for a result unless the feed's first movie exists and cannot be played; tapping
 * the shop link starts the shop.
 */
package jp.sydatro.android.view.school;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.school.SchoolHomeShareActivity;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.school.SchoolFeed;
import jp.sydatro.android.model.school.SchoolMovie;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.SydatroShop;
import jp.sydatro.android.view.living.SchoolFeedViewInterface;

public class SchoolFeedBaseView extends RelativeLayout implements SchoolFeedViewInterface, View.OnClickListener {
    private static final String TAG = SchoolFeedBaseView.class.getSimpleName();
    public SchoolFeed mFeed;
    protected Context mContext;

    public SchoolFeedBaseView(final Context context){
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.row_school_feeds, this);
    }
    protected void setContentView(int layout){
        // Inflated with no parent and then added to the content container, so addView gives it
        // default layout params rather than the root's layout_ attributes from XML.
        View view = LayoutInflater.from(mContext).inflate(layout , null);
        ViewGroup vg = (ViewGroup) findViewById(R.id.content);
        vg.addView(view);
    }

    /**
     * Does nothing here; subclasses can override it.
     */
    public void reset(){}

    /**
     * 内容を描画
     */
    public void render(Context context, final SchoolFeed feed){
        mFeed = feed;

        // プロフィールアイコン
        WNImageView imgSchoolIcon = (WNImageView) findViewById(R.id.imgSchoolIcon);
        PicassoBuilder
                .with(context)
                .load(feed.profileicon_url)
                .noFade()
                .into(imgSchoolIcon);
        // タイトル
        ((TextView) findViewById(R.id.txtTitle)).setText(feed.title);

        // 投稿時間
        ((TextView) findViewById(R.id.txtPostTime)).setText(Moment.dateIntervalForDisplay(feed.created_at));

        // テキスト
        ((TextView) findViewById(R.id.messageTextView)).setText(feed.content);

        // シェアボタン & リンク
        findViewById(R.id.btnHomeShare).setOnClickListener(this);
        // Both action controls are handled by this view's onClick, which subclasses may override
        // and fall back to.
        findViewById(R.id.feed_shop_link).setOnClickListener(this);

    }

    /**
     * onClick関数
     */
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btnHomeShare) {
            SchoolMovie movie = mFeed.getFirstMovie();
            // Sharing is blocked only when a first movie exists and cannot be played; feeds with
            // no movie are shared directly.
            if(movie != null && !movie.can_play){
                WNAlertDialog.show(
                        mContext,
                        "シェアできません",
                        "動画をシェアするには「動画プラス」へのお申し込みが必要です。");
                return;
            }

            // The thumbnail from the feed is passed along to the share screen.
            String thumbnail = mFeed.getOneThumbnail();
            // mContext must be an Activity. The result comes back to that activity.
            Intent intent = SchoolHomeShareActivity.createIntent(
                    mContext, mFeed.id, mFeed.title, mFeed.content, thumbnail);
            ((Activity) mContext).startActivityForResult(intent, GlobalVars.ACTIVITY_RESULT_SCHOOL_POST_HOME_SHARE);

        }else if(v.getId() == R.id.feed_shop_link){
            SydatroShop sydatroShop = SydatroShop.newInstance(mContext);
            sydatroShop.start();
        }
    }

    /**
     * 下部のアクション欄を隠す
     */
    public void hideActionBottom() {
        // The layout with this id must be a RelativeLayout for the cast to work.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layoutActionBottom);
        layout.setVisibility(GONE);
    }
}
