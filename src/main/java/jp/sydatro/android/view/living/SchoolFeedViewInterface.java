/*
 * Contract for views that draw one SchoolFeed item and clear for reuse.
 */
package jp.sydatro.android.view.living;

import android.content.Context;

import jp.sydatro.android.model.school.SchoolFeed;

public interface SchoolFeedViewInterface {
    void render(Context context, SchoolFeed feed);

    void reset();
}
