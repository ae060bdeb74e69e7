package com.brarilin.glt;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilin.glt.service.NetworkChangeReceiver;
import com.brarilin.glt.util.ClickableUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the shell tests and AppStart: grants what the launcher asks for, runs the
 * main looper, and launches each activity the app starts, as Android would.
 */
public final class ShellHost {

    private static final List<ActivityController<? extends Activity>> LAUNCHED = new ArrayList<>();

    private ShellHost() {
    }

    /** Closes every activity launched here, newest first, as leaving the app would. */
    public static void closeAll() {
        for (int i = LAUNCHED.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = LAUNCHED.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        LAUNCHED.clear();
        shadowOf(Looper.getMainLooper()).idle();
        forgetLastClick();
    }

    /** A new run of the app has no recent tap (the screens ignore taps soon after the last one). */
    public static void forgetLastClick() {
        try {
            Field lastTime = ClickableUtils.class.getDeclaredField("lastTime");
            lastTime.setAccessible(true);
            ((AtomicLong) lastTime.get(null)).set(0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each test is a new run of the app: a receiver another test's activities left registered on
     * their (now gone) application is forgotten, as a new process would. Then the six permissions
     * SplashActivity asks for are granted, as a user would.
     */
    public static void grantPermissions() {
        try {
            for (String name : new String[]{"sReceiver", "sContext"}) {
                Field field = NetworkChangeReceiver.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        forgetLastClick();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Runs the main looper (and its clock, by step) until the condition holds; false after ~10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Waits for the next activity the app starts and launches it; null if none comes. */
    public static Activity followNext() {
        final Intent[] next = new Intent[1];
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        if (next[0] == null) {
            return null;
        }
        return launch(next[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            LAUNCHED.add(controller);
            Activity activity = controller.setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a toast with this text was shown (a system toast, or util.toast's own view). */
    public static boolean toastShown(String text) {
        if (ShadowToast.showedToast(text)) {
            return true;
        }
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
            return text.equals(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
