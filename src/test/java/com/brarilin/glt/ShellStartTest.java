package com.brarilin.glt;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.brarilin.glt.db.ReLoginConfig;
import com.brarilin.glt.ui.SplashActivity;
import com.brarilin.glt.ui.login.LoginActivity;
import com.brarilin.glt.ui.main.HuLinYuanMainActivity;
import com.brarilin.glt.ui.main.JianGuanYuanMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShellStartTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        ShellHost.grantPermissions();
    }

    @After
    public void tearDown() {
        ShellHost.closeAll();
    }

    @Test
    public void freshInstallRoutesSplashToLogin() {
        Intent launcher = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

        ShellHost.launch(launcher);
        Activity next = ShellHost.followNext();
        assertTrue(String.valueOf(next), next instanceof LoginActivity);
    }

    /** A session as an earlier run of this version left it: account, password and more. */
    private static void savedSession(String account, String password, String orgCode, String token) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("version", 0).edit().putInt("version", ReLoginConfig.getCurrentVersionCode()).commit();
        app.getSharedPreferences("ForestManager", 0).edit().putString("UserAccount", account).putString("UserPassword", password)
                .putString("OrgnaizationCode", orgCode).putString("Token", token).commit();
    }

    private static Activity launchApp() {
        ShellHost.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return ShellHost.followNext();
    }

    @Test
    public void savedAccountLogsInSilently() {
        savedSession(StandInServer.SUPERVISOR, StandInServer.SUPERVISOR_PASSWORD, null, null);
        Activity next = launchApp();
        assertTrue(String.valueOf(next), next instanceof JianGuanYuanMainActivity);
        assertEquals("03001", RuntimeEnvironment.getApplication().getSharedPreferences("ForestManager", 0).getString("OrgnaizationCode", null));
    }

    @Test
    public void expiredTokenSendsTheUserBackToLogin() {
        savedSession(StandInServer.RANGER, StandInServer.RANGER_PASSWORD, "03002", "expired-token");
        Activity main = launchApp();
        assertTrue(String.valueOf(main), main instanceof HuLinYuanMainActivity);
        Activity next = ShellHost.followNext();
        assertTrue(String.valueOf(next), next instanceof LoginActivity);
        assertEquals(1, next.getIntent().getIntExtra("loginType", 0));
        assertTrue(ShellHost.waitFor(() -> ShellHost.toastShown("登录已过期，请重新登录")));
    }
}
