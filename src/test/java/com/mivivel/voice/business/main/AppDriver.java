package com.mivivel.voice.business.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.data.items.ConfigItem;
import com.mivivel.voice.net.NetWork;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import account.AccountStore;
import server.ApiServer;

/**
 * Drives the app under Robolectric the way a user does: starts the manifest's launcher, follows
 * every activity the app starts, lets time and the server's answers run, and reads what a screen
 * shows.
 */
public class AppDriver {

    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** Told of every screen the app shows, once it is set up. */
    public java.util.function.Consumer<Activity> onScreen = a -> { };

    public AppDriver() {
        // Frames wait for the looper's clock: the member page's endless auto-scroll would else run within one idle().
        // Paused frames go to the first Choreographer made: the main thread's, as on a device, not a player's.
        android.view.Choreographer.getInstance();
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    /** Starts the server before anything reads ApiConfig (call it from @BeforeClass). */
    public static ApiServer server() {
        return ApiServer.start();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manifest's launcher activity, started as the home screen starts it. */
    public Activity launch() {
        // A device always holds the sticky battery broadcast that the analytics payload reads.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 0));
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Starts a screen from its manifest entry. */
    public Activity start(Class<? extends Activity> type) {
        return start(new Intent(app(), type));
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            screens.add(controller);
            onScreen.accept(controller.get());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for a while (clock moves on), starting any activity the app started. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds or the wall-clock timeout passes; tells whether it held. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                start(next);
            }
        }
        finishDone();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void finishDone() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(screens)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /** The screen on top: the last started activity that is not finishing. */
    public Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    public <T extends Activity> T find(Class<T> type) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i).get();
            if (type.isInstance(a) && !a.isDestroyed()) {
                return type.cast(a);
            }
        }
        return null;
    }

    /** A new driver with the app started as a user starts it, logged in silently, up to its main screen (what opens over it stays). */
    public static AppDriver started() {
        AppDriver app = new AppDriver();
        app.launch();
        if (!app.runUntil(() -> app.find(MainActivity.class) != null, 30000)) {
            throw new AssertionError("the main screen never showed");
        }
        return app;
    }

    /** Starts the app and runs until the main screen shows, closing what opens over it. */
    public MainActivity toMain() {
        launch();
        runUntil(() -> find(MainActivity.class) != null, 20000);
        run(500);
        MainActivity main = find(MainActivity.class);
        for (int i = 0; i < 5 && main != null && top() != main && top() != null; i++) {
            back();
        }
        return main;
    }

    /** Signs in on the server reset to its data, the way the splash screen does (the program's own NetWork calls). */
    public void signIn() {
        server().reset();
        NetWork.requestUserInfo(() -> NetWork.getConfig(new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                ConfigInfo.getInstance().setConfigItem(JSON.parseObject(item.getData(), ConfigItem.class));
            }

            @Override
            public void onFailed(Exception e) {
            }
        }));
        if (!runUntil(() -> AccountStore.getUserBean() != null, 15000)) {
            throw new AssertionError("server calls: " + server().calls);
        }
        run(500);
    }

    /** Shows the fragment in a plain host screen, as any host would. */
    public static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** Makes the next user who logs in a paying one: a paid order, made by the test alone. */
    public static void nextUserPays(ApiServer server) {
        ApiServer.Handler login = server.handler("/User/login");
        server.handle("/User/login", r -> {
            com.alibaba.fastjson.JSONObject token = (com.alibaba.fastjson.JSONObject) login.handle(r);
            server.userById(token.getString("id")).vipExpireTime = System.currentTimeMillis() + 86400000L;
            return token;
        });
    }

    /** The fragment shown on a page of the main screen, after tapping its tab. */
    public androidx.fragment.app.Fragment tab(MainActivity screen, int tabId, int page) {
        click(screen.findViewById(tabId));
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(com.mivivel.voice.R.id.vp_main);
        return ((main.pager.MainPagerAdapter) pager.getAdapter()).getItem(page);
    }

    /** Opens the my-voice hub from the tools tab, as a user does, and gives its page. */
    public com.mivivel.voice.business.mine.MineFragment mine() {
        MainActivity main = toMain();
        androidx.fragment.app.Fragment tools = tab(main, com.mivivel.voice.R.id.rb_meditation_music, 2);
        click(tools.getView().findViewById(com.mivivel.voice.R.id.my_voice));
        run(500);
        return (com.mivivel.voice.business.mine.MineFragment) find(com.mivivel.voice.business.mine.HomeMineActivity.class)
                .getSupportFragmentManager().findFragmentById(com.mivivel.voice.R.id.content);
    }

    /** Taps a view the way a finger does. */
    public void click(View view) {
        view.performClick();
        run(300);
    }

    /** Presses back on the top screen. */
    public void back() {
        Activity top = top();
        if (top != null) {
            top.onBackPressed();
        }
        run(300);
    }

    /** The text of every shown TextView (and button) of the screen, in layout order. */
    public static List<String> visibleText(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    public static List<String> visibleText(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
