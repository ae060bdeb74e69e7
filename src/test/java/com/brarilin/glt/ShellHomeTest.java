package com.brarilin.glt;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brarilin.glt.ui.login.LoginActivity;
import com.brarilin.glt.ui.main.HuLinYuanMainActivity;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import standin.StandInServer;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShellHomeTest {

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

    /** Logs in on the login screen as SplashActivity opens it, and follows to the main screen. */
    static Activity loginAs(String account, String password) {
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
        record.guid = UUID.randomUUID().toString();
        record.owner = server.account(StandInServer.RANGER);
        record.startTime = new SimpleDateFormat(Store.TIME).format(new Date());
        synchronized (server.store) {
            server.store.records.add(record);
        }
        int total;
        synchronized (server.store) {
            total = (int) server.store.records.stream().filter(r -> r.owner == record.owner && r.startTime.startsWith(record.startTime.substring(0, 7))).count();
        }

        Activity main = loginAs(StandInServer.RANGER, StandInServer.RANGER_PASSWORD);
        assertTrue(String.valueOf(main), main instanceof HuLinYuanMainActivity);
        TextView count = main.findViewById(R.id.tv_total_count);
        String expected = main.getString(R.string.patrol_total_count, String.valueOf(total));
        assertTrue(count.getText().toString(), ShellHost.waitFor(() -> expected.contentEquals(count.getText())));

        MaterialCalendarView calendar = main.findViewById(R.id.calendarView);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.MONTH), calendar.getCurrentDate().getMonth());
        // the title names this month
        String title = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月";
        assertTrue(ShellHost.findText(main.getWindow().getDecorView(), title));
    }
}
