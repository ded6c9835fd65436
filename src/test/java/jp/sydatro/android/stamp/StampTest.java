/*
 * Exercises the stamp features through their activities: default stamps installed on first start,
 * the addition list built from the backend's seed, unlocking and downloading a group, and deleting
 * and reordering groups in the settings screen. Most tests begin with openStampForm, which goes
 * from the main screen through the post tab to the post form. tapNext clicks a view and returns
 * the activity that click started. layout gives a RecyclerView a fixed 1080 by 1920 size so that
 * its holders can be looked up. Assertions check the local StampGroup records, the stamp directory
 * on disk and the backend's per-user stamp records, the latter read under the lock on
 * backend.state.
 */
package jp.sydatro.android.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.sydatro.android.AppTest;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.stamp.StampAdditionActivity;
import jp.sydatro.android.activity.stamp.StampDetailActivity;
import jp.sydatro.android.activity.stamp.StampListAdapter;
import jp.sydatro.android.activity.stamp.StampSettingActivity;
import jp.sydatro.android.model.StampGroup;
import jp.sydatro.android.util.Me;
import jp.sydatro.android.util.stamp.StampUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.State;
import stubs.backend.Util;

/** Stamp jobs 1, 2, 3 and 4: default stamps on first start, new stamps from the master, unlocking and downloading a group, my stamps settings (delete, reorder). */
public class StampTest extends AppTest {
    @Test
    public void defaultStampsAreInstalledOnFirstStart() {
        signIn("はな");
        start();
        File dir = new File(StampUtils.getStampDir(app()));
        // The test treats a file named complete in the stamp directory as the end of the install
        // and only then looks at the group files.
        waitFor(() -> new File(dir, "complete").exists());
        assertTrue(new File(dir, "motivation/1.png").exists());
        assertEquals("3", StampGroup.loadById(StampGroup.class, "kodomo00smp").stamp_type);
        // the groups in their number order: the original group (1000), then the stand-in's first (100), ...
        waitFor(() -> StampGroup.find().size() == backend.state.users.get(Me.getUserId()).stamps.size() + 1);
        List<StampGroup> groups = StampGroup.find();
        // Only the first three names of StampGroup.find's order are checked.
        assertEquals("kodomo00smp", groups.get(0).stamp_group_name);
        assertEquals("obake", groups.get(1).stamp_group_name);
        assertEquals("motivation", groups.get(2).stamp_group_name);
    }

    @Test
    public void newStampsListTheMasterAndOpenADetail() {
        signIn("はな");
        Activity form = openStampForm();
        Activity addition = tapNext(form, R.id.stampShortcutAdditionButton);
        assertEquals(StampAdditionActivity.class, addition.getClass());
        RecyclerView list = addition.findViewById(R.id.stamp_group_list);
        // The list fills after the activity starts, so its count is polled before it is compared.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        int master;
        // Counts the seed's stamp groups that lack a true default flag; the addition list must
        // show exactly that many rows, so default groups are expected to be left out of it.
        synchronized (backend.state) {
            master = 0;
            for (com.google.gson.JsonElement e : backend.state.seed.getAsJsonArray("stamp_groups")) {
                com.google.gson.JsonObject o = e.getAsJsonObject();
                if (!(o.has("default") && o.get("default").getAsBoolean())) master++;
            }
        }
        assertEquals(master, list.getAdapter().getItemCount());
        layout(list);
        // Tapping the first row must start the detail activity with the chosen group as a
        // serializable extra named stamp_group.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stamp_row_layout).performClick();
        Activity detail = launch(nextActivity(addition));
        assertEquals(StampDetailActivity.class, detail.getClass());
        assertNotNull(detail.getIntent().getSerializableExtra("stamp_group"));
    }


