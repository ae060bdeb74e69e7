package com.brarilin.glt.dispatch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarilin.glt.util.CommonUtil;
import com.brarilin.glt.util.SharedPreferenceUtil;
import com.tencent.smtt.sdk.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Shared steps of the dispatch tests: the stand-in server, a logged-in user, waiting, lists, web maps. */
final class DispatchSupport {

    private DispatchSupport() {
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i of a list, scrolled to and laid out. */
    static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(i);
    }

    /** The system WebView the X5 WebView runs on (no X5 core here), seen through its shadow. */
    static ShadowWebView web(WebView webView) {
        return shadowOf((android.webkit.WebView) webView.getView());
    }

    /** The page of a web map reports it has loaded. */
    static void pageFinished(WebView webView) {
        android.webkit.WebView view = (android.webkit.WebView) webView.getView();
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }
}
