/*
 * Helpers for the dispatch tests that set up app and server state before a screen runs and then
 * drive the main looper and web maps. loggedIn starts a StandInServer and writes the seeded
 * ranger's token, user id and device id into the "ForestManager" preferences of a fresh app run.
 * newDispatch adds a dispatch to that server's store, so it needs the server that loggedIn
 * returned. The other methods feed GPS fixes, flush the main looper and fire the page-loaded
 * callback of the system WebView that backs an X5 WebView.
 */
package com.brarilin.glt.dispatch;

import static com.brarilin.glt.ShellHost.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.brarilin.glt.ShellHost;
import com.brarilin.glt.util.CommonUtil;
import com.brarilin.glt.util.SharedPreferenceUtil;
import com.tencent.smtt.sdk.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.Store;

/** Shared steps of the dispatch tests: the stand-in server, a logged-in user, waiting, lists, web maps. */
final class DispatchSupport {

    private DispatchSupport() {
    }

    /** Starts the stand-in and stores the session of the seeded ranger, as a login does, in a new run of the app. */
    static StandInServer loggedIn() {
        StandInServer server = StandInServer.start();
        // The new run is started before the session is written, so the preferences belong to this
        // run and not to the previous one.
        ShellHost.newProcess();
        SharedPreferenceUtil.putData("ForestManager", "Token", server.account(StandInServer.RANGER).token);
        SharedPreferenceUtil.putData("ForestManager", "UserId", server.account(StandInServer.RANGER).userId);
        // The id comes from the same CommonUtil call the app makes, so the stored UniqueId matches
        // what the app computes for this device.
        SharedPreferenceUtil.putData("ForestManager", "UniqueId", CommonUtil.getUniqueId(RuntimeEnvironment.getApplication()));
        return server;
    }

    /** A dispatch of its own for one test, with the ranger and the supervisor taking part. */
    static Store.Dispatch newDispatch(StandInServer server) {
        Store.Dispatch d = new Store.Dispatch();
        // The id is the text "900" followed by the store's next id, so newId() returning 5 gives
        // "9005".
        d.id = "900" + server.store.newId();
        d.title = "测试调度";
        // The account lookups and the insertion happen under the store's monitor, so the dispatch
        // joins dispatches with both participants already in place.
        synchronized (server.store) {
            d.participants.add(server.account(StandInServer.RANGER));
            d.participants.add(server.account(StandInServer.SUPERVISOR));
            server.store.dispatches.add(d);
        }
        return d;
    }

    /** A file the capture screens would have written. */
    static String capturedFile(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The file holds its own name's bytes, so it is never empty and two names give two
        // different contents.
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }

    /** A GPS fix, delivered until the condition holds. */
    static void fixUntil(String what, double lon, double lat, BooleanSupplier condition) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        fix.setTime(System.currentTimeMillis());
        // The fix is sent again on every check of the condition, so a location listener the app
        // registers only after the first check still receives it.
        waitUntil(what, () -> {
            shadowOf(lm).simulateLocation(fix);
            return condition.getAsBoolean();
        });
    }

    /** Whether the app showed this toast (ToastUtils shows it 300 ms after the call). */
    static boolean toasted(String text) {
        // Running 400 ms of delayed main-looper work covers the 300 ms toast delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return ShellHost.toastShown(text);
    }

    static void idle() {
        // Runs only the main-looper tasks that are already due, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system WebView the X5 WebView runs on (no X5 core here), seen through its shadow. */
    static ShadowWebView web(WebView webView) {
        return shadowOf((android.webkit.WebView) webView.getView());
    }

    /** The page of a web map reports it has loaded. */
    static void pageFinished(WebView webView) {
        android.webkit.WebView view = (android.webkit.WebView) webView.getView();
        // No page actually loads here, so the client's onPageFinished is called directly with the
        // last URL passed to loadUrl. This needs a client set and a page requested first.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }
}
