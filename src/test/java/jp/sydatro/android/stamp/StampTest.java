package jp.sydatro.android.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import jp.sydatro.android.AppTest;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.stamp.StampAdditionActivity;
import jp.sydatro.android.activity.stamp.StampDetailActivity;
import jp.sydatro.android.activity.stamp.StampSettingActivity;
import jp.sydatro.android.model.StampGroup;
import jp.sydatro.android.util.Me;
import jp.sydatro.android.util.stamp.StampUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.State;

/** Stamp jobs 1, 2 and 4: default stamps on first start, new stamps from the master, my stamps settings. */
public class StampTest extends AppTest {

    @Test
    public void deletesAGroupInMyStampsSettings() {
        signIn("はな");
        Activity settings = tapNext(openStampForm(), R.id.stampShortcutSettingButton);
        assertEquals(StampSettingActivity.class, settings.getClass());
        RecyclerView list = settings.findViewById(R.id.stampList);
        int before = list.getAdapter().getItemCount();
        assertTrue(before > 0);
        layout(list);
        View delete = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stamp_delete_button);
        String group = ((StampGroup) delete.getTag()).stamp_group_name;
        delete.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == before - 1);
        assertEquals("0", StampGroup.loadById(StampGroup.class, group).status);
        synchronized (backend.state) {
            State.StampGroup g = backend.state.users.get(Me.getUserId()).stamps.get(group);
            assertTrue(g == null || "0".equals(g.status));
        }
    }

    /** From the start: the post tab, then its stamp button; returns the post form. */
    static Activity openStampForm() {
        Activity main = start();
        main.findViewById(R.id.tabPostButton).performClick();
        waitFor(() -> main.findViewById(R.id.postMenuStampButton) != null);
        Activity form = tapNext(main, R.id.postMenuStampButton);
        waitFor(() -> form.findViewById(R.id.stampShortcutAdditionButton) != null);
        return form;
    }

    static Activity tapNext(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        v.performClick();
        return launch(nextActivity(a));
    }

    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
