/*
 * Shows a text-only feed row: the base frame with the message layout added, where render only
 * delegates to the base class, so the header, text and share handling all come from it.
 */
package jp.sydatro.android.view.school;

import android.content.Context;

import jp.sydatro.android.R;
import jp.sydatro.android.model.school.SchoolFeed;

public class SchoolFeedMessageView extends SchoolFeedBaseView {
    private static final String TAG = SchoolFeedMessageView.class.getSimpleName();


    public SchoolFeedMessageView(final Context context) {
        super(context);
        super.setContentView(R.layout.row_school_feed_message);
    }

    @Override
    public void render(Context context, final SchoolFeed feed) {
        // 親のレンダリング
        super.render(context, feed);
    }
}
