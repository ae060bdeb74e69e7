/*
 * Drives the start path from SplashActivity. On a fresh install it must lead to LoginActivity, and
 * one denied permission must stop it behind a warning dialog. A session saved in shared
 * preferences must sign in without the form, or return to login when the server refuses the saved
 * token. savedSession writes the preference files before the launch, and launchApp starts the
 * splash screen as the launcher does and follows to the next activity.
 */
package com.brarilin.glt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        // followNext returns the activity the splash screen started, so this test checks where
        // that start leads, not the splash screen itself.
        Activity next = ShellHost.followNext();
        assertTrue(String.valueOf(next), next instanceof LoginActivity);
    }

    @Test
    public void oneDeniedPermissionShowsTheDialogAndNoLogin() {
        Application app = RuntimeEnvironment.getApplication();
        // Two permissions are denied, so the splash screen requests exactly those two, which the
        // length check then confirms.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity splash = ShellHost.launch(new Intent(app, SplashActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(2, asked.requestedPermissions.length);
        shadowOf(app).getNextStartedActivity(); // the system's permission prompt

        // storage granted, camera denied
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Idling the main looper runs the work that onRequestPermissionsResult posted, including
        // the dialog it shows.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("使用警告", shadowOf(dialog).getTitle().toString());
        // A single denied result is enough to keep the splash screen from starting login or any
        // other activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A session as an earlier run of this version left it: account, password and more. */
    private static void savedSession(String account, String password, String orgCode, String token) {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so both files already hold their values when launchApp
        // starts the splash screen.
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
        // No org code or token is saved, so the org code 03001 found afterwards can only have come
        // from the server's answer to the silent login.
        savedSession(StandInServer.SUPERVISOR, StandInServer.SUPERVISOR_PASSWORD, null, null);
        Activity next = launchApp();
        assertTrue(String.valueOf(next), next instanceof JianGuanYuanMainActivity);
        assertEquals("03001", RuntimeEnvironment.getApplication().getSharedPreferences("ForestManager", 0).getString("OrgnaizationCode", null));
    }

    @Test
    public void expiredTokenSendsTheUserBackToLogin() {
        // The saved token expired-token is the one the server refuses. The main screen therefore
        // opens first, and only after the server's reply is login opened again.
        savedSession(StandInServer.RANGER, StandInServer.RANGER_PASSWORD, "03002", "expired-token");
        Activity main = launchApp();
        assertTrue(String.valueOf(main), main instanceof HuLinYuanMainActivity);
        Activity next = ShellHost.followNext();
        assertTrue(String.valueOf(next), next instanceof LoginActivity);
        // loginType 1 is the extra that marks this return to login, unlike the fresh-install
        // route, which starts LoginActivity without it.
        assertEquals(1, next.getIntent().getIntExtra("loginType", 0));
        assertTrue(ShellHost.waitFor(() -> ShellHost.toastShown("登录已过期，请重新登录")));
    }
}
