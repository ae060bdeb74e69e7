/*
 * Helpers that play the Android host's part: they reset the process-wide state the app keeps in
 * statics, grant permissions, launch activities from the intents the app sends, run the main
 * looper while background requests finish, and close every screen afterwards. LAUNCHED is the one
 * shared state: launch adds each ActivityController to it, and closeAll ends them and clears it,
 * so a test should start with grantPermissions and end with closeAll. The two waits differ:
 * waitUntil only runs tasks that are already due, against a wall-clock deadline, while waitFor
 * also moves the looper clock forward so delayed posts fire.
 */
package com.brarilin.glt;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilin.glt.db.AppDatabase;
import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.login.LoginData;
import com.brarilin.glt.service.NetworkChangeReceiver;
import com.brarilin.glt.ui.patrol.PatrolJobSchedulerShadow;
import com.brarilin.glt.util.ClickableUtils;
import com.brarilin.glt.util.CommonUtil;
import com.brarilin.glt.util.SharedPreferenceUtil;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests and AppStart: a new run of the app, the grants the launcher asks
 * for, a login, runs of the main looper, and a launch of each activity the app starts, as Android
 * would.
 */
public final class ShellHost {

    /**
     * Every controller launched since the last closeAll, in launch order; closeAll walks it
     * backwards.
     */
    private static final List<ActivityController<? extends Activity>> LAUNCHED = new ArrayList<>();

    private ShellHost() {
    }

    /**
     * Closes every activity launched here, newest first, as leaving the app would: what they posted
     * runs while they stand, and they finish first, so the app's own isFinishing() checks hold off
     * work that ends later.
     */
    public static void closeAll() {
        // Runs what is already posted while the screens are still alive.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = LAUNCHED.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = LAUNCHED.get(i);
            // Screens that the app has already destroyed are skipped.
            if (!controller.get().isDestroyed()) {
                controller.get().finish();
                // The remaining lifecycle runs in the system's order: pause, stop, destroy.
                controller.pause().stop().destroy();
            }
        }
        LAUNCHED.clear();
        // Runs what the destroyed screens posted before the next test resets the statics.
        shadowOf(Looper.getMainLooper()).idle();
        forgetLastClick();
    }

    /** A new run of the app has no recent tap (the screens ignore taps soon after the last one). */
    public static void forgetLastClick() {
        ((AtomicLong) ReflectionHelpers.getStaticField(ClickableUtils.class, "lastTime")).set(0);
    }

    /**
     * Each test is a new run of the app: what the app keeps in static fields for the whole process
     * (the event bus, the database, the network receiver, JobIntentService's job scheduler, the last
     * tap, Glide with the application it started on) is forgotten, as a new process would, and so is
     * the work the device's job scheduler kept.
     */
    public static void newProcess() {
        // a start that failed (e.g. on an ended test's application) would block Glide for good
        Glide.tearDown();
        ReflectionHelpers.setStaticField(Glide.class, "isInitializing", false);
        // not closed: a late request of an ended test may still be opening it, and Room's close would deadlock with it
        ReflectionHelpers.setStaticField(AppDatabase.class, "INSTANCE", null);
        // With the default bus cleared, the next EventBus.getDefault builds a new bus with none of
        // the previous test's subscribers.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Both receiver statics are cleared so neither refers to the previous test's application.
        ReflectionHelpers.setStaticField(NetworkChangeReceiver.class, "sReceiver", null);
        ReflectionHelpers.setStaticField(NetworkChangeReceiver.class, "sContext", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        synchronized (PatrolJobSchedulerShadow.WORK) {
            PatrolJobSchedulerShadow.WORK.clear();
        }
        forgetLastClick();
    }

    /** A new run of the app, with the six permissions SplashActivity asks for granted, as a user would. */
    public static void grantPermissions() {
        // Because it resets first, any test that begins here gets fresh statics as well as granted
        // permissions.
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Logs the account in with the app's login call and keeps its session, as LoginActivity does. */
    public static void logIn(String account, String password) {
        SharedPreferenceUtil.putData("ForestManager", "UniqueId", CommonUtil.getUniqueId(RuntimeEnvironment.getApplication()));
        try {
            // execute() runs the request synchronously on the calling thread, so the session
            // exists by the time logIn returns.
            LoginData login = HttpService.getInstance().login(account, password).execute().body().getData();
            LoginData.save(login, account, password);
        } catch (IOException e) {
            // An I/O failure becomes an AssertionError, so the test fails without every caller
            // declaring IOException.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 s (the app's requests run on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The 20 s deadline uses the wall clock, because the app's requests finish on real
        // threads.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            // idle() runs only tasks that are already due and never moves the looper clock, so
            // delayed posts stay pending here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The 20 ms sleep gives background threads time to post their results to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Runs the main looper (and its clock, by step) until the condition holds; false after ~10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        // 200 rounds, each advancing the looper clock by 100 ms, allow up to 20 s of looper time,
        // while the real sleeps add up to about 10 s.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // With a condition that is already true, the call returns after one 100 ms step
            // without sleeping, which is how callers advance the clock by a fixed amount.
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure instead of throwing.
                return false;
            }
        }
        return false;
    }

    /** A user's pause before the next tap: the screens ignore taps within 500 ms (wall clock) of the last one. */
    public static void pauseBetweenTaps() {
        try {
            // 550 ms leaves 50 ms of margin over the 500 ms window, and it has to be real time
            // because that window reads the wall clock.
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the latest toast; the app's toasts (util.toast) show 300 ms after they are asked for. */
    public static String latestToast() {
        // 400 ms of looper time covers the 300 ms delay before the app's toasts show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown at all.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** Waits for the next activity the app starts and launches it; null if none comes. */
    public static Activity followNext() {
        final Intent[] next = new Intent[1];
        Application app = RuntimeEnvironment.getApplication();
        // Taking the intent off the application's queue consumes it, so a later call sees only
        // newer starts.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        if (next[0] == null) {
            // waitFor gave up after its 200 rounds with no activity started.
            return null;
        }
        return launch(next[0]);
    }

    /** Launches a screen with the intent the app sent (null: a start of its own); closeAll() ends it after the test. */
    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        // Registered before setup, so closeAll still finds the controller if setup throws.
        LAUNCHED.add(controller);
        // setup drives create, start and resume and makes the window visible before the activity
        // is returned.
        return controller.setup().get();
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            // The intent must name an explicit component, because the class is loaded by that
            // name.
            Activity activity = launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            // Runs the work the new screen posted while starting, before handing it back.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Row i of a list, scrolled to and laid out on a phone-sized screen. */
    public static View row(RecyclerView list, int i) {
        // Scrolling alone does not lay out the row; the exact 1080x1920 measure and layout make
        // the list create the view for position i.
        list.scrollToPosition(i);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Null if row i was still not laid out.
        return list.getLayoutManager().findViewByPosition(i);
    }

    /** Whether a toast with this text was shown (a system toast, or util.toast's own view). */
    public static boolean toastShown(String text) {
        // ShadowToast matches toasts that were shown with plain text.
        if (ShadowToast.showedToast(text)) {
            return true;
        }
        // Toasts with their own view are searched through that view's TextViews instead.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (shows(toast.getView(), text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a TextView under this view shows exactly this text. */
    public static boolean findText(View view, String text) {
        return shows(view, text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            // The whole text must match exactly, not as a substring.
            return text.equals(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            // Searches depth first through every child, and the first match ends the search.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
