package jp.sydatro.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.news.NewsConfigActivity;
import jp.sydatro.android.activity.news.NewsEditChildrenActivity;
import jp.sydatro.android.util.WNSharedPreferences;

import org.junit.Test;

public class NewsSettingsTest extends NewsBase {
    @Test
    public void childrenForTheNewsAreSaved() {
        Activity main = openNews("はな");
        main.findViewById(R.id.news_config_button).performClick();
        Intent config = nextActivity(main);
        assertEquals(NewsConfigActivity.class.getName(), config.getComponent().getClassName());
        Activity menu = launch(config);
        menu.findViewById(R.id.news_config_edit_children_button).performClick();
        Intent edit = nextActivity(menu);
        assertEquals(NewsEditChildrenActivity.class.getName(), edit.getComponent().getClassName());
        Activity children = launch(edit);
        ListView list = children.findViewById(R.id.news_edit_children_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // the family's row lists its child
        assertNotNull(withText(list.getAdapter().getView(1, null, list), "はなの子"));

        children.findViewById(R.id.naviFinishButton).performClick();
        waitFor(children::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(children).getResultCode());
        assertTrue(WNSharedPreferences.INSTANCE.isFlagUp(children, "profile_modified"));
    }
}
