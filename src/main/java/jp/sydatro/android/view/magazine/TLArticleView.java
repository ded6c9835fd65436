/*
 * Shows one article as a row in a magazine timeline: title, relative date, body, a photo, a
 * read-more button and four reaction buttons. render binds an article and its position, which must
 * happen before the first measure pass because onMeasure reads mArticle to size the photo. render
 * clears the reaction buttons, applies the open or closed layout for the position, loads the photo
 * scaled down with Picasso, and sends an impression event to two trackers. Clicks on the title,
 * read-more and the reaction buttons all go to the ViewClickListener together with this view,
 * which can then call toggleArticle or toggleReactionSelection. The open or closed state is kept
 * on the article's viewOpen field, so it stays with the data when the view is bound again.
 */
package jp.sydatro.android.view.magazine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.magazine.MagazineTLActivity;
import jp.sydatro.android.lib.PicassoBuilder;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.LikedArticle;
import jp.sydatro.android.model.TLArticle;
import jp.sydatro.android.util.Moment;
import jp.sydatro.android.util.WNCommonUtil;
import jp.sydatro.android.util.WNTracker;
import jp.sydatro.android.util.tracker.AWSTracker;

public class TLArticleView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = TLArticleView.class.getSimpleName();

    /**
     * Filled once by setViewHolder in the constructor; the reaction buttons are public so the
     * click listener can pass them back into toggleReactionSelection.
     */
    public ViewHolder holder = new ViewHolder();

    private Context mContext;

    private TLArticle mArticle;

    private MagazineTLActivity.ViewClickListener mViewClickListener;
    /**
     * Expected to be one of the ARTICLE_POSITION constants; adjustView treats any other value like
     * ARTICLE_POSITION_MIDDLE through its default branch.
     */
    private int mPosition;
    public static final int ARTICLE_POSITION_FIRST = 1;
    public static final int ARTICLE_POSITION_MIDDLE = 2;
    public static final int ARTICLE_POSITION_LAST = 3;

    public static class ViewHolder {
        TextView title;
        TextView date;
        TextView body;
        WNImageView photo;
        public WNImageButton concernButton;
        public WNImageButton likeButton;
        public WNImageButton heeButton;
        public WNImageButton wantButton;
    }

    public TLArticleView(Context context, MagazineTLActivity.ViewClickListener viewClickListener) {
        super(context);

        mContext  = context;
        mViewClickListener = viewClickListener;

        // The layout is inflated with this view as root, so its children become children of this
        // row; this must come before setViewHolder, whose lookups depend on it.
        LayoutInflater.from(context).inflate(R.layout.view_magazine_tl_article, this);

        setViewHolder();
        setOnClickListener();
    }

    @Override
    public void onDetachedFromWindow() {
        // Drops the photo's bitmap when the row leaves the window, so a detached row no longer
        // holds the image.
        holder.photo.setImageBitmap(null);

        super.onDetachedFromWindow();
    }

    private void setViewHolder() {
        holder.title = (TextView) findViewById(R.id.articleTitle);
        holder.date = (TextView) findViewById(R.id.articleDate);
        holder.body = (TextView) findViewById(R.id.articleBody);
        holder.photo = (WNImageView) findViewById(R.id.articlePhoto);
        holder.concernButton = (WNImageButton) findViewById(R.id.magazineReactionConcernButton);
        holder.likeButton = (WNImageButton) findViewById(R.id.magazineReactionLikeButton);
        holder.heeButton = (WNImageButton) findViewById(R.id.magazineReactionHeeButton);
        holder.wantButton = (WNImageButton) findViewById(R.id.magazineReactionWantButton);
    }

    private void setOnClickListener() {
        findViewById(R.id.layoutTitle).setOnClickListener(this);
        findViewById(R.id.magazineReadMoreLargeButton).setOnClickListener(this);
        holder.concernButton.setOnClickListener(this);
        holder.likeButton.setOnClickListener(this);
        holder.heeButton.setOnClickListener(this);
        holder.wantButton.setOnClickListener(this);
    }

    /**
     * A bound view can be bound again to another article, so the selection from the previous
     * article is cleared first; render does not restore saved reactions itself.
     */
    private void reset() {
        holder.concernButton.setSelected(false);
        holder.likeButton.setSelected(false);
        holder.heeButton.setSelected(false);
        holder.wantButton.setSelected(false);
    }

    public void render(Context context, TLArticle article, int position) {
        reset();

        // Both are stored before adjustView, because adjustView, openArticle and closeArticle read
        // mArticle and mPosition.
        mArticle = article;
        mPosition = position;

        adjustView();

        holder.title.setText(article.title);
        holder.date.setText(Moment.dateIntervalForDisplay(article.publish_date));
        holder.body.setText(article.body);

        //画像表示
        if (article.image_url != null && !article.image_url.equals("")) {

            // image_width and image_height are strings and must parse as integers whenever
            // image_url is non-empty.
            int w = Integer.valueOf(article.image_width);
            int h = Integer.valueOf(article.image_height);
            if (w > 0 && h > 0) {
                // The load is capped at 400 px wide while keeping the aspect ratio: for 800x600,
                // ratio is 0.5, h becomes 300 (the float product is truncated back to int) and w
                // becomes 400.
                if (w > 400) {
                    float ratio = (400f / w);
                    h *= ratio;
                    w = 400;
                }
                // centerCrop with resize fills exactly w by h; RGB_565 uses 2 bytes per pixel and
                // has no alpha channel.
                PicassoBuilder
                        .with(mContext)
                        .load(article.image_url)
                        .centerCrop()
                        .resize(w, h)
                        .noFade()
                        .config(Bitmap.Config.RGB_565)
                        .into(holder.photo);
            }
        }
        else {
            holder.photo.setImageBitmap(null);
        }

        //続きを読むボタン
        if (article.url != null && !article.url.equals("")) {
            // Read-more is shown only for a non-empty article url.
            findViewById(R.id.magazineReadMoreLargeButton).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.magazineReadMoreLargeButton).setVisibility(View.GONE);
        }

        // Sent on every render call, so binding the same article again counts as another
        // impression; Media joins media_type and media_id with no separator, e.g. "a" and "12"
        // give "a12".
        WNTracker.sendRawEvent("MagazineTL", "ArticleImpression", article.createGALabel());
        AWSTracker.builder().name("ArticleImpression")
            .attr("Category", "MagazineTL")
            .attr("Media", String.format("%s%s", article.media_type, article.media_id))
            .attr("Id", article.article_id)
            .build().send();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The photo height is set before super.onMeasure so this same pass measures with it.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.photo.getLayoutParams();

        if (mArticle.image_url != null && !mArticle.image_url.equals("")
            && mArticle.image_height != null && !mArticle.image_height.equals("") && !mArticle.image_height.equals("0")) {

            // Scales the image to the screen width minus 40dp: with a 1080 px wide screen and 40dp
            // equal to 120 px, displayWidth is 960, and a 800x600 image gets 600*960/800 = 720 px;
            // multiplying before dividing keeps integer precision. mContext must be an Activity
            // for these casts.
            int displayWidth = WNCommonUtil.getDisplayMetrics((Activity) mContext).widthPixels - WNCommonUtil.convertDpToPixel((Activity) mContext, 40);//左右20dp余白
            int imageWidth = Integer.valueOf(mArticle.image_width);
            int height = imageWidth != 0 ? Integer.valueOf(mArticle.image_height) * displayWidth / imageWidth : 0;

            // A zero image width gives height 0, and then the photo's height is left as it was.
            if (height != 0) {
                p.height = height;
                holder.photo.setLayoutParams(p);
            }
        }
        else {
            // With no image or no usable height, the photo collapses to zero height.
            p.height = 0;
            holder.photo.setLayoutParams(p);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void adjustView() {
        // Padding is reset on every bind because the LAST case adds bottom padding that would
        // otherwise stay on the view after it is bound to another position.
        setPadding(0, 0, 0, 0);
        // The 35dp right padding leaves room for the toggle arrow; the FIRST case removes it
        // because the arrow is hidden there.
        holder.title.setPadding(0, 0, WNCommonUtil.convertDpToPixel((Activity) mContext, 35), 0);//矢印の表示の余白

        switch(mPosition) {
            case ARTICLE_POSITION_MIDDLE:
            default:
                //閉じている時は本文を表示しない
                if (mArticle.viewOpen) {
                    openArticle();
                }
                else {
                    closeArticle();
                }
                findViewById(R.id.referenceTextView).setVisibility(View.GONE);
                findViewById(R.id.refrenceLoading).setVisibility(View.GONE);
                findViewById(R.id.toggleOpenButton).setVisibility(View.VISIBLE);
                break;
            case ARTICLE_POSITION_LAST:
                //閉じている時は本文を表示しない
                if (mArticle.viewOpen) {
                    openArticle();
                }
                else {
                    closeArticle();
                }
                findViewById(R.id.referenceTextView).setVisibility(View.GONE);
                findViewById(R.id.refrenceLoading).setVisibility(View.GONE);
                findViewById(R.id.toggleOpenButton).setVisibility(View.VISIBLE);
                //下に余白を置く
                setPadding(0, 0, 0, WNCommonUtil.convertDpToPixel((Activity) mContext, 10));
                break;
            // The first article is always open and shows the reference text and loading indicator
            // instead of the toggle arrow; openArticle also writes viewOpen = true to the article.
            case ARTICLE_POSITION_FIRST:
                openArticle();
                findViewById(R.id.referenceTextView).setVisibility(View.VISIBLE);
                findViewById(R.id.refrenceLoading).setVisibility(View.VISIBLE);
                findViewById(R.id.toggleOpenButton).setVisibility(View.GONE);
                holder.title.setPadding(0, 0, 0, 0);
                break;
        }
    }

    private void openArticle() {
        findViewById(R.id.separator).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutBody).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.toggleOpenButton)).setImageResource(R.drawable.magazine_tl_arrow_open);
        // The state is stored on the article, so rendering it again through adjustView restores
        // the same open or closed layout.
        mArticle.viewOpen = true;
    }

    private void closeArticle() {
        findViewById(R.id.separator).setVisibility(View.GONE);
        findViewById(R.id.layoutBody).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.toggleOpenButton)).setImageResource(R.drawable.magazine_tl_arrow_close);
        mArticle.viewOpen = false;
    }

    /**
     * 記事の開閉
     */
    public void toggleArticle() {
        // The first article cannot be collapsed, and no event is sent for it.
        if (mPosition != ARTICLE_POSITION_FIRST) {
            String gaLabel;
            //先頭の記事以外の場合は開閉
            if (mArticle.viewOpen) {
                //閉じる
                gaLabel = "CloseArticle";
                closeArticle();
            }
            else{
                //開く
                gaLabel = "OpenArticle";
                openArticle();
            }

            // The open or close label is used both as the event action and as the AWS event name.
            WNTracker.sendRawEvent("MagazineTL", gaLabel, mArticle.createGALabel());
            AWSTracker.builder().name(gaLabel)
                    .attr("Category", "MagazineTL")
                    .attr("Media", String.format("%s%s", mArticle.media_type, mArticle.media_id))
                    .attr("Id", mArticle.article_id)
                    .build().send();
        }
    }


    /* ------------------------------------------------------------------------------------------ *
     * Event Functions
     * ------------------------------------------------------------------------------------------ */
    @Override
    public void onClick(View v) {
        // Every registered click is forwarded with this view, so the listener can tell the article
        // from the view and the pressed control from v.
        mViewClickListener.viewOnClick(this ,v);
    }

    /**
     * 反応選択の切り替え
     */
    public void toggleReactionSelection(View v, int likeType) {
        //選択状態の切り替え
        v.setSelected(!v.isSelected());

        // Selecting saves a LikedArticle row with the type as a string (likeType 2 becomes "2");
        // deselecting deletes the row found by the article's id and that same type string.
        if (v.isSelected()) {
            LikedArticle likedArticle = LikedArticle.createByTLArticle(mArticle);
            likedArticle.like_type_id = Integer.toString(likeType);
            likedArticle.save();
        }
        else {
            LikedArticle.delete(TLArticle.createTLArticleId(mArticle), Integer.toString(likeType));
        }
    }

    public TLArticle getTLArticle() {
        return mArticle;
    }

    /**
     * ロード表示が終わったら消す
     */
    public void hideLoading() {
        // Hides the loading indicator that only the FIRST position makes visible.
        findViewById(R.id.refrenceLoading).setVisibility(View.GONE);
    }

}
