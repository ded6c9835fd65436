/*
 * Checks the home timeline's suggestion cards. With a baby's birthday set to today the birthday
 * card shows, and closing and confirming it marks it disabled locally. A later refresh brings the
 * spot card seeded into the backend state, and tapping it opens the post tab. card and find locate
 * a card's view among the laid-out rows by the type of the adapter item behind each row.
 */
package jp.sydatro.android.living;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.sydatro.android.R;
import jp.sydatro.android.fragment.post.PostFragment;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.post.Suggestion;
import jp.sydatro.android.model.post.SuggestionBirthday;
import jp.sydatro.android.model.post.SuggestionSpot;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.Resp;
import stubs.backend.State;

public class HomeCardTest extends LivingBase {
    /**
     * A child's birthday today shows its card on the home timeline; once it is closed, the
     * next update shows the spot card, whose tap opens the post tab.
     */
    @Test
    public void birthdayCardThenSpotCard() {
        signIn("かえで");
        Calendar today = Calendar.getInstance();
        synchronized (backend.state) {
            State.User me = backend.state.users.get(jp.sydatro.android.util.Me.getUserId());
            for (State.User u : backend.state.members(backend.state.familyOf(me))) {
                // Only family members flagged as babies get today's birthday.
                if (!"1".equals(u.is_akachan)) continue;
                // Calendar months count from zero, hence the +1: a MONTH of 5 is stored as "6".
                u.birth_m = String.valueOf(today.get(Calendar.MONTH) + 1);
                u.birth_d = String.valueOf(today.get(Calendar.DAY_OF_MONTH));
            }
            String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(today.getTime());
            List<Object> spots = new ArrayList<>();
            // The spot runs from midnight to the last second of today, so it is live whenever the
            // test runs.
            spots.add(Resp.map("suggest_id", 900001, "suggest_type", 2, "start_date", day + " 00:00:00",
                    "end_date", day + " 23:59:59", "disabled", 0, "meta", Resp.list(
                            Resp.map("key", "title", "value", "写真を投稿しよう"),
                            Resp.map("key", "text", "value", "今日のできごとを家族に"),
                            Resp.map("key", "action", "value", "1"),
                            Resp.map("key", "tab_type", "value", "3"))));
            backend.state.ext.put("spots", spots);
        }
        Activity main = start();
        waitFor(() -> card(main, SuggestionBirthday.class) != null);
        SuggestionBirthday birthday = (SuggestionBirthday) card(main, SuggestionBirthday.class).getPost();
        assertEquals("かえでの子", birthday.getUsers().get(0).name_screen);

        card(main, SuggestionBirthday.class).findViewById(R.id.suggestion_close).performClick();
        // Closing asks for confirmation, and the positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> card(main, SuggestionBirthday.class) == null);
        // The close is kept locally: the stored Suggestion with the card's id is marked DISABLED.
        assertEquals(Suggestion.DISABLED,
                ModelBase.loadById(Suggestion.class, String.valueOf(birthday.getSuggest_id())).getDisabled());

        // The refresh is triggered only after the previous one has ended.
        waitFor(() -> !timeline(main).isRefreshing());
        timeline(main).setRefreshing();
        waitFor(() -> card(main, SuggestionSpot.class) != null);
        View spot = card(main, SuggestionSpot.class);
        assertEquals("写真を投稿しよう", ((TextView) spot.findViewById(R.id.spot_title)).getText().toString());
        spot.performClick();
        waitFor(() -> shown(main) instanceof PostFragment);
    }

    /** Lays the timeline out and returns the row view of the first card of this kind, or null. */
    static jp.sydatro.android.view.living.PostContentBaseView card(Activity main, Class<?> kind) {
        ListView list = laidOutTimeline(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i shows adapter position firstVisible + i, so item and view indices line up
            // even when the list is scrolled.
            Object o = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            // The row may wrap the card view, so the card is searched for inside it.
            if (kind.isInstance(o)) return find(list.getChildAt(i));
        }
        return null;
    }

    private static jp.sydatro.android.view.living.PostContentBaseView find(View v) {
        // The search is depth-first: the view itself, then each child in order, and the first
        // match wins.
        if (v instanceof jp.sydatro.android.view.living.PostContentBaseView) {
            return (jp.sydatro.android.view.living.PostContentBaseView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                jp.sydatro.android.view.living.PostContentBaseView c = find(((android.view.ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }
}
