/*
 * Reply row for a built-in stamp. It reads stamp_key and the stamp id stored under "value" from
 * the reply data and lets Stamp set the image. reset and detach clear it.
 */
package jp.sydatro.android.view.living;

import android.content.Context;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.Stamp;
import jp.sydatro.android.model.post.Post;

/**
 * 返信文章親View Stamp画像リプライ
 */
public class ReplyStampView extends PostReplyBaseView implements PostContentViewInterface {
    private static final String TAG = ReplyStampView.class.getSimpleName();

    public ReplyStampView(Context context) {
        super(context);
        super.setContentView(R.layout.row_living_reply_stamp);
    }

    @Override
    public void onDetachedFromWindow() {
        WNImageView iv = (WNImageView) findViewById(R.id.stampImageView);
        iv.setImageDrawable(null);

        super.onDetachedFromWindow();
    }

    @Override
    public void reset() {
        WNImageView iv = (WNImageView) findViewById(R.id.stampImageView);
        iv.setImageDrawable(null);
    }

    @Override
    public void render(Context context, Post model) {
        super.render(context, model);

        String stamp_key = getReplyMetaValueByKey("stamp_key", model);
        String stamp_id = getReplyMetaValueByKey("value", model);
        WNImageView iv = (WNImageView) findViewById(R.id.stampImageView);

        // A missing "value" field comes back as an empty string, which clears the image instead of
        // loading a stamp. A missing stamp_key is passed on as an empty string.
        if (!"".equals(stamp_id)) {
            Stamp.setStampImage(context, Stamp.getInstance(stamp_key, stamp_id), iv);
        } else {
            iv.setImageDrawable(null);
        }
    }
}
