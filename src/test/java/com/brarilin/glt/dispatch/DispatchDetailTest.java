/*
 * Shows one process entry in DispatchDetailActivity and checks its text, map point and media. Two
 * files are stored: a photo, and a video whose thumb is the photo's name. They are attached to a
 * type 2 entry that has a coordinate, and the entry is added to dispatch "12"; the screen finds it
 * by the "id" extra alone. The test waits for the sender, description and time, then checks the
 * map's point call once the page has loaded. Finally each medium is opened: the photo starts
 * BrowseImageActivity and the video plays in a dialog, both at the file's URL.
 */
package com.brarilin.glt.dispatch;

import static com.brarilin.glt.dispatch.DispatchSupport.idle;
import static com.brarilin.glt.dispatch.DispatchSupport.loggedIn;
import static com.brarilin.glt.dispatch.DispatchSupport.pageFinished;
import static com.brarilin.glt.ShellHost.row;
import static com.brarilin.glt.ShellHost.waitUntil;
import static com.brarilin.glt.dispatch.DispatchSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.brarilin.glt.R;
import com.brarilin.glt.ui.control.detail.DispatchDetailActivity;
import com.brarilin.glt.ui.media.BrowseImageActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.Store;

/** Job 2: one process entry (DispatchDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class DispatchDetailTest {

    /**
     * Registers a file in the server's file map under its name, using the name as the original
     * name too. Its content type is the kind with any subtype, and it holds three bytes. The put
     * is made under the store's monitor.
     */
    private static Store.StoredFile file(StandInServer server, String name, String kind, String thumb) {
        Store.StoredFile f = new Store.StoredFile();
        f.name = name;
        f.original = name;
        f.kind = kind;
        f.contentType = kind + "/*";
        f.bytes = new byte[]{1, 2, 3};
        f.thumb = thumb;
        synchronized (server.store) {
            server.store.files.put(name, f);
        }
        return f;
    }

    @Test
    public void senderTextTimeMediaAndMapPointAreShownAndMediaOpen() {
        StandInServer server = loggedIn();
        // One base name from a fresh id is shared by both files, so the photo and the video differ
        // only by extension.
        String base = "d" + server.store.newId();
        Store.ProcessRow entry = new Store.ProcessRow();
        entry.id = String.valueOf(server.store.newId());
        entry.type = "2";
        entry.name = "护林员张三";
        entry.description = "现场已采集";
        entry.createdTime = "2026-12-14 09:30:00";
        entry.coordinate = "point(116.42,39.92)";
        entry.media.add(file(server, base + ".jpg", "image", null));
        // The video's thumb is the photo's name.
        entry.media.add(file(server, base + ".mp4", "video", base + ".jpg"));
        synchronized (server.store) {
            // The entry goes into dispatch "12" instead of a new dispatch, since the screen looks
            // the entry up by its id only.
            server.dispatch("12").rows.add(entry);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DispatchDetailActivity.class).putExtra("id", entry.id);
        DispatchDetailActivity screen = Robolectric.buildActivity(DispatchDetailActivity.class, intent).setup().get();

        TextView description = screen.findViewById(R.id.message_description);
        // The entry loads asynchronously, so the test waits for the description before reading the
        // sender and time.
        waitUntil("the entry", () -> "现场已采集".contentEquals(description.getText()));
        assertEquals("护林员张三", ((TextView) screen.findViewById(R.id.message_receiver_sender)).getText().toString());
        assertEquals("2026-12-14 09:30:00", ((TextView) screen.findViewById(R.id.message_time)).getText().toString());

        // its point on the map once the page has loaded
        WebView map = screen.findViewById(R.id.web_view);
        // An entry with a coordinate shows the map. DispatchRulesTest checks that the map is gone
        // without one.
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals("http://service.example:8004/ForestApp/h5/Pages/DispatchingCommand/pages/DispatchingMap.html",
                web(map).getLastLoadedUrl());
        pageFinished(map);
        assertEquals("javascript:DispatchingCommandMap.setMapPoint(point(116.42,39.92))", web(map).getLastLoadedUrl());

        // the photo opens in the previewer, the video plays in a dialog
        RecyclerView media = screen.findViewById(R.id.media_message);
        assertEquals(2, media.getAdapter().getItemCount());
        // Each medium's URL is this prefix plus its extension, followed by a filename query
        // repeating the full name, such as base.jpg?filename=base.jpg.
        String fileUrl = "http://service.example:8004/ForestApp/Files/" + base;
        row(media, 0).findViewById(R.id.rl_media).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowseImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(fileUrl + ".jpg?filename=" + base + ".jpg", preview.getStringExtra("imgUrl"));
        // idle lets the preview start settle before the video is clicked.
        idle();
        row(media, 1).findViewById(R.id.rl_media).performClick();
        // The video starts no activity. The newest dialog holds the VideoView as the first child
        // of its content view's first child, and the video's path is checked there.
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        ViewGroup container = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        VideoView video = (VideoView) container.getChildAt(0);
        assertEquals(fileUrl + ".mp4?filename=" + base + ".mp4", shadowOf(video).getVideoPath());
    }
}
