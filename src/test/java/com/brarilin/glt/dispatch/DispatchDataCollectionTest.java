/*
 * Runs DataCollectionActivity for a new dispatch and checks that a collection reaches the server
 * complete. Media arrive as MediaEvents on the default EventBus, the way a capture screen sends
 * them. The location button fills the address from a fix. The submit stores a row and finishes the
 * screen with RESULT_OK. The final checks read the dispatch's last row on the server, so they
 * depend on this submit being the only one.
 */
package com.brarilin.glt.dispatch;

import static com.brarilin.glt.dispatch.DispatchSupport.capturedFile;
import static com.brarilin.glt.dispatch.DispatchSupport.fixUntil;
import static com.brarilin.glt.dispatch.DispatchSupport.loggedIn;
import static com.brarilin.glt.dispatch.DispatchSupport.newDispatch;
import static com.brarilin.glt.ShellHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.brarilin.glt.R;
import com.brarilin.glt.others.MediaEvent;
import com.brarilin.glt.ui.control.collection.DataCollectionActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.StandInServer;
import standin.Store;

/** Job 3: a data collection with photo, video, text and the address of the fix (DataCollectionActivity). */
@RunWith(RobolectricTestRunner.class)
public class DispatchDataCollectionTest {

    @Test
    public void theCollectionIsStoredWithItsFilesAndTheScreenReturnsOk() throws Exception {
        StandInServer server = loggedIn();
        Store.Dispatch d = newDispatch(server);
        // Fine location is granted before setup so the refresh button can get a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataCollectionActivity.class).putExtra("commandID", d.id);
        DataCollectionActivity screen = Robolectric.buildActivity(DataCollectionActivity.class, intent).setup().get();

        // what the capture screens send back
        EventBus.getDefault().post(new MediaEvent(2, capturedFile("collect.jpg")));
        EventBus.getDefault().post(new MediaEvent(3, capturedFile("collect.mp4"), 6));
        RecyclerView photos = screen.findViewById(R.id.recycler_photos);
        assertEquals(2, photos.getAdapter().getItemCount());

        // the address of the fix
        View refresh = screen.findViewById(R.id.btn_refresh_location);
        // The click starts the lookup. fixUntil supplies 116.40, 39.88 until the address field
        // shows that place, after which the button is hidden.
        refresh.performClick();
        EditText address = screen.findViewById(R.id.et_coordinates);
        fixUntil("the address", 116.40, 39.88, () -> "示例省示例市示例县望林台".contentEquals(address.getText()));
        assertEquals(View.GONE, refresh.getVisibility());

        ((EditText) screen.findViewById(R.id.et_description)).setText("枯死木三株");
        screen.findViewById(R.id.btn_collection).performClick();
        // Submitting is asynchronous, and the screen finishing is the sign that it completed.
        waitUntil("the result", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The new row is the dispatch's last, with type 2. Its coordinate prints the doubles in
        // their shortest form, so the fix 116.40 is stored as 116.4.
        Store.ProcessRow row = d.rows.get(d.rows.size() - 1);
        assertEquals("2", row.type);
        assertEquals("枯死木三株", row.description);
        assertEquals("示例省示例市示例县望林台", row.address);
        assertEquals("point(116.4,39.88)", row.coordinate);
        // Files are compared as a set of original names because their order in the row is not
        // asserted.
        Set<String> files = new HashSet<>();
        for (Store.StoredFile f : row.media) files.add(f.original);
        assertEquals(new HashSet<>(Arrays.asList("collect.jpg", "collect.mp4")), files);
    }
}
