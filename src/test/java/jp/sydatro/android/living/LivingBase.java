package jp.sydatro.android.living;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.sydatro.android.AppTest;
import jp.sydatro.android.R;
import jp.sydatro.android.model.post.Post;
import jp.sydatro.android.model.post.Tweet;

import stubs.backend.State;

/** Shared steps of the timeline tests: posts of the family in the backend stand-in, the tab host. */
abstract class LivingBase extends AppTest {
    /** A photo of the signed-in user's family in the backend stand-in (an empty album tab is another area's). */
    static void photo() {
        State st = backend.state;
        synchronized (st) {
            State.User me = st.users.get(jp.sydatro.android.util.Me.getUserId());
            State.Photo p = new State.Photo();
            p.photo_id = st.nextId();
            p.s3filename = p.filename = p.photo_id + ".jpg";
            p.s3headpath = me.s3headpath;
            p.family_id = me.family_id;
            p.user_id = me.user_id;
            p.post_date = p.last_update = p.data_date = p.date_as = State.now();
            st.photos.put(p.photo_id, p);
        }
    }

    /** The fragment shown in the tab host's container. */
    static Fragment shown(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("container");
    }

    static PullToRefreshListView timeline(Activity main) {
        return (PullToRefreshListView) main.findViewById(R.id.chainListView);
    }

    /** The timeline row of the tweet with this text, or null. */
    static Tweet row(Activity main, String text) {
        ListView list = timeline(main).getRefreshableView();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof Tweet && text.equals(((Tweet) o).tweet)) return (Tweet) o;
        }
        return null;
    }

    /** The timeline's list, laid out so that its rows are views. */
    static ListView laidOutTimeline(Activity main) {
        ListView list = timeline(main).getRefreshableView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /** Lays the timeline out and returns the row view of the tweet with this text. */
    static View rowView(Activity main, String text) {
        ListView list = laidOutTimeline(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object o = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (o instanceof Tweet && text.equals(((Tweet) o).tweet)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** The backend stand-in's live replies of the tweet, of one kind (Core.LIKE, Core.COMMENT...). */
    static java.util.List<State.Reply> replies(State.Tweet t, String kind) {
        java.util.List<State.Reply> l = new java.util.ArrayList<>();
        synchronized (backend.state) {
            for (State.Reply r : backend.state.replies.values())
                if (t.object_id.equals(r.object_id) && kind.equals(r.class_name) && "0".equals(r.disable)) l.add(r);
        }
        return l;
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        v.performClick();
        waitFor(() -> true);
    }
}
