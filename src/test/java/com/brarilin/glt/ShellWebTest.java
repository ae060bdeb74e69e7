/*
 * Checks the web pages that the main screens host. It covers the URL each statistics, me, event
 * and news page loads, and how the home tabs show or hide those pages. It also covers how the me
 * page gets a red-dot script once a newer version is known, and how the page bridge named android
 * starts native screens. Each test logs in through ShellHomeTest.loginAs against the server kept
 * in the static field, taps with tap, and follows started activities with ShellHost.followNext.
 * page reaches the ShadowWebView whose last loaded URL the assertions read. Tests that change the
 * server version or static flags restore them in finally.
 */
package com.brarilin.glt;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.brarilin.glt.ui.event.EventHandlerActivity;
import com.brarilin.glt.ui.main.HuLinYuanMainActivity;
import com.brarilin.glt.ui.main.JianGuanYuanMainActivity;
import com.brarilin.glt.ui.main.ProvinceCityUserMainActivity;
import com.brarilin.glt.ui.me.MeActivity;
import com.brarilin.glt.ui.patrol.PatrolVersion2Activity;
import com.brarilin.glt.ui.statistics.StatisticsFragment;
import com.brarilin.glt.ui.web.CustomWebActivity;
import com.brarilin.glt.ui.web.CustomWebFragment;
import com.brarilin.glt.ui.web.JavaScriptinterface;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShellWebTest {

    /**
     * Kept so tests can read account tokens and change the latest version on the running server.
     */
    private static StandInServer server;

    @BeforeClass
    public static void server() {
        server = StandInServer.start();
    }

    @Before
    public void setUp() {
        ShellHost.grantPermissions();
    }

    @After
    public void tearDown() {
        ShellHost.closeAll();
    }

    /** The platform web view that the X5 view of a web fragment wraps. */
    private static ShadowWebView page(Fragment fragment) {
        WebView x5 = fragment.getView().findViewById(R.id.web_view);
        // The wrapper's getView() is cast to the platform WebView so shadowOf yields a
        // ShadowWebView; the cast throws ClassCastException if the inner view is anything else.
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    private static List<StatisticsFragment> statistics(FragmentActivity activity) {
        List<StatisticsFragment> pages = new ArrayList<>();
        // Keeps the fragment manager's order, so index 0 is the first statistics page and index 1
        // the one added by the second tab.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof StatisticsFragment) {
                pages.add((StatisticsFragment) f);
            }
        }
        return pages;
    }

    /** A tap a user makes a moment after the last one (the screens ignore taps within 500 ms). */
    private static void tap(Activity activity, int id) throws InterruptedException {
        // Both the wall clock and the main looper clock move 600 ms, so a 500 ms guard sees the
        // interval whichever of the two it reads.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(id).performClick();
        // The condition holds at once, so the call returns on its first check and never waits for
        // a particular state.
        ShellHost.waitFor(() -> true);
    }

    @Test
    public void supervisorHomeSwitchesBetweenItsTwoStatisticsPages() throws InterruptedException {
        JianGuanYuanMainActivity home = (JianGuanYuanMainActivity) ShellHomeTest.loginAs(StandInServer.SUPERVISOR, StandInServer.SUPERVISOR_PASSWORD);
        List<StatisticsFragment> pages = statistics(home);
        // At start only the first tab's statistics page exists; tapping the right tab adds the
        // second, so the count goes from 1 to 2.
        assertEquals(1, pages.size());
        String url = page(pages.get(0)).getLastLoadedUrl();
        // The supervisor gets UserLevel=3 and uiStyleType=1; the province test expects UserLevel=1
        // and uiStyleType=2 on the same page.
        assertTrue(url, url.startsWith("http://service.example:8004/ForestApp/h5/provincial/patrolandStatisticsPage.html?UserLevel=3&uiStyleType=1&tab=0"));
        // The token in the URL must be the one the server holds for the supervisor account.
        assertTrue(url, url.contains("Token=" + server.account(StandInServer.SUPERVISOR).token));

        tap(home, R.id.btn_tab_r);
        pages = statistics(home);
        assertEquals(2, pages.size());
        // The tab switch hides the first page instead of removing it, so the same two fragment
        // objects are still checked after switching back.
        assertTrue(pages.get(0).isHidden());
        assertTrue(page(pages.get(1)).getLastLoadedUrl().contains("&tab=1"));
        tap(home, R.id.btn_tab_l);
        assertFalse(pages.get(0).isHidden());
        assertTrue(pages.get(1).isHidden());
    }

    @Test
    public void provinceHomePagesThroughItsTwoStatisticsPages() throws InterruptedException {
        ProvinceCityUserMainActivity home = (ProvinceCityUserMainActivity) ShellHomeTest.loginAs(StandInServer.PROVINCE, StandInServer.PROVINCE_PASSWORD);
        // The province home pages through a ViewPager rather than hiding fragments, so tab_1 is
        // checked through the pager's current item.
        ViewPager pager = home.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        String url = page(statistics(home).get(0)).getLastLoadedUrl();
        assertTrue(url, url.contains("patrolandStatisticsPage.html?UserLevel=1&uiStyleType=2&tab=0"));
        tap(home, R.id.tab_1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(page(statistics(home).get(1)).getLastLoadedUrl().contains("&tab=1"));
    }

    @Test
    public void mePageShowsTheRedDotOnceANewerVersionIsKnown() throws InterruptedException {
        server.setLatestVersion("1.5.0.23", "新版本说明");
        try {
            Activity home = ShellHomeTest.loginAs(StandInServer.SUPERVISOR, StandInServer.SUPERVISOR_PASSWORD);
            tap(home, R.id.iv_me);
            MeActivity me = (MeActivity) ShellHost.followNext();
            CustomWebFragment fragment = (CustomWebFragment) me.getSupportFragmentManager().findFragmentById(R.id.container);
            ShadowWebView web = page(fragment);
            assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("http://service.example:8004/ForestApp/h5/provincial/huliny.html?"));
            // the page finishes loading once the version check has answered
            assertTrue(ShellHost.waitFor(() -> com.brarilin.glt.common.VersionUpdate.hasNewVersion));
            // Robolectric's WebView does not load pages, so onPageFinished is called by hand with
            // the loaded URL. The fragment must then load javascript:hulinyOpt.showRedDot(), which
            // becomes the last loaded URL.
            web.getWebViewClient().onPageFinished((android.webkit.WebView) ((WebView) fragment.getView().findViewById(R.id.web_view)).getView(), web.getLastLoadedUrl());
            assertTrue(ShellHost.waitFor(() -> "javascript:hulinyOpt.showRedDot()".equals(web.getLastLoadedUrl())));

            // a check that answers while a "me" page is open marks it at once
            com.brarilin.glt.common.VersionUpdate.hasNewVersion = false;
            // Clearing the flag above means the second red dot can only come from the check
            // started below, while the me page is open.
            server.setLatestVersion("1.5.1.7", "新版本说明");
            tap(home, R.id.iv_me);
            MeActivity again = (MeActivity) ShellHost.followNext();
            ShadowWebView open = page(again.getSupportFragmentManager().findFragmentById(R.id.container));
            // A check started from the home activity, with true as its second argument; its answer
            // must reach the me page that is already open.
            new com.brarilin.glt.common.VersionUpdate((AppCompatActivity) home, true).checkUpdateVersion();
            assertTrue(ShellHost.waitFor(() -> "javascript:hulinyOpt.showRedDot()".equals(open.getLastLoadedUrl())));
            assertTrue(com.brarilin.glt.common.VersionUpdate.hasNewVersion);
        } finally {
            // Restores the server's announced version and clears the static flag so later tests do
            // not start with a known newer version.
            server.setLatestVersion("1.5.0.18", "修复已知问题");
            com.brarilin.glt.common.VersionUpdate.hasNewVersion = false;
        }
    }

    @Test
    public void eventHandlingPageOpensFromThePatrollerHome() throws InterruptedException {
        Activity home = ShellHomeTest.loginAs(StandInServer.RANGER, StandInServer.RANGER_PASSWORD);
        assertTrue(home instanceof HuLinYuanMainActivity);
        // On the ranger home, the patrol-record item leads to EventHandlerActivity, whose
        // container fragment loads eventHandle.html.
        tap(home, R.id.item_patrol_record);
        EventHandlerActivity events = (EventHandlerActivity) ShellHost.followNext();
        CustomWebFragment fragment = (CustomWebFragment) events.getSupportFragmentManager().findFragmentById(R.id.container);
        String url = page(fragment).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://service.example:8004/ForestApp/h5/eventHandle.html?"));
    }

    @Test
    public void pageBridgeStartsAPatrolForASupervisor() throws InterruptedException {
        Activity home = ShellHomeTest.loginAs(StandInServer.SUPERVISOR, StandInServer.SUPERVISOR_PASSWORD);
        tap(home, R.id.iv_me);
        MeActivity me = (MeActivity) ShellHost.followNext();
        Fragment fragment = me.getSupportFragmentManager().findFragmentById(R.id.container);
        // Fetches the object the me page registered on its web view under the name android;
        // calling it from Java does what a script call from the page would.
        JavaScriptinterface bridge = (JavaScriptinterface) page(fragment).getJavascriptInterface("android");
        assertNotNull(bridge);
        bridge.startPatrolActivity();
        // The patrol screen is started from the me activity itself, so its shadow holds the
        // intent.
        Intent next = shadowOf(me).getNextStartedActivity();
        assertEquals(PatrolVersion2Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aNewsOrganizationOpensTheNewsListPage() throws InterruptedException {
        synchronized (server.store) {
            // Added once under the store lock; the null check stops a second run against the same
            // server from adding the account twice.
            if (server.account("newsdesk") == null) {
                Store.Account news = new Store.Account();
                news.account = "newsdesk";
                news.password = "news123";
                news.userId = "190";
                news.realName = "宣传中心";
                news.level = "3";
                news.type = "2";
                news.orgCode = "02003001";
                news.lzid = "290";
                news.token = "token-newsdesk";
                server.store.accounts.add(news);
            }
        }
        Activity home = ShellHomeTest.loginAs("newsdesk", "news123");
        // This level 3, type 2 account lands on the same main activity as the supervisor, yet its
        // event-report item is expected to open CustomWebActivity on jxzxlist.html.
        assertTrue(String.valueOf(home), home instanceof JianGuanYuanMainActivity);
        tap(home, R.id.item_event_report);
        CustomWebActivity news = (CustomWebActivity) ShellHost.followNext();
        Fragment fragment = news.getSupportFragmentManager().findFragmentById(R.id.container);
        String url = page(fragment).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://service.example:8004/ForestApp/h5/jxzxlist.html?"));
        // The news page carries the token stored for newsdesk, token-newsdesk.
        assertTrue(url, url.contains("Token=token-newsdesk"));
    }
}
