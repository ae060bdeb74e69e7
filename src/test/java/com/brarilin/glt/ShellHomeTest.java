/*
 * Checks the signed-in home screen and the screens around it end to end against StandInServer: the
 * patrol calendar's counts, the version check and update download, log feedback upload,
 * double-back exit, and the start-patrol entry. The server starts once per class and its state
 * carries over between tests, so tests that change it restore it in finally blocks. setUp gives
 * every test a fresh process state with permissions granted, and tearDown closes every launched
 * screen so posted work does not leak into the next test. Most tests enter through loginAs and
 * then poll with ShellHost.waitFor, because server answers arrive on other threads.
 */
package com.brarilin.glt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.db.entity.LogData;
import com.brarilin.glt.ui.SplashActivity;
import com.brarilin.glt.ui.login.LoginActivity;
import com.brarilin.glt.ui.main.HuLinYuanMainActivity;
import com.brarilin.glt.ui.patrol.PatrolTaskActivity;
import com.brarilin.glt.widget.update.AppUpdateDialog;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShellHomeTest {

    /**
     * Kept so tests can seed records, read uploaded logs and change the version on offer.
     */
    private static StandInServer server;

    @BeforeClass
    public static void server() {
        server = StandInServer.start();
    }

    @Before
    public void setUp() {
        // Resets static state and grants permissions before each test; it must run before any
        // launch.
        ShellHost.grantPermissions();
    }

    @After
    public void tearDown() {
        // Closes screens newest first and runs what they posted, so no screen outlives its test.
        ShellHost.closeAll();
    }

    /** Logs in on the login screen as SplashActivity opens it, and follows to the main screen. */
    static Activity loginAs(String account, String password) {
        // The login screen is launched directly rather than through SplashActivity; the result is
        // the screen the login click starts, or null when waitFor gives up.
        LoginActivity login = (LoginActivity) ShellHost.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return ShellHost.followNext();
    }

    @Test
    public void patrollerCalendarShowsThisMonthFromTheServer() {
        // a patrol of today, kept by the stand-in
        Store.Record record = new Store.Record();
        // A random guid keeps this record distinct from any the server already holds.
        record.guid = UUID.randomUUID().toString();
        record.owner = server.account(StandInServer.RANGER);
        // The start time is formatted with the store's own pattern, so its prefix lines up with
        // the server's records.
        record.startTime = new SimpleDateFormat(Store.TIME).format(new Date());
        // The store is shared with the server, so both the add and the count hold its monitor.
        synchronized (server.store) {
            server.store.records.add(record);
        }
        int total;
        synchronized (server.store) {
            // Counts the account's records whose start time shares its first seven characters with
            // the new record; this runs before login, so the expected total already includes that
            // record.
            total = (int) server.store.records.stream().filter(r -> r.owner == record.owner && r.startTime.startsWith(record.startTime.substring(0, 7))).count();
        }

        Activity main = loginAs(StandInServer.RANGER, StandInServer.RANGER_PASSWORD);
        // The message argument names the screen that was reached when it is not the main screen.
        assertTrue(String.valueOf(main), main instanceof HuLinYuanMainActivity);
        TextView count = main.findViewById(R.id.tv_total_count);
        String expected = main.getString(R.string.patrol_total_count, String.valueOf(total));
        // The total arrives from the server after the screen opens, so the text is polled rather
        // than read once.
        assertTrue(count.getText().toString(), ShellHost.waitFor(() -> expected.contentEquals(count.getText())));

        MaterialCalendarView calendar = main.findViewById(R.id.calendarView);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, and the calendar's current date is expected to use the
        // same numbering.
        assertEquals(now.get(Calendar.MONTH), calendar.getCurrentDate().getMonth());
        // the title names this month
        String title = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月";
        // The title adds 1 to the zero-based month, so index 0 appears as month 1.
        assertTrue(ShellHost.findText(main.getWindow().getDecorView(), title));

        // paging back shows and asks for the month before (the seeded account patrolled in none)
        calendar.goToPrevious();
        // Calendar.add wraps across years, so paging back from month 1 expects month 12 of the
        // year before.
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        assertTrue(ShellHost.findText(main.getWindow().getDecorView(), before.get(Calendar.YEAR) + "年" + (before.get(Calendar.MONTH) + 1) + "月"));
        String none = main.getString(R.string.patrol_total_count, "0");
        // The previous month's figure also comes from the server, so the count is polled until it
        // reads 0.
        assertTrue(count.getText().toString(), ShellHost.waitFor(() -> none.contentEquals(count.getText())));
    }

    @Test
    public void theAppsOwnVersionOffersNoUpdate() {
        // This relies on the server's default latest version, which the other tests restore in
        // their finally blocks.
        loginAs(StandInServer.RANGER, StandInServer.RANGER_PASSWORD);
        // Twenty one-step waits give the version check 2 s of looper time before the test asserts
        // that nothing was offered.
        for (int i = 0; i < 20; i++) {
            ShellHost.waitFor(() -> true);
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        // The static flag is checked too, so an update that was found but not shown as a dialog
        // still fails the test.
        assertFalse(com.brarilin.glt.common.VersionUpdate.hasNewVersion);
    }

    @Test
    public void anOlderServerVersionOffersNoUpdate() {
        // 1.4.9.21 against the installed 1.5.0.18: the larger minor part decides
        server.setLatestVersion("1.4.9.21", "旧版本");
        try {
            loginAs(StandInServer.RANGER, StandInServer.RANGER_PASSWORD);
            for (int i = 0; i < 20; i++) {
                ShellHost.waitFor(() -> true);
            }
            assertFalse(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        } finally {
            server.setLatestVersion("1.5.0.18", "修复已知问题");
        }
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() {
        // A version one build above the installed one should be offered.
        server.setLatestVersion("1.5.0.19", "新版本说明");
        try {
            loginAs(StandInServer.RANGER, StandInServer.RANGER_PASSWORD);
            // The dialog appears only after the version check returns, hence the poll.
            assertTrue(ShellHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(ShellHost.findText(dialog.getWindow().getDecorView(), "新版本说明"));
            // The button starts the download, and the test then waits for the install intent.
            dialog.findViewById(R.id.btn_right_now).performClick();

            // A one-element array lets the lambda store the intent it takes off the queue.
            Intent[] install = new Intent[1];
            // getNextStartedActivity removes the intent, so the one that ended the wait is the one
            // kept in install[0].
            assertTrue(ShellHost.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The install intent must carry a content URI under the asserted authority, not a file
            // path.
            assertEquals("content", install[0].getData().getScheme());
            assertEquals("com.brarilin.forestmanager.fileProvider", install[0].getData().getAuthority());
            File apk = new File(Environment.getExternalStorageDirectory(), "ForestManager/apk/ForestManager_1.5.0.19.apk");
            // File.length is 0 for a missing file, so this checks both that the APK was saved and
            // that it is not empty.
            assertTrue(apk.length() > 0);
        } finally {
            server.setLatestVersion("1.5.0.18", "修复已知问题");
        }
    }

    @Test
    public void feedbackUploadsTheStoredLogsAndClearsThem() {
        // the launcher fetches the log host; the login stores log rows
        ShellHost.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The launcher's next screen is followed and then dropped; only what the launcher did on
        // the way is needed.
        ShellHost.followNext();
        loginAs(StandInServer.RANGER, StandInServer.RANGER_PASSWORD);
        // Rows that the login wrote to the local log table; at least one is needed for an upload
        // to be visible.
        List<LogData> stored = DBHelper.getInstance().getLogDao().getAllLog();
        assertTrue(stored.size() > 0);
        // Logs the server held before the feedback, so only the new tail is counted.
        int before = server.logs().size();

        Activity feedback = ShellHost.launch(new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class));
        // The feedback screen is expected to finish by itself, which marks the end of its upload.
        assertTrue(ShellHost.waitFor(feedback::isFinishing));
        assertTrue(DBHelper.getInstance().getLogDao().getAllLog().isEmpty());
        // Each stored row should arrive as exactly one feedback entry for the account, so the
        // counts must match.
        long uploaded = server.logs().subList(before, server.logs().size()).stream()
                .filter(e -> "feedback".equals(e.logType) && StandInServer.RANGER.equals(e.account)).count();
        assertEquals(stored.size(), uploaded);
        assertTrue(ShellHost.waitFor(() -> ShellHost.toastShown("上报完成，请联系技术人员查看问题")));

        // offline nothing is reported, and the back control closes the screen
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The network is reported absent before this second screen opens; its back control must
        // still finish it at once.
        Activity offline = ShellHost.launch(new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class));
        offline.findViewById(R.id.back_tv).performClick();
        assertTrue(offline.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        Activity home = loginAs(StandInServer.RANGER, StandInServer.RANGER_PASSWORD);
        // One ACTION_DOWN event is reused for all three presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(ShellHost.waitFor(() -> ShellHost.toastShown("再按一次返回键退出程序")));
        // The first press only warns; the screen stays open.
        assertFalse(home.isFinishing());
        // after two seconds the first press is forgotten
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // idleFor moved the looper clock, not the wall clock, 2 s ahead, so this press counts as a
        // new first press and the screen stays open.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        // A press inside the window after that one ends the screen.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void startPatrolOpensThePatrolScreen() {
        Activity home = loginAs(StandInServer.RANGER, StandInServer.RANGER_PASSWORD);
        LocationManager location = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // GPS is set enabled on the LocationManager shadow before the tap.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        home.findViewById(R.id.item_start_patrol).performClick();
        // The started intent is only inspected, not launched, so the patrol screen itself never
        // runs.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PatrolTaskActivity.class.getName(), next.getComponent().getClassName());
    }
}
