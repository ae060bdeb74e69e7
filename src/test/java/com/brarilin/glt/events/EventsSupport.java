package com.brarilin.glt.events;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilin.glt.util.CommonUtil;
import com.brarilin.glt.util.SharedPreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.StandInServer;

/** Shared steps of the events tests: the stand-in server, a logged-in user, waiting, intents. */
final class EventsSupport {

    private EventsSupport() {
    }

    /** Starts the stand-in and stores the session of the seeded ranger, as a login does. */
    static StandInServer loggedIn() {
        StandInServer server = StandInServer.start();
        SharedPreferenceUtil.putData("ForestManager", "Token", server.account(StandInServer.RANGER).token);
        SharedPreferenceUtil.putData("ForestManager", "UserId", server.account(StandInServer.RANGER).userId);
        SharedPreferenceUtil.putData("ForestManager", "UniqueId", CommonUtil.getUniqueId(RuntimeEnvironment.getApplication()));
        return server;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The text of the last toast: the app's toasts show 300 ms after ToastUtils.show. */
    static String toast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent an app entry point (a static start method) sends from a screen. */
    static Intent intentOf(Consumer<Activity> start) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(host);
        return shadowOf(host).getNextStartedActivity();
    }

    /** Row i of a list, laid out. */
    static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(i);
    }
}
