/*
 * Drives the stamp pickers of the post form and of the timeline's reply form through their views,
 * then checks the backend's records and the picker's history. Each test signs in, reaches a picker
 * and uses pick to tap a group shortcut and then a stamp cell. It then polls stampTweet or
 * stampReply until the matching record appears in backend.state. Reopening the picker and reading
 * grid's adapter list checks that the one chosen stamp is the whole history. The backend lookups
 * hold the lock on backend.state while they scan its maps.
 */
package jp.sydatro.android.stamp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.List;

import jp.sydatro.android.AppTest;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.stamp.StampListAdapter;
import jp.sydatro.android.model.Stamp;
import jp.sydatro.android.model.post.Tweet;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import stubs.backend.Core;
import stubs.backend.State;

/** Stamp job 5: the stamp pickers of the post form and of the timeline's reply form, with their history. */
public class StampPickerTest extends AppTest {

    @Test
    public void postFormPostsAStampAndKeepsItInHistory() {
        signIn("そら");
        Activity form = StampTest.openStampForm();
        // Takes position 2 of the motivation group's grid; the returned Stamp's stamp_value is
        // what the later assertions compare against.
        Stamp chosen = pick(form, "motivation", 2);
        // the preview with its controls, laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        checkScreen(form);
        // Posting does not finish within the click, so the test polls the backend for a tweet
        // whose metadata value equals the chosen stamp.
        form.findViewById(R.id.postHome).performClick();
        waitFor(() -> stampTweet(chosen.stamp_value) != null);

        // A second form is opened so that the history is read from a newly built picker; its grid
        // must hold exactly the one stamp just posted.
        Activity again = StampTest.openStampForm();
        List<Stamp> history = grid(again).getStampList();
        assertEquals(1, history.size());
        assertEquals(chosen.stamp_value, history.get(0).stamp_value);
    }

    @Test
    public void replyFormSendsAStampAndKeepsItInHistory() {
        signIn("そら");
        // Creates the post in the backend with this text; rowView later finds its timeline row by
        // the same text once the timeline has loaded it.
        State.Tweet t = tweet("スタンプしてね");
        Activity main = start();
        waitFor(() -> rowView(main, t.tweet) != null);
        // The reply picker opens inside the main activity, so pick and grid are given main rather
        // than a newly launched activity.
        rowView(main, t.tweet).findViewById(R.id.reactionStampButton).performClick();
        Stamp chosen = pick(main, "smile", 1);
        // The new reply row scrolls the timeline, which keeps asking for animation frames: frames wait for the clock.
        ShadowChoreographer.setPaused(true);
        main.findViewById(R.id.postStamp).performClick();
        // The reply is matched by this tweet's object_id and the stamp class name; its value must
        // be the chosen stamp's value.
        waitFor(() -> stampReply(t) != null);
        assertEquals(chosen.stamp_value, stampReply(t).value);

        // Reopening the picker on the same row must show a one-item history holding the stamp just
        // sent.
        rowView(main, t.tweet).findViewById(R.id.reactionStampButton).performClick();
        List<Stamp> history = grid(main).getStampList();
        assertEquals(1, history.size());
        assertEquals(chosen.stamp_value, history.get(0).stamp_value);
        // frames wait for the clock: the reopened form is laid out for the screen's check
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the group's shortcut button, then the stamp at the position of its grid; returns that stamp. */
    static Stamp pick(Activity a, String group, int position) {
        ViewGroup shortcuts = a.findViewById(R.id.stampShortcutBase);
        StampListAdapter stamps = grid(a);
        // Taps each FrameLayout child's first view in turn, skipping other children, until the
        // grid shows the requested group; if no shortcut does, an AssertionError names the group.
        for (int i = 0; i < shortcuts.getChildCount(); i++) {
            if (!(shortcuts.getChildAt(i) instanceof FrameLayout)) continue;
            ((FrameLayout) shortcuts.getChildAt(i)).getChildAt(0).performClick();
            // A group is recognised by the first stamp's group name; an empty grid never matches,
            // which also keeps get(0) from being called on an empty list.
            if (stamps.getItemCount() > 0 && group.equals(stamps.getStampList().get(0).stamp_group_name)) {
                RecyclerView list = a.findViewById(R.id.stamp_list_view);
                // Without a measure and layout pass the RecyclerView has no bound holders, and
                // findViewHolderForAdapterPosition would return null.
                StampTest.layout(list);
                View image = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.stamp_image);
                image.performClick();
                // The Stamp is read from the tapped cell's tag, so it is the object that cell was
                // bound to.
                return (Stamp) image.getTag();
            }
        }
        throw new AssertionError("no group " + group);
    }

    /**
     * Callers read getStampList on this adapter to see what the grid currently shows, which on a
     * freshly opened picker is the history.
     */
    static StampListAdapter grid(Activity a) {
        return (StampListAdapter) ((RecyclerView) a.findViewById(R.id.stamp_list_view)).getAdapter();
    }

    static State.Tweet stampTweet(String value) {
        // Returns the first tweet with type "8" whose metadata value, read through Core.meta,
        // equals the given value; null when none matches, so waitFor can poll it.
        synchronized (backend.state) {
            for (State.Tweet t : backend.state.tweets.values())
                if ("8".equals(t.type) && value.equals(Core.meta(t, "value"))) return t;
        }
        return null;
    }

    static State.Reply stampReply(State.Tweet t) {
        // Returns the first reply whose object_id is the tweet's and whose class_name is
        // Core.STAMP, or null, so it can be polled.
        synchronized (backend.state) {
            for (State.Reply r : backend.state.replies.values())
                if (t.object_id.equals(r.object_id) && Core.STAMP.equals(r.class_name)) return r;
        }
        return null;
    }

    /** The timeline row of the post with this text, laid out, or null. */
    static View rowView(Activity main, String text) {
        PullToRefreshListView timeline = main.findViewById(R.id.chainListView);
        // Returns null while the timeline view does not exist yet, so callers can poll until the
        // screen is built.
        if (timeline == null) return null;
        ListView list = timeline.getRefreshableView();
        // Measures and lays out the list at 1080 by 5000 pixels so that many rows get child views;
        // only rows that are laid out as children are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i shows the adapter item at the first visible position plus i, so that offset
            // pairs each child with its post.
            Object o = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (o instanceof Tweet && text.equals(((Tweet) o).tweet)) return list.getChildAt(i);
        }
        return null;
    }
}
