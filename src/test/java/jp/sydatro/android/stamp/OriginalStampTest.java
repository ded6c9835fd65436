package jp.sydatro.android.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import jp.sydatro.android.AppTest;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.originalStamp.OriginalStampActivity;
import jp.sydatro.android.activity.originalStamp.OriginalStampFilterActivity;
import jp.sydatro.android.activity.originalStamp.OriginalStampWebView;
import jp.sydatro.android.activity.post.PostFormActivity;
import jp.sydatro.android.activity.stamp.StampListAdapter;
import jp.sydatro.android.adapter.SelectPhotoTabPager;
import jp.sydatro.android.lib.WNLruCache;
import jp.sydatro.android.living.DeviceMedia;
import jp.sydatro.android.model.post.ReplyOriginalStamp;
import jp.sydatro.android.model.Stamp;
import jp.sydatro.android.util.stamp.StampUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import stubs.backend.Core;
import stubs.backend.State;

/**
 * Stamp job 6: the original stamp's web page, from the post tab's banner to the post form on the original group;
 * an original stamp made from a device photo in the reply form, filtered, placed and sent as a reply.
 */
public class OriginalStampTest extends AppTest {

    @Test
    public void webPageOpensThePostFormOnTheOriginalGroup() throws Exception {
        signIn("りん");
        Activity main = start();
        main.findViewById(R.id.tabPostButton).performClick();
        waitFor(() -> main.findViewById(R.id.originalStampAboutWebView) != null);
        main.findViewById(R.id.originalStampAboutWebView).performClick();
        Activity page = launch(nextActivity(main));
        assertEquals(OriginalStampWebView.class, page.getClass());
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.content)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/" + page.getString(R.string.original_stamp_lp_url) + "?with_button"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl().replaceFirst("\\?.*", "") + "create_original_stamp");
        assertTrue(page.isFinishing());
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Intent next = nextActivity(main);
        assertEquals(PostFormActivity.class.getName(), next.getComponent().getClassName());
        Activity form = launch(next);
        StampListAdapter grid = StampPickerTest.grid(form);
        // the app's own row of the group counts 16 frames, as the stand-in's master does; each one shown is served
        waitFor(() -> grid.getItemCount() == 16);
        assertEquals("kodomo00smp", grid.getStampList().get(0).stamp_group_name);
        waitFor(() -> grid.getStampList().get(0).original_stamp_directory != null && !grid.getStampList().get(0).original_stamp_directory.isEmpty());
        for (Stamp stamp : grid.getStampList())
            assertEquals("image/png", new java.net.URL(StampUtils.getS3StampUrl(form, stamp)).openConnection().getContentType());
    }

    /**
     * The reply form's original group opens the maker; a device photo is placed on the frame and goes to the filter
     * screen, whose slider sets the brightness. Its Done sends the filtered photo to the synthesizer, stores the
     * composed stamp, and hands it back through the maker to the reply form's preview, whose post button replies with it.
     */
    @Test
    public void makesAStampFromAPhotoAndRepliesWithIt() throws Exception {
        signIn("りん");
        State.Tweet t = tweet("スタンプ作ってね");
        Activity main = start();
        Activity editor = openEditor(main, t);
        OriginalStampFilterActivity filter = openFilter(editor);
        assertEquals("kodomo00smp", filter.getStamp_group_name());
        SeekBar bar = filter.findViewById(R.id.original_stamp_seekbar);
        bar.setProgress(1500);
        assertEquals("50", ((TextView) filter.findViewById(R.id.progress_number)).getText().toString());

        ViewGroup navi = filter.findViewById(R.id.naviButtonsLayout);
        navi.getChildAt(navi.getChildCount() - 1).performClick();
        giveResult(filter, editor);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        giveResult(editor, main);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Stamp made = Stamp.getInstance(filter.getStamp_group_name(), filter.getValue(), filter.getDirectory());
        File stored = new File(StampUtils.getStampImagePath(app(), made));
        assertTrue(stored.getPath(), stored.isFile());
        assertTrue(stored.getPath(), stored.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));

        // The new reply row scrolls the timeline, which keeps asking for animation frames: frames wait for the clock.
        ShadowChoreographer.setPaused(true);
        main.findViewById(R.id.postStamp).performClick();
        waitFor(() -> reply(t) != null);
        assertTrue(reply(t).image_url, reply(t).image_url.endsWith("/" + stored.getName()));
        waitFor(() -> timelineReply(main, t.object_id) != null);
        assertEquals(reply(t).image_url, new JSONObject(timelineReply(main, t.object_id).data_json).getString("image_url"));
        // frames wait for the clock: the timeline is laid out for the screen's check
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The backend stand-in's original stamp reply to the tweet, or null. */
    private static State.Reply reply(State.Tweet t) {
        synchronized (backend.state) {
            for (State.Reply r : backend.state.replies.values())
                if (t.object_id.equals(r.object_id) && Core.ORIGINAL_STAMP.equals(r.class_name)) return r;
        }
        return null;
    }

    /** The timeline's row of the original stamp reply to the post, or null. */
    private static ReplyOriginalStamp timelineReply(Activity main, String objectId) {
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.chainListView)).getRefreshableView();
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof ReplyOriginalStamp && objectId.equals(((ReplyOriginalStamp) o).object_id)) return (ReplyOriginalStamp) o;
        }
        return null;
    }

    /** From the timeline's reply stamp button: the original group's first stamp opens the maker. */
    private static Activity openEditor(Activity main, State.Tweet t) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        devicePhoto();
        waitFor(() -> StampPickerTest.rowView(main, t.tweet) != null);
        StampPickerTest.rowView(main, t.tweet).findViewById(R.id.reactionStampButton).performClick();
        StampListAdapter grid = StampPickerTest.grid(main);
        ViewGroup shortcuts = main.findViewById(R.id.stampShortcutBase);
        for (int i = 0; i < shortcuts.getChildCount(); i++) {
            if (!(shortcuts.getChildAt(i) instanceof FrameLayout)) continue;
            ((FrameLayout) shortcuts.getChildAt(i)).getChildAt(0).performClick();
            // An original group's stamps come from the server.
            waitForQuiet();
            if (grid.getItemCount() > 0 && "kodomo00smp".equals(grid.getStampList().get(0).stamp_group_name)) break;
        }
        // The group's directory of mine comes from the server first (getOriginalStamps).
        waitFor(() -> grid.getStampList().get(0).original_stamp_directory != null && !grid.getStampList().get(0).original_stamp_directory.isEmpty());
        RecyclerView list = main.findViewById(R.id.stamp_list_view);
        StampTest.layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stamp_image).performClick();
        FragmentActivity editor = launch(nextActivity(main));
        assertEquals(OriginalStampActivity.class, editor.getClass());

        ((TabLayout) editor.findViewById(R.id.tab_layout)).getTabAt(1).view.performClick();
        waitFor(() -> photoPage(editor) != null);
        RecyclerView photos = photoPage(editor).requireView().findViewById(R.id.select_photo_tab_content);
        StampTest.layout(photos);
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stamp_image).performClick();
        waitFor(() -> ((android.widget.ImageView) editor.findViewById(R.id.selected_image)).getDrawable() instanceof BitmapDrawable);
        // The bar's stand-in images leave the screen's content no height here: the content gets a phone's size.
        View content = editor.findViewById(R.id.content);
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        ViewGroup navi = editor.findViewById(R.id.naviButtonsLayout);
        navi.getChildAt(navi.getChildCount() - 1).performClick();
        return editor;
    }

    /** The filter screen the maker's next button opened. */
    private static OriginalStampFilterActivity openFilter(Activity editor) {
        Intent next = nextActivity(editor);
        assertEquals(OriginalStampFilterActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(new WNLruCache(editor).getBitmap(next.getStringExtra("selectImageCacheUri")));
        return launch(next);
    }

    private static SelectPhotoTabPager photoPage(FragmentActivity editor) {
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectPhotoTabPager && f.requireArguments().getInt(SelectPhotoTabPager.Companion.getPAGE()) == 1 && f.getView() != null) {
                return (SelectPhotoTabPager) f;
            }
        }
        return null;
    }

    /** A photo in the device's media store (Robolectric has none). */
    private static void devicePhoto() throws Exception {
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        File file = new File(app().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, file.getPath());
        v.put(MediaStore.Images.Media.DATE_MODIFIED, 1);
        app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }
}
