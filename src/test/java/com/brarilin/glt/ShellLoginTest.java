/*
 * Drives the login screen under Robolectric against a StandInServer started once for the class.
 * Each test opens LoginActivity through openLogin and fills the form through type. It then checks
 * the activity started next, the toast shown, or what was saved in the ForestManager shared
 * preferences. ShellHost grants permissions before each test and closes what was launched after
 * it, so every test starts from a newly launched login screen. The channel test changes
 * process-wide settings, and its finally block resets the force-dev flag and the HTTP service
 * whether or not its assertions pass.
 */
package com.brarilin.glt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;

import com.brarilin.glt.common.ChannelHelper;
import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.ui.login.LoginActivity;
import com.brarilin.glt.ui.main.HuLinYuanMainActivity;
import com.brarilin.glt.ui.main.JianGuanYuanMainActivity;
import com.brarilin.glt.ui.main.ProvinceCityUserMainActivity;
import com.brarilin.glt.widget.BaseUrlSettingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShellLoginTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        // Runs before every launch so the permission checks pass; ShellStartTest denies some on
        // purpose to reach the other path.
        ShellHost.grantPermissions();
    }

    @After
    public void tearDown() {
        ShellHost.closeAll();
    }

    /** The login screen as SplashActivity opens it on a fresh install. */
    private static LoginActivity openLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        LoginActivity login = (LoginActivity) ShellHost.launch(intent);
        // type() clicks btn_login, so the screen must reach the state where that button is enabled
        // before any test acts on it.
        ShellHost.waitFor(() -> login.findViewById(R.id.btn_login).isEnabled());
        return login;
    }

    /**
     * Sets both fields before the click, even when one of them is empty; formRules depends on the
     * screen itself refusing an empty field.
     */
    private static void type(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void loginOpensTheMainScreenOfTheRole() {
        // Each row holds account, password and the class name of the expected main activity; the
        // province and city accounts both expect ProvinceCityUserMainActivity.
        String[][] roles = {
                {StandInServer.RANGER, StandInServer.RANGER_PASSWORD, HuLinYuanMainActivity.class.getName()},
                {StandInServer.SUPERVISOR, StandInServer.SUPERVISOR_PASSWORD, JianGuanYuanMainActivity.class.getName()},
                {StandInServer.PROVINCE, StandInServer.PROVINCE_PASSWORD, ProvinceCityUserMainActivity.class.getName()},
                {StandInServer.CITY, StandInServer.CITY_PASSWORD, ProvinceCityUserMainActivity.class.getName()}};
        for (String[] role : roles) {
            // The screen is opened again for every role, because a successful login finishes the
            // login activity, as the isFinishing check below confirms.
            LoginActivity login = openLogin();
            type(login, role[0], role[1]);
            Intent[] next = new Intent[1];
            // The one-element array lets the lambda hand back the intent it polled.
            // getNextStartedActivity removes the intent it returns, so the intent has to be kept
            // at that poll rather than read a second time.
            ShellHost.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            // The account is the assertion message, so a failure names the role that reached the
            // wrong screen.
            assertEquals(role[0], role[2], next[0].getComponent().getClassName());
            assertTrue(login.isFinishing());
            // ShellStartTest.savedSession writes this same UserAccount key to make a later start
            // look like a returning user.
            assertEquals(role[0], RuntimeEnvironment.getApplication().getSharedPreferences("ForestManager", 0).getString("UserAccount", null));
        }
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        LoginActivity login = openLogin();
        type(login, StandInServer.RANGER, "wrong");
        // The toast text comes from the server's answer to the bad password, not from the form
        // checks.
        assertTrue(ShellHost.waitFor(() -> ShellHost.toastShown("用户名或密码错误")));
        // Checked on the login activity's own shadow: a refused login must not start any screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void formRules() {
        LoginActivity login = openLogin();
        // an empty field is refused before any request
        type(login, "", StandInServer.RANGER_PASSWORD);
        // Each refused field shows its own toast, and the final assertNull confirms that none of
        // these steps started an activity.
        assertTrue(ShellHost.waitFor(() -> ShellHost.toastShown("请输入用户名")));
        type(login, StandInServer.RANGER, "");
        assertTrue(ShellHost.waitFor(() -> ShellHost.toastShown("请输入密码")));
        // forgot password
        login.findViewById(R.id.tv_forget_password).performClick();
        assertTrue(ShellHost.waitFor(() -> ShellHost.toastShown("请联系当地林长办重置密码")));
        // password visibility
        EditText password = login.findViewById(R.id.et_password);
        CheckBox eye = login.findViewById(R.id.iv_login_Phone_password);
        // Checking the eye shows the password as plain text through
        // HideReturnsTransformationMethod, and unchecking it masks the field again.
        eye.setChecked(true);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        eye.setChecked(false);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void sixTapsOnTheLogoOpenTheChannelSetting() {
        // The channel key is added under the store's lock, because the running server reads the
        // same store.
        StandInServer server = StandInServer.start();
        synchronized (server.store) {
            server.store.channels.put("500100", "http://service.example:8004/ForestApp/");
        }
        LoginActivity login = openLogin();
        View settings = login.findViewById(R.id.btn_settings);
        // The settings button starts hidden; only after the six logo clicks in the loop below is
        // it expected to be visible.
        assertEquals(View.GONE, settings.getVisibility());
        for (int i = 0; i < 6; i++) {
            login.findViewById(R.id.iv_logo).performClick();
        }
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        // Waits for the dialog to appear, then reads it back through ShadowDialog so its own views
        // can be filled in.
        assertTrue(ShellHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseUrlSettingDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_key)).setText("500100");
        dialog.findViewById(R.id.btn_confirm).performClick();
        try {
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ForestManager", 0);
            assertEquals("500100", prefs.getString("BaseUrlKey", null));
            assertEquals("http://service.example:8004/ForestApp/", prefs.getString("BaseUrl", null));
            assertEquals("500100", ChannelHelper.getPortNumber());
            assertTrue(ShellHost.waitFor(() -> ShellHost.toastShown("通道设置完成")));
        } finally {
            // Runs even when an assertion fails, so the channel chosen here is not carried into
            // later tests in the same process.
            ChannelHelper.setForceDevMode(false);
            HttpService.resetHttpService();
        }
    }
}
