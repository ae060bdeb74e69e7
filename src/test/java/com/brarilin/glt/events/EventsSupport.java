/*
 * Helpers for the events tests that prepare the app and the device and repeat common screen steps.
 * loggedIn logs the seeded ranger in through ShellHost.logIn in a fresh app run. devices grants
 * permissions, turns GPS on, registers a back camera and loads EventsCamera with a generated JPEG,
 * so it must run before any capture. takePhoto drives the report's capture dialog, the shot, the
 * confirmation and a GPS fix until the photo is listed, using pickCapture, fix and idle.
 */
package com.brarilin.glt.events;

import static com.brarilin.glt.ShellHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brarilin.glt.R;
import com.brarilin.glt.ShellHost;
import com.brarilin.glt.ui.media.TakePhotoActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;


import java.util.function.Consumer;

import standin.StandInServer;

/** Shared steps of the events tests: the stand-in server, a logged-in user, waiting, intents. */
final class EventsSupport {

    private EventsSupport() {
    }

    /** Starts the stand-in and logs the seeded ranger in (the app's login call and session), in a new run of the app. */
    static StandInServer loggedIn() {
        StandInServer server = StandInServer.start();
        ShellHost.newProcess();
        // The login goes through the app's own call after the new run starts, so the session
        // belongs to that run.
        ShellHost.logIn(StandInServer.RANGER, StandInServer.RANGER_PASSWORD);
        return server;
    }

    /** The device: location on (with a GPS fix on request) and a back camera whose shot is a JPEG. */
    static void devices() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Enabling the provider delivers no fix. Fixes arrive only when a test calls
        // simulateLocation.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // With a 90 degree orientation the picture is turned, so its width and height swap.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Replaces EventsCamera's empty default with a real JPEG before any shot is taken.
        EventsCamera.jpeg = jpeg();
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The test's JPEG, 80x58. Robolectric's graphics measure text at one pixel a character, and the
     * watermark steps its text size until the 19-character time is a third of the turned picture's
     * width, so only a picture 57-59 px high lets that search end.
     */
    static byte[] jpeg() throws Exception {
        // Turned by 90 degrees, the 80x58 picture is 58 wide, and a third of 58 is about 19.3
        // pixels, which matches the 19-character time at one pixel per character.
        BufferedImage image = new BufferedImage(80, 58, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A GPS fix at this place, now. */
    static Location fix(double lon, double lat) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        fix.setAccuracy(5);
        // Both the wall time and the elapsed realtime are set, so the fix carries the current time
        // on both clocks.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** Entry i (0 拍照, 1 录像) of the camera selection that the report's photo button opens. */
    static Intent pickCapture(Activity report, int i) {
        report.findViewById(R.id.imbtnPhoto).performClick();
        // Runs the click's main-looper work, so the capture dialog is showing before it is read.
        idle();
        ViewGroup choices = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) choices.getChildAt(0)).getChildAt(i).performClick();
        // Consumes the intent, so a later getNextStartedActivity sees only newer starts.
        return shadowOf(report).getNextStartedActivity();
    }

    /**
     * 拍照 on the report screen: the shot, 确定, and the GPS fix the watermark waits for. Returns
     * the camera screen, once the photo is in the report's list.
     */
    static TakePhotoActivity takePhoto(Activity report) {
        Intent cameraIntent = pickCapture(report, 0);
        assertEquals(TakePhotoActivity.class.getName(), cameraIntent.getComponent().getClassName());
        RecyclerView photos = report.findViewById(R.id.recyclerPhoto);
        // The count before the shot, so the wait below looks for exactly one more photo.
        int before = photos.getAdapter().getItemCount();
        TakePhotoActivity camera = ShellHost.launch(TakePhotoActivity.class, cameraIntent);
        camera.findViewById(R.id.rl_shot).performClick();
        camera.findViewById(R.id.tv_confirm).performClick();
        idle();
        // The fix is sent after 确定, because the watermark waits for a location before the photo
        // reaches the report.
        shadowOf(locationManager()).simulateLocation(fix(116.352, 39.902));
        waitUntil("the photo in the report", () -> photos.getAdapter().getItemCount() == before + 1);
        return camera;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent an app entry point (a static start method) sends from a screen. */
    static Intent intentOf(Consumer<Activity> start) {
        // A bare Activity used only as the caller. Its started intent is captured and never
        // launched from here.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(host);
        return shadowOf(host).getNextStartedActivity();
    }
}
