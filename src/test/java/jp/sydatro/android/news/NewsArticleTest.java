/*
 * Tests the article screens opened from News tab rows. Liking an ordinary article stores one
 * ReactedNewsArticle locally and adds a backend post whose metas carry the article id. An official
 * article loads its channel name and related articles. A related article opens another official
 * article screen, identified by the item extra, and the channel button opens that channel's
 * account screen, identified by its tabId extra.
 */
package jp.sydatro.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.news.NewsArticleOfficialWebViewActivity;
import jp.sydatro.android.activity.news.NewsArticleWebViewActivity;
import jp.sydatro.android.activity.news.NewsOfficialAccountActivity;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.news.NewsItem;
import jp.sydatro.android.model.news.ReactedNewsArticle;

import org.junit.Test;

import stubs.backend.State;

public class NewsArticleTest extends NewsBase {
    @Test
    public void reactionToAnArticleIsPostedToTheTimeline() {
        Activity main = openNews("はな");
        // the first article of the 育児 tab: its large row
        row(page(main, 3), "夜泣きが続くときに試したいこと").findViewById(R.id.news_item_row).performClick();
        // The row's click only queues an intent, so its class is checked before the screen is
        // launched.
        Intent open = nextActivity(main);
        assertEquals(NewsArticleWebViewActivity.class.getName(), open.getComponent().getClassName());
        Activity article = launch(open);

        article.findViewById(R.id.news_article_reaction_like).performClick();
        // The like is stored locally as exactly one reacted article.
        waitFor(() -> ModelBase.countAll(ReactedNewsArticle.class) == 1);
        State.Tweet posted = null;
        // Keeps the last backend post with type "13"; if none exists, posted stays null and the
        // next line fails the test.
        for (State.Tweet t : backend.state.tweets.values()) if ("13".equals(t.type)) posted = t;
        // Compares against the metas' string form, so it depends on that exact JSON layout of key
        // and value.
        assertTrue(posted.metas.toString().contains("\"key\":\"article_id\",\"value\":\"101\""));
    }

    @Test
    public void officialArticleShowsItsChannelAndRelatedArticles() {
        Activity main = openNews("はな");
        row(page(main, 0), "編集部が選ぶ今月の絵本").findViewById(R.id.news_item_row).performClick();
        Intent open = nextActivity(main);
        assertEquals(NewsArticleOfficialWebViewActivity.class.getName(), open.getComponent().getClassName());
        Activity article = launch(open);
        TextView channel = article.findViewById(R.id.news_article_official_name);
        // The channel name arrives after the screen opens, so the test waits for it.
        waitFor(() -> "しだとろ編集部".contentEquals(channel.getText()));
        ViewGroup related = article.findViewById(R.id.news_article_web_view_related_articles);
        waitFor(() -> withText(related, "家族写真をきれいに撮るコツ") != null);

        // Clicks each related row that holds the title anywhere in its view tree.
        for (int i = 0; i < related.getChildCount(); i++) {
            View r = related.getChildAt(i);
            if (withText(r, "家族写真をきれいに撮るコツ") != null) r.performClick();
        }
        Intent next = nextActivity(article);
        assertEquals(NewsArticleOfficialWebViewActivity.class.getName(), next.getComponent().getClassName());
        // The started intent carries the related article as a parcelable item, with id 105.
        assertEquals(105, ((NewsItem) next.getParcelableExtra("item")).getId());

        article.findViewById(R.id.news_article_official_button_base).performClick();
        Intent account = nextActivity(article);
        assertEquals(NewsOfficialAccountActivity.class.getName(), account.getComponent().getClassName());
        // The channel's tab id is 31; a missing extra would read as the default 0.
        assertEquals(31, account.getIntExtra("tabId", 0));
    }
}
