package com.fenvalio.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Job 1: reverse geocoding through TGeoDecode against the stand-in geocoder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapGeoDecodeTest {

    /** A listener that is a Context, as the app's activities are. */
    static class Listener extends ContextWrapper implements TGeoDecode.OnGeoResultListener {
        TGeoAddress address;
        /**
         * Starts at 99, not 0, so a listener that never ran fails the error check.
         */
        int error = 99;
        Thread thread;

        Listener() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onGeoDecodeResult(TGeoAddress address, int error) {
            this.address = address;
            this.error = error;
            this.thread = Thread.currentThread();
        }
    }

    @Test
    public void searchHandsTheAddressOfThePointToTheListenerOnTheCallersLooper() throws Exception {
        StandInServer.start();
        Listener listener = new Listener();
        TGeoDecode decode = new TGeoDecode(listener);

        // 116.351 E, 39.901 N: about 140 m from the stand-in's place 青山村 (116.35, 39.90)
        decode.search(new GeoPoint(39901000, 116351000));
        // At most 100 rounds of a 100 ms sleep and a main-looper idle, about 10 s, before the
        // assertions run regardless.
        for (int i = 0; i < 100 && listener.thread == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // A timeout leaves thread null, so this check fails first.
        assertSame(Looper.getMainLooper().getThread(), listener.thread);
        assertEquals(0, listener.error);
        assertNotNull(listener.address.getAddress());
        assertEquals("青山村", listener.address.getPoiName());
        assertTrue(listener.address.getFullName(), listener.address.getFullName().contains("青山村"));
    }
}
