package jp.sydatro.android.album;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.sydatro.android.AppTest;
import jp.sydatro.android.R;
import jp.sydatro.android.model.ModelBase;
import jp.sydatro.android.model.Photo;

import stubs.backend.State;

/** Shared steps of the album tests: photos of my own in the backend stand-in, the album tab. */
abstract class AlbumBase extends AppTest {
    /** Adds one photo of the signed-in user's family for each date (yyyy-MM-dd HH:mm:ss). */
    static List<State.Photo> photos(String... dates) {
        State st = backend.state;
        List<State.Photo> out = new ArrayList<>();
        synchronized (st) {
            State.User me = st.users.get(jp.sydatro.android.util.Me.getUserId());
            for (String d : dates) {
                State.Photo p = new State.Photo();
                p.photo_id = st.nextId();
                p.s3filename = p.photo_id + ".jpg";
                p.s3headpath = me.s3headpath;
                p.family_id = me.family_id;
                p.user_id = me.user_id;
                p.filename = p.s3filename;
                p.post_date = p.last_update = State.now();
                p.data_date = p.date_as = d;
                st.photos.put(p.photo_id, p);
                out.add(p);
            }
        }
        return out;
    }

    /** The albums the users made (each family's default album left out). */
    static List<State.Album> userAlbums() {
        List<State.Album> out = new ArrayList<>();
        for (State.Album a : backend.state.albums.values()) if (!"1".equals(a.default_flg)) out.add(a);
        return out;
    }

    static long photoRows() {
        return ModelBase.countAll(Photo.class);
    }

    /** From the program's start, taps the album tab; returns the tab host. */
    static Activity openAlbumTab() {
        Activity main = host().get();
        main.findViewById(R.id.tabAlbumButton).performClick();
        waitFor(() -> main.findViewById(R.id.album_menu_button) != null);
        checkScreen(main);
        return main;
    }

    static org.robolectric.android.controller.ActivityController<Activity> controller;

    /** The program's start as AppTest.start(), keeping the opened screen's controller (to pause and resume it). */
    static org.robolectric.android.controller.ActivityController<Activity> host() {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), jp.sydatro.android.MainActivity.class.getName()));
        controller = open(nextActivity());
        return controller;
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        v.performClick();
        waitFor(() -> true);
    }

    /** Taps the photo cell at the adapter position of a selection screen's grid. */
    static void tapCell(Activity a, int gridId, int position) {
        androidx.recyclerview.widget.RecyclerView grid = a.findViewById(gridId);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor(() -> true);
    }

    /** Taps OK on the confirm dialog that is showing. */
    static void confirm() {
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** Chooses the item of an ActionMenuView found in the screen. */
    static void menu(Activity a, int itemId) {
        androidx.appcompat.widget.ActionMenuView m = find(a.getWindow().getDecorView(), androidx.appcompat.widget.ActionMenuView.class);
        m.getMenu().performIdentifierAction(itemId, 0);
        waitFor(() -> true);
    }

    static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), c);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The grid in the screen whose adapter is of the given class. */
    static androidx.recyclerview.widget.RecyclerView grid(Activity a, Class<?> adapter) {
        return grid(a.getWindow().getDecorView(), adapter);
    }

    private static androidx.recyclerview.widget.RecyclerView grid(View v, Class<?> adapter) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView
                && adapter.isInstance(((androidx.recyclerview.widget.RecyclerView) v).getAdapter())) {
            return (androidx.recyclerview.widget.RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView r = grid(g.getChildAt(i), adapter);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Scrolls the grid to the cell at the position, as a user would, and taps the view with the id inside it. */
    static void tapIn(androidx.recyclerview.widget.RecyclerView grid, int position, int id) {
        grid.scrollToPosition(position);
        waitFor(() -> true);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** Shows the album as tiles (true) or as a calendar (false), with the app's toggle button. */
    static void showTiles(Activity main, boolean tiles) {
        if (jp.sydatro.android.util.album.AlbumState.INSTANCE.isTile() != tiles) click(main, R.id.album_toggle_button);
    }
}
