/*
 * Tests the News settings screens. The first test walks from the News tab through the config menu
 * to the children list, then checks that finishing there returns RESULT_OK and sets the
 * profile_modified flag. The second adds a child through the form, checks the new backend user,
 * and passes the form's result back by hand so the list refreshes. The third likes an article,
 * then opens it again from the favourites list. openChildren repeats the first test's path for a
 * user who is already signed in.
 */
package jp.sydatro.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.news.NewsArticleWebViewActivity;
import jp.sydatro.android.activity.news.NewsConfigActivity;
import jp.sydatro.android.activity.news.NewsEditChildFormActivity;
import jp.sydatro.android.activity.news.NewsEditChildrenActivity;
import jp.sydatro.android.activity.news.NewsFavoriteActivity;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.news.NewsItem;
import jp.sydatro.android.model.news.ReactedNewsArticle;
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
        // The children list loads asynchronously; it needs at least two items before item 1 is
        // read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // the family's row lists its child
        assertNotNull(withText(list.getAdapter().getView(1, null, list), "はなの子"));

        // Finishing here sets RESULT_OK and raises the profile_modified flag, which the next lines
        // check.
        children.findViewById(R.id.naviFinishButton).performClick();
        waitFor(children::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(children).getResultCode());
        assertTrue(WNSharedPreferences.INSTANCE.isFlagUp(children, "profile_modified"));
    }

    @Test
    public void aChildAddedHereIsRegisteredAndListed() {
        // signIn returns the user, whose id is later compared with the new child's manager.
        User me = signIn("はな");
        Activity children = openChildren();
        ListView list = children.findViewById(R.id.news_edit_children_list);
        // Item 1 is built straight from the adapter, and its add button opens the child form.
        list.getAdapter().getView(1, null, list).findViewById(R.id.news_edit_children_add).performClick();
        Intent add = nextActivity(children);
        assertEquals(NewsEditChildFormActivity.class.getName(), add.getComponent().getClassName());
        Activity form = launch(add);
        ((EditText) form.findViewById(R.id.child_name_screen)).setText("そら");
        // Filling in the name and choosing female is what enables the save button; the empty wait
        // lets that change apply.
        form.findViewById(R.id.radio_child_female).performClick();
        waitFor(() -> true);
        assertTrue(form.findViewById(R.id.news_edit_child_form_save).isEnabled());
        form.findViewById(R.id.news_edit_child_form_save).performClick();
        waitFor(form::isFinishing);
        stubs.backend.State.User child = null;
        // The new child is found in the backend by its screen name.
        for (stubs.backend.State.User u : backend.state.users.values()) if ("そら".equals(u.name_screen)) child = u;
        assertEquals(me.user_id, child.manager_user_id);
        // The female radio is sent to the backend as sex_id "2".
        assertEquals("2", child.sex_id);

        Intent started = shadowOf(children).getNextStartedActivityForResult().intent;
        // The form's result is passed to the children screen by hand, matched to the intent that
        // screen started for a result.
        shadowOf(children).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // Item 1 is rebuilt from the adapter until it shows the new child.
        waitFor(() -> withText(list.getAdapter().getView(1, null, list), "そら") != null);
        assertTrue(WNSharedPreferences.INSTANCE.isFlagUp(children, "profile_modified"));
    }

    @Test
    public void favouritesListTheReactedArticleAndOpenIt() {
        Activity main = openNews("はな");
        row(page(main, 0), "夜泣きが続くときに試したいこと").findViewById(R.id.news_item_row).performClick();
        Activity article = launch(nextActivity(main));
        article.findViewById(R.id.news_article_reaction_like).performClick();
        // The like must be stored before the favourites screen can list it.
        waitFor(() -> ModelBase.countAll(ReactedNewsArticle.class) == 1);

        main.findViewById(R.id.news_config_button).performClick();
        Activity menu = launch(nextActivity(main));
        menu.findViewById(R.id.news_config_favorite_button).performClick();
        Intent open = nextActivity(menu);
        assertEquals(NewsFavoriteActivity.class.getName(), open.getComponent().getClassName());
        Activity favourites = launch(open);
        RecyclerView list = favourites.findViewById(R.id.news_favorite_articles);
        // Waits until the favourites list has more than one attached child.
        waitFor(() -> list.getChildCount() > 1);
        row(list, "夜泣きが続くときに試したいこと").performClick();
        Intent again = nextActivity(favourites);
        assertEquals(NewsArticleWebViewActivity.class.getName(), again.getComponent().getClassName());
        // Reopening from favourites carries the same article, id 101, that was liked.
        assertEquals(101, ((NewsItem) again.getParcelableExtra("item")).getId());
    }

    /** From the program's start (signed in): News tab → settings → children for the news. */
    private static Activity openChildren() {
        // Assumes the caller has already signed in; it waits for the config button instead of the
        // pager's tabs.
        Activity main = start();
        main.findViewById(R.id.tabNewsButton).performClick();
        waitFor(() -> main.findViewById(R.id.news_config_button) != null);
        main.findViewById(R.id.news_config_button).performClick();
        Activity menu = launch(nextActivity(main));
        menu.findViewById(R.id.news_config_edit_children_button).performClick();
        Activity children = launch(nextActivity(menu));
        ListView list = children.findViewById(R.id.news_edit_children_list);
        // Returns only once the children list has at least two items, so callers can use item 1 at
        // once.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return children;
    }
}
