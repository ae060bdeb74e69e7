/*
 * Checks that MulchUtil.centerPositioning sends the web map a canvasPoint call for the forest area
 * centre of the first patrol task. After logging in, the test fetches the to-do list synchronously
 * through HttpService and builds a WebView on a fresh activity. The last URL the WebView loaded is
 * then compared with the centre's coordinates.
 */
package com.brarilin.glt.dispatch;

import static com.brarilin.glt.dispatch.DispatchSupport.loggedIn;
import static com.brarilin.glt.dispatch.DispatchSupport.web;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.patrol.PatrolToDoList;
import com.brarilin.glt.network.bean.patrol.PatrollingTasksinif;
import com.brarilin.glt.util.MulchUtil;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 5: MulchUtil centres the web map on the forest areas of the patrol task list (calDistance: MapProjectTest). */
@RunWith(RobolectricTestRunner.class)
public class DispatchMulchUtilTest {

    @Test
    public void centerPositioningPutsTheCentreOfTheTasksOnTheWebMap() throws Exception {
        loggedIn();
        // execute() runs the request on this thread and body() gives the parsed list. The expected
        // centre comes from the first task.
        PatrolToDoList list = HttpService.getInstance().patrolToDoList().execute().body();
        PatrollingTasksinif.ForestAreainif.Centerinif centre = list.getData().patrollingTasks.get(0).getForestArea().getCenter();
        WebView map = new WebView(Robolectric.buildActivity(Activity.class).setup().get());

        MulchUtil.centerPositioning(map, list.getData().patrollingTasks);

        // Latitude comes before longitude in the call's arguments.
        assertEquals("javascript:patrolandMapOpt.canvasPoint(" + centre.getLatitude() + "," + centre.getLongitude() + ")", web(map).getLastLoadedUrl());
    }
}
