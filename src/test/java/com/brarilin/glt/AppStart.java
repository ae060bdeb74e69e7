/*
 * Each step is taken through ShellHost: the process state is reset and permissions granted, the
 * launcher intent is built as the system would send it, and each screen the app starts is followed
 * and launched in turn. After an optional login, the main looper is advanced so pending answers
 * land, and the final window is drawn into a bitmap.
 */
package com.brarilin.glt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.brarilin.glt.ui.SplashActivity;
import com.brarilin.glt.ui.login.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The program's start (see README "Start"): the stand-in server, then the launcher activity
 * SplashActivity, followed to the screen the app reaches; with -Daccount/-Dpassword that screen's
 * login form is filled in and the role's main screen is reached. Prints the screen's class name and
 * writes a screenshot to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void start() throws Exception {
        // This must come first, because it clears static state left from earlier runs and grants
        // the permissions SplashActivity asks for.
        ShellHost.grantPermissions();
        ShellHost.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Activity screen = ShellHost.followNext();
        String account = System.getProperty("account");
        if (account != null && screen instanceof LoginActivity) {
            ((EditText) screen.findViewById(R.id.et_account)).setText(account);
            ((EditText) screen.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.btn_login).performClick();
            Activity main = ShellHost.followNext();
            // If no screen follows the login, the login screen itself is captured.
            screen = main != null ? main : screen;
        }
        // Each waitFor with an always-true condition runs exactly one 100 ms step of the looper
        // clock and never sleeps, so twenty calls advance that clock by 2 s.
        for (int i = 0; i < 20; i++) {
            // lets the screen's own requests answer before the shot (~2 s)
            ShellHost.waitFor(() -> true);
        }
        System.out.println("Screen reached: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        // The decor view must already be laid out, since its width and height set the bitmap size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file goes under the basedir property when it is set, otherwise under the working
        // directory, and is named after the screen's class.
        File file = new File(System.getProperty("basedir", "."), "target/screenshots/" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