    /** A group shared by invitation is unlocked, downloaded and shown in the post form's picker. */
    @Test
    public void unlocksDownloadsAndShowsAGroup() {
        signIn("はな");
        Activity form = openStampForm();
        Activity addition = tapNext(form, R.id.stampShortcutAdditionButton);
        RecyclerView list = addition.findViewById(R.id.stamp_group_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        layout(list);
        // Taps every row whose name text is きせつ; the activity started by that tap is then taken as
        // the detail screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if ("きせつ".contentEquals(((TextView) row.findViewById(R.id.stamp_addition_name)).getText())) {
                row.findViewById(R.id.stamp_row_layout).performClick();
            }
        }
        Activity detail = launch(nextActivity(addition));
        View invite = detail.findViewById(R.id.stamp_detail_invitation), download = detail.findViewById(R.id.stamp_detail_download);
        // Before unlocking, the invitation control is shown and the download control is gone;
        // choosing the dialog's first item must make the download control visible.
        waitFor(() -> invite.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, download.getVisibility());
        invite.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        // an archive without a file of its checklist ends the download with the error, and it can be tried again
        String archive = "/" + detail.getString(R.string.s3_stamp_bucket) + "/stamp/archives/kisetsu.zip";
        // The full archive is kept so it can be put back after the failing attempt.
        State.StoredFile whole = backend.state.file(archive);
        // The replacement zip holds only kisetsu/checkList, which lists 1.png without that file,
        // so the download must end in the stamp_download_error alert.
        backend.state.putFile(archive, Util.zip(Collections.singletonMap("kisetsu/checkList", "1.png\n".getBytes())), "application/zip");
        download.performClick();
        waitFor(() -> detail.getString(R.string.stamp_download_error).equals(alertMessage()));
        // Putting the saved archive straight back into backend.state.files lets the second tap
        // download the whole group.
        backend.state.files.put(archive, whole);
        download.performClick();
        // Success means the local group exists with status "1", its complete file exists, and the
        // backend's record for this user also has status "1".
        waitFor(() -> StampGroup.loadById(StampGroup.class, "kisetsu") != null
                && "1".equals(StampGroup.loadById(StampGroup.class, "kisetsu").status));
        assertTrue(new File(StampUtils.getStampDir(app()), "kisetsu/complete").exists());
        synchronized (backend.state) {
            assertEquals("1", backend.state.users.get(Me.getUserId()).stamps.get("kisetsu").status);
        }
        ViewGroup shortcuts = form.findViewById(R.id.stampShortcutBase);
        StampListAdapter stamps = (StampListAdapter) ((RecyclerView) form.findViewById(R.id.stamp_list_view)).getAdapter();
        boolean shown = false;
        // Taps every shortcut; the group counts as shown if any tap makes the grid hold 8 stamps
        // whose first belongs to kisetsu.
        for (int i = 0; i < shortcuts.getChildCount(); i++) {
            if (!(shortcuts.getChildAt(i) instanceof FrameLayout)) continue;
            ((FrameLayout) shortcuts.getChildAt(i)).getChildAt(0).performClick();
            shown |= stamps.getItemCount() == 8 && "kisetsu".equals(stamps.getStampList().get(0).stamp_group_name);
        }
        assertTrue(shown);
    }

    @Test
    public void deletesAGroupInMyStampsSettings() {
        signIn("はな");
        Activity settings = tapNext(openStampForm(), R.id.stampShortcutSettingButton);
        assertEquals(StampSettingActivity.class, settings.getClass());
        RecyclerView list = settings.findViewById(R.id.stampList);
        // The row count before deletion; once the dialog's positive button is pressed the list
        // must shrink by exactly one.
        int before = list.getAdapter().getItemCount();
        assertTrue(before > 0);
        layout(list);
        // row 0 is the app's own original group (sort order 1000); row 1 is the stand-in's first group
        View delete = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.stamp_delete_button);
        // The delete button's tag holds its StampGroup, which gives the name checked afterwards.
        String group = ((StampGroup) delete.getTag()).stamp_group_name;
        delete.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == before - 1);
        // Locally the group remains with status "0"; on the backend it is either gone or also has
        // status "0".
        assertEquals("0", StampGroup.loadById(StampGroup.class, group).status);
        synchronized (backend.state) {
            State.StampGroup g = backend.state.users.get(Me.getUserId()).stamps.get(group);
            assertTrue(g == null || "0".equals(g.status));
        }
    }

    /** In edit mode a group is dragged below the next one; leaving edit mode sends the order. */
    @Test
    public void reordersGroupsInMyStampsSettings() throws Exception {
        signIn("はな");
        Activity settings = tapNext(openStampForm(), R.id.stampShortcutSettingButton);
        // The edit button toggles edit mode: pressed here to show the sort handles and again after
        // the move to leave it, which is when the new order is sent.
        settings.findViewById(R.id.naviEditButton).performClick();
        RecyclerView list = settings.findViewById(R.id.stampList);
        layout(list);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0), second = list.findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.stamp_sort_button).getVisibility());
        List<String> expected = names(settings);
        // Expected order is the current names with the first moved to second place, e.g. [a, b, c]
        // becomes [b, a, c].
        expected.add(1, expected.remove(0));
        // The drag as the screen's ItemTouchHelper reports it: the first row moved onto the second.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        // The helper is the list's first item decoration; its private mCallback field is read so
        // onMove can be called directly instead of simulating a touch drag.
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0))).onMove(list, first, second);
        settings.findViewById(R.id.naviEditButton).performClick();
        // The stand-in holds the groups it gave (the original group is the app's own): these in the new order.
        waitFor(() -> {
            // sent keeps only the expected names that the backend holds, in expected order; the
            // wait ends when the backend order equals it and has at least two groups, so the move
            // shows. A group held only locally drops out of both lists.
            List<String> server = serverOrder(expected), sent = new ArrayList<>(expected);
            sent.retainAll(server);
            return server.size() > 1 && sent.equals(server);
        });
    }

    private static List<String> names(Activity settings) {
        List<String> out = new ArrayList<>();
        // Reads the settings screen's group list through getMStampGroupList, in the order the
        // screen keeps it.
        for (StampGroup g : ((StampSettingActivity) settings).getMStampGroupList()) out.add(g.stamp_group_name);
        return out;
    }

    /** The stand-in's groups of mine among these names, highest sort_order first. */
    private static List<String> serverOrder(List<String> names) {
        synchronized (backend.state) {
            // Copies the user's groups so filtering and sorting leave backend.state untouched; a
            // sort_order that is not a decimal integer makes parseInt throw NumberFormatException,
            // and e.g. orders 100, 300, 200 give names in the order 300, 200, 100.
            List<State.StampGroup> mine = new ArrayList<>(backend.state.users.get(Me.getUserId()).stamps.values());
            mine.removeIf(g -> !names.contains(g.stamp_group_name));
            mine.sort((x, y) -> Integer.parseInt(y.sort_order) - Integer.parseInt(x.sort_order));
            List<String> out = new ArrayList<>();
            for (State.StampGroup g : mine) out.add(g.stamp_group_name);
            return out;
        }
    }

    /** From the start: the post tab, then its stamp button; returns the post form. */
    static Activity openStampForm() {
        // Each wait guards a view that exists only after the previous tap has been handled: the
        // stamp button after the post tab, the addition shortcut once the form is built.
        Activity main = start();
        main.findViewById(R.id.tabPostButton).performClick();
        waitFor(() -> main.findViewById(R.id.postMenuStampButton) != null);
        Activity form = tapNext(main, R.id.postMenuStampButton);
        waitFor(() -> form.findViewById(R.id.stampShortcutAdditionButton) != null);
        return form;
    }

    static Activity tapNext(Activity a, int id) {
        View v = a.findViewById(id);
        // A missing view fails with its resource entry name rather than with a
        // NullPointerException from performClick.
        if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        v.performClick();
        // The intent started by the click goes through nextActivity and launch, and the resulting
        // activity is returned.
        return launch(nextActivity(a));
    }

    static void layout(RecyclerView list) {
        // Measures and lays out at exactly 1080 by 1920; afterwards holders exist only for the
        // rows that fit, so only those can be found by adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
