package jp.sydatro.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import jp.sydatro.android.R;
import jp.sydatro.android.activity.config.ConfigEditProfileActivity;

import org.junit.Test;

/** Back from an article, a user whose profile lacks birth date and sex is prompted to complete it, once. */
public class NewsProfilePromptTest extends NewsBase {
    @Test
    public void backFromAnArticleTheIncompleteProfileIsPromptedOnce() {
        Activity main = openNews("はな");
        readArticle(main);
        waitFor(() -> main.findViewById(R.id.news_profile_prompt_button) != null);
        main.findViewById(R.id.news_profile_prompt_button).performClick();
        Intent edit = nextActivity(main);
        assertEquals(ConfigEditProfileActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("incomplete", edit.getStringExtra("from_prompt_dialog"));
        assertNull(main.findViewById(R.id.news_profile_prompt_button));

        readArticle(main);
        assertNull(main.findViewById(R.id.news_profile_prompt_button));
    }

    /** Opens the first article of the top tab and comes back from it, as the host hands back the result. */
    private static void readArticle(Activity main) {
        row(page(main, 0), "夜泣きが続くときに試したいこと").findViewById(R.id.news_item_row).performClick();
        Activity article = launch(nextActivity(main));
        article.onBackPressed();
        waitFor(article::isFinishing);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(started, shadowOf(article).getResultCode(), shadowOf(article).getResultIntent());
        waitFor(() -> true);
    }
}
