package com.brarilin.glt;

import android.app.Activity;
import android.content.Intent;

import com.brarilin.glt.ui.SplashActivity;
import com.brarilin.glt.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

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

    @Test
    public void freshInstallRoutesSplashToLogin() {
        Intent launcher = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

        ShellHost.launch(launcher);
        Activity next = ShellHost.followNext();
        assertTrue(String.valueOf(next), next instanceof LoginActivity);
    }
}
