package jp.sydatro.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;


import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.FirebaseApp;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.squareup.otto.Bus;

import jp.sydatro.android.database.DBHelper;
import jp.sydatro.android.lib.Auth;
import jp.sydatro.android.lib.EventBusHolder;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.model.User;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.Me;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.BackendServer;
import stubs.backend.Core;
import stubs.backend.State;

/**
 * Runs the program as its host does: the backend stand-in answers on the address that the app's
 * settings name (res/values/strings.xml, 127.0.0.1:8080), Robolectric creates SydatroApplication,
 * and each job starts from MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostProviders.class, HostPlayServices.class, HostDevice.class, HostDevice.Gl.class})
public abstract class AppTest {
    protected static BackendServer backend;

    /** The screens that the test opened, the newest last. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    static {
        // Surefire can't stop a JVM of its own per test class (reuseForks false) that hangs: this
        // one prints where every thread stands and ends, so the hang fails under its class's name.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(300000);
            } catch (InterruptedException e) {
                return;
            }
            Thread.getAllStackTraces().forEach((thread, stack) -> {
                System.err.println(thread);
                for (StackTraceElement frame : stack) System.err.println("\tat " + frame);
            });
            Runtime.getRuntime().halt(1);
        }, "test class watchdog");
        watchdog.setDaemon(true);
        watchdog.start();
    }

    @Before
    public void startBackend() throws Exception {
        // Retrofit answers on the main thread only on Android's VM, which it tells by this name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform", true, AppTest.class.getClassLoader());
        System.setProperty("java.vm.name", vm);
        if (backend == null) {
            String host = app().getString(R.string.host), photoHost = app().getString(R.string.s3photo_host);
            backend = BackendServer.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)),
                    Integer.parseInt(photoHost.substring(photoHost.indexOf(':') + 1)));
        }
    }

    /**
     * The app keeps its database helper and signed-in user in statics, and its database outlives
     * the test: the next test starts anew.
     */
    @After
    public void forgetStatics() throws Exception {
        // Answers still on their way and the app's background tasks belong to this test: they end
        // before its database goes, or they would write into the next test's.
        waitForQuiet();
        try {
            for (int i = opened.size() - 1; i >= 0; i--) {
                if (!opened.get(i).get().isFinishing()) {
                    checkScreen(opened.get(i).get());
                    break;
                }
            }
        } finally {
            opened.clear();
            forgetDatabase();
        }
    }

    private static void forgetDatabase() throws Exception {
        for (String db : app().databaseList()) {
            app().deleteDatabase(db);
        }
        for (Class<?> c : new Class<?>[] {DBHelper.class, jp.sydatro.android.database.TiDBHelper.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        GlobalVars.me = null;
        // the screens of this test stay subscribed to the app's one event bus: the next starts with a new one
        Field bus = EventBusHolder.class.getDeclaredField("mBus");
        bus.setAccessible(true);
        bus.set(null, new Bus());
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Lets the main looper run until the app has had no answer on its way and no background task
     * running for a while (ten seconds at most).
     */
    protected static void waitForQuiet() throws InterruptedException {
        SydatroNetworkRequest network = SydatroNetworkRequest.getInstance();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 10000, quiet = 0;
                quiet < 20 && System.currentTimeMillis() < end; ) {
            boolean busy = network != null && network.isApiProcessing()
                    || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run until the condition holds: the backend answers on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the app started, waiting for it. */
    protected static Intent nextActivity() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next activity that the given activity started, waiting for it. */
    protected static Intent nextActivity(Activity from) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Hands an activity's result back to the screen that started it, once it has finished. */
    protected static void giveResult(Activity from, Activity to) {
        waitFor(from::isFinishing);
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        waitFor(() -> true);
    }

    /** The message of the latest alert dialog, or null when none was shown. */
    protected static String alertMessage() {
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Starts the activity that the intent names, as the host would; returns the screen. */
    protected static <T extends Activity> T launch(Intent intent) {
        return AppTest.<T>open(intent).get();
    }

    /**
     * Starts the activity that the intent names, as the host would: a screen that the manifest
     * starts as the one instance of its task (singleTask) and that is open gets the intent. Returns
     * the screen's controller, for a test that runs its lifecycle as the host does.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> open(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = null;
            for (ActivityController<?> o : opened) {
                if (o.get().getClass() == c && !o.get().isFinishing()) controller = (ActivityController<T>) o;
            }
            if (controller != null && app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                    == ActivityInfo.LAUNCH_SINGLE_TASK) {
                opened.remove(controller);
                controller.pause().newIntent(intent).resume();
            } else {
                controller = Robolectric.buildActivity(c, intent).setup();
            }
            shadowOf(Looper.getMainLooper()).idle();
            saveScreen(controller.get());
            opened.add(controller);
            checkScreen(controller.get());
            return controller;
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fails where the screen doesn't show what its code puts on it: a control on show with a click
     * listener that draws nothing, or under 24 dp either way, or outside the window with nothing to
     * scroll it to view, or a list, grid or pager that holds items with no room for one, or a word
     * that the part on show of a control set in its line (narrower than the word's view, drawn after
     * it) lies over, where nothing scrolls the word clear of it.
     */
    protected static void checkScreen(Activity activity) {
        List<String> faults = new ArrayList<>();
        View screen = activity.getWindow().getDecorView();
        List<View> controls = new ArrayList<>();
        List<TextView> words = new ArrayList<>();
        checkViews(screen, Math.round(24 * screen.getResources().getDisplayMetrics().density), faults, controls, words);
        Map<View, Rect> seen = new LinkedHashMap<>();
        for (View control : controls) {
            Rect part = new Rect();
            if (control.getGlobalVisibleRect(part)) seen.put(control, part);
        }
        for (TextView word : words) {
            Rect text = textRect(word);
            for (Map.Entry<View, Rect> control : seen.entrySet()) {
                if (control.getKey().getWidth() < word.getWidth() && Rect.intersects(text, control.getValue())
                        && drawnAfter(control.getKey(), word)) {
                    faults.add(name(word) + " under " + name(control.getKey()));
                }
            }
        }
        if (!faults.isEmpty()) {
            throw new AssertionError(activity.getClass().getSimpleName() + " doesn't show " + faults);
        }
    }

    private static void checkViews(View view, int min, List<String> faults, List<View> controls, List<TextView> words) {
        if (!view.isShown()) return;
        if (view instanceof TextView && !view.hasOnClickListeners() && ((TextView) view).getText().length() > 0
                && ((TextView) view).getLayout() != null && !scrolls(view)) {
            words.add((TextView) view);
        }
        if (view.hasOnClickListeners()) {
            controls.add(view);
            Rect seen = new Rect();
            if (!draws(view)) {
                faults.add(name(view) + " draws nothing");
            } else if (view.getWidth() < min || view.getHeight() < min) {
                faults.add(name(view) + " " + view.getWidth() + "x" + view.getHeight() + " px");
            } else if (!scrolls(view) && (!view.getGlobalVisibleRect(seen) || seen.width() < min || seen.height() < min)) {
                faults.add(name(view) + " outside the window");
            }
        }
        int items = view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null
                ? ((AdapterView<?>) view).getAdapter().getCount()
                : view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                ? ((RecyclerView) view).getAdapter().getItemCount()
                : view instanceof ViewPager && ((ViewPager) view).getAdapter() != null
                ? ((ViewPager) view).getAdapter().getCount() : 0;
        if (items > 0 && (view.getHeight() < min || view.getWidth() < min || ((ViewGroup) view).getChildCount() == 0)) {
            faults.add(name(view) + " has no room for its " + items + " items");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                checkViews(((ViewGroup) view).getChildAt(i), min, faults, controls, words);
            }
        }
    }

    private static Rect rect(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Where the view's lines of text lie in the window. */
    private static Rect textRect(TextView view) {
        Rect rect = rect(view);
        float left = Float.MAX_VALUE;
        float right = 0;
        for (int line = 0; line < view.getLayout().getLineCount(); line++) {
            left = Math.min(left, view.getLayout().getLineLeft(line));
            right = Math.max(right, view.getLayout().getLineRight(line));
        }
        int x = rect.left + view.getCompoundPaddingLeft() - view.getScrollX();
        return new Rect(x + (int) left, rect.top, x + (int) Math.ceil(right), rect.bottom);
    }

    /** Whether the first view is drawn after the second (in a later child of a view that holds both). */
    private static boolean drawnAfter(View first, View second) {
        List<View> above = new ArrayList<>();
        for (View v = first; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) above.add(0, v);
        for (View v = second, child = null; v != null; child = v, v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            int at = above.indexOf(v);
            if (at >= 0) {
                return child != null && at + 1 < above.size()
                        && ((ViewGroup) v).indexOfChild(above.get(at + 1)) > ((ViewGroup) v).indexOfChild(child);
            }
        }
        return false;
    }

    /** Whether the view or a child on show draws a background, a word, an image or a picture of its own. */
    private static boolean draws(View view) {
        Drawable background = view.getBackground();
        if (background != null && !(background instanceof ColorDrawable && ((ColorDrawable) background).getAlpha() == 0)
                || view instanceof TextView && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null
                        || view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null)
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view instanceof WNImageButton && view.getContentDescription() != null
                || view instanceof WebView || view instanceof ProgressBar) {
            return true;
        }
        for (Class<?> c = view.getClass(); !c.getName().startsWith("android"); c = c.getSuperclass()) {
            try {
                c.getDeclaredMethod("onDraw", Canvas.class);
                return true;
            } catch (NoSuchMethodException e) {
                // the class draws as its parent class does
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && child.getWidth() > 0 && child.getHeight() > 0 && draws(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether something around the view scrolls it into the window (a sliding menu slides it back). */
    private static boolean scrolls(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof NestedScrollView
                    || p instanceof AdapterView || p instanceof RecyclerView || p instanceof ViewPager
                    || p instanceof SlidingMenu) {
                return true;
            }
        }
        return false;
    }

    private static String name(View view) {
        String name = view.getClass().getSimpleName();
        try {
            return view.getId() == View.NO_ID ? name : name + " " + view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return name;
        }
    }

    /** Writes a PNG of the activity's screen to target/screens/ (with native graphics only). */
    protected static void saveScreen(Activity activity) {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) return;
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The program's start: MainActivity as the launcher starts it, and the screen it opens. */
    protected static Activity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), MainActivity.class.getName());
        launch(launcher);
        return launch(nextActivity());
    }

    /**
     * An account that the backend stand-in holds: a parent with a login id and password and one
     * child, in a family of their own. Returns {login id, password}.
     */
    protected static String[] account(String name) {
        State st = backend.state;
        synchronized (st) {
            State.User me = Core.newUser(st);
            me.name_screen = name;
            me.relationship_id = "1";
            me.manager_user_id = "";
            me.user_login_id = "u" + me.user_id + "@example.com";
            me.password = "pw" + me.user_id;
            Core.giveDefaultStamps(st, me);
            State.Family f = Core.newFamily(st, name + "の家族", me);
            st.join(me, f);
            Core.switchTo(me, f);
            State.User child = Core.newUser(st);
            child.name_screen = name + "の子";
            child.is_akachan = "1";
            child.relationship_id = "8";
            child.manager_user_id = me.user_id;
            child.birth_y = "2020";
            child.birth_m = "4";
            child.birth_d = "1";
            child.sex_id = "1";
            child.family_id = child.mainFamilyId = f.family_id;
            st.join(child, f);
            return new String[] {me.user_login_id, me.password};
        }
    }

    /** The child that the backend stand-in holds for the user (the one that account() or registration made). */
    protected static State.User childOf(String userId) {
        synchronized (backend.state) {
            for (State.User u : backend.state.users.values()) if (userId.equals(u.manager_user_id)) return u;
        }
        throw new AssertionError("no child");
    }

    /** A text post by the signed-in user, stored in the backend stand-in. */
    protected static State.Tweet tweet(String text) {
        State st = backend.state;
        synchronized (st) {
            State.User me = st.users.get(jp.sydatro.android.util.Me.getUserId());
            State.Tweet t = new State.Tweet();
            t.tweet_id = st.nextId();
            t.object_id = st.nextId();
            t.user_id = me.user_id;
            t.family_id = me.family_id;
            t.tweet = text;
            t.type = "0";
            t.post_date = t.updated_at = State.now();
            st.tweets.put(t.tweet_id, t);
            return t;
        }
    }

    /** The stand-in's record of the signed-in user. */
    protected static State.User me() {
        synchronized (backend.state) {
            return backend.state.users.get(Me.getUserId());
        }
    }

    /** A second family of the signed-in user in the stand-in, holding the user's child too. */
    protected static State.Family secondFamily(String name) {
        return secondFamily(name, true);
    }

    protected static State.Family secondFamily(String name, boolean withMyChildren) {
        State st = backend.state;
        synchronized (st) {
            State.User me = me();
            State.Family f = Core.newFamily(st, name, me);
            st.join(me, f);
            if (withMyChildren) for (State.User u : st.members(st.families.get(me.family_id)))
                if (me.user_id.equals(u.manager_user_id)) st.join(u, f);
            return f;
        }
    }

    /** Signs in through the app's own Auth.login with a new account of the stand-in; returns me. */
    protected static User signIn(String name) {
        String[] account = account(name);
        Map<String, String> params = new HashMap<>();
        params.put("id", account[0]);
        params.put("pw", account[1]);
        final boolean[] done = new boolean[1];
        Auth.login(app(), params, new WNEventListener(app(), new WNEventListenerInterface() {
            @Override
            public void onSuccess(Object data) {
                done[0] = true;
            }

            @Override
            public void onError(String message, Object data) {
                throw new AssertionError("login refused: " + message);
            }
        }));
        waitFor(() -> done[0]);
        return User.me();
    }
}
