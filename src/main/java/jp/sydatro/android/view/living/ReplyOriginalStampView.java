/*
 * Reply row for a custom stamp image. It reads image_url from the reply data, takes the stamp type
 * from the URL path and passes both to Stamp to load the image. reset and detach clear the image.
 */
package jp.sydatro.android.view.living;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.sydatro.android.R;
import jp.sydatro.android.lib.WNImageView;
import jp.sydatro.android.model.Stamp;
import jp.sydatro.android.model.post.Post;

/**
 * オリジナルスタンプ画像リプライのViewです
 */
public class ReplyOriginalStampView extends PostReplyBaseView implements PostContentViewInterface {
	private static final String TAG = ReplyOriginalStampView.class.getSimpleName();

	public ReplyOriginalStampView(Context context) {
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

		String  image_url 	= getReplyMetaValueByKey("image_url", model);
		String 	type		= "";
		WNImageView iv			= (WNImageView) findViewById(R.id.stampImageView);

		// An empty URL leaves the image view untouched, so a reused row relies on reset() to clear
		// the previous stamp.
		if (image_url != null && !"".equals(image_url)) {
			// URLのホスト直下のディレクトリ名をスタンプ種別として取り出す
			Pattern ptn		= Pattern.compile("^https://" + context.getString(R.string.s3_original_stamp_host) + "/([^/]+)/");
			Matcher m	    = ptn.matcher(image_url);
			if (m.find()) {
				type = m.group(1);
			}
            Stamp.setStampImageFromUrl(context, type, iv, image_url);
		}
	}
}
