/*
 * A Robolectric shadow for android.hardware.Camera, enabled through a test's @Config, that reports
 * a failed autofocus at once and hands the static jpeg bytes to the JPEG callback. The shutter and
 * raw callbacks are never called.
 */
package com.brarilin.glt.events;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera, but its shot is the JPEG the test made (the stock shadow hands over an
 * empty array) and its focus fails at once, as on a camera that cannot focus: the shot is taken
 * all the same.
 */
@Implements(Camera.class)
public class EventsCamera extends ShadowCamera {

    /**
     * Static, so devices() can set it before a screen opens the camera. A shot taken before it is
     * set delivers zero bytes.
     */
    static byte[] jpeg = new byte[0];

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        callback.onAutoFocus(false, null);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
        jpegCallback.onPictureTaken(jpeg, null);
    }
}
