package jp.sydatro.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.news.NewsArticleWebViewActivity;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.news.ReactedNewsArticle;

import org.junit.Test;

import stubs.backend.State;

public class NewsArticleTest extends NewsBase {
    @Test
    public void reactionToAnArticleIsPostedToTheTimeline() {
        Activity main = openNews("はな");
        row(page(main, 0), "夜泣きが続くときに試したいこと").findViewById(R.id.news_item_row).performClick();
        Intent open = nextActivity(main);
        assertEquals(NewsArticleWebViewActivity.class.getName(), open.getComponent().getClassName());
        Activity article = launch(open);

        article.findViewById(R.id.news_article_reaction_like).performClick();
        waitFor(() -> ModelBase.countAll(ReactedNewsArticle.class) == 1);
        State.Tweet posted = null;
        for (State.Tweet t : backend.state.tweets.values()) if ("13".equals(t.type)) posted = t;
        assertTrue(posted.metas.toString().contains("\"key\":\"article_id\",\"value\":\"101\""));
    }
}
