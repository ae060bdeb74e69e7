/*
 * Robolectric tests of the event report screen, ReportEventActivity, opened directly with a fixed
 * event type and coordinates through its static start method. Between setUp and tearDown the test
 * object is registered on the default EventBus and collects every AddEventTypeAttachmentEvent in
 * queued, so a submit is checked by what it posts. The tests cover a photo through
 * EventsSupport.takePhoto, the address with and without a map match or a network, refusal without
 * media and the exit question, a cancelled and a recorded video, and a voice note played back.
 * Unregistering before closeAll stops this instance from receiving posts made in later tests,
 * since the default bus outlives a test.
 */
package com.brarilin.glt.events;

import static com.brarilin.glt.events.EventsSupport.devices;
import static com.brarilin.glt.events.EventsSupport.idle;
import static com.brarilin.glt.events.EventsSupport.pickCapture;
import static com.brarilin.glt.events.EventsSupport.takePhoto;
import static com.brarilin.glt.events.EventsSupport.intentOf;
import static com.brarilin.glt.ShellHost.closeAll;
import static com.brarilin.glt.ShellHost.launch;
import static com.brarilin.glt.events.EventsSupport.loggedIn;
import static com.brarilin.glt.ShellHost.row;
import static com.brarilin.glt.ShellHost.latestToast;
import static com.brarilin.glt.ShellHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brarilin.glt.R;
import com.brarilin.glt.db.UserDetailsCookie;
import com.brarilin.glt.network.bean.patrol.UserDetailsBean;
import com.brarilin.glt.eventbus.AddEventTypeAttachmentEvent;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;
import com.brarilin.glt.ui.media.BrowseImageActivity;
import com.brarilin.glt.ui.media.CaptureVideoActivity;
import com.brarilin.glt.util.audio.AudioRecordDialog;
import com.brarilin.glt.util.audio.PlayAudioRecordDialog;
import com.brarilin.glt.ui.media.TakePhotoActivity;
import com.brarilin.glt.ui.patrol.reportevent.ReportEventActivity;
import com.brarilin.glt.ui.patrol.reportevent.SelectEventTypeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Job 2: reporting an event (ReportEventActivity and its media screens). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EventsCamera.class)
public class EventsReportTest {

    /**
     * Filled by onQueued on the posting thread, so the tests read it after idle() has run the
     * submit.
     */
    private final List<AddEventTypeAttachmentEvent> queued = new ArrayList<>();

    /**
     * EventBus calls this for each AddEventTypeAttachmentEvent while the test is registered, so a
     * submit's payload is captured in queued.
     */
    @Subscribe
    public void onQueued(AddEventTypeAttachmentEvent event) {
        queued.add(event);
    }

    @Before
    public void setUp() {
        // loggedIn starts a new app run, so it comes before registering on the bus.
        loggedIn();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        closeAll();
    }

    private static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        return launch(screen, intent);
    }

    /**
     * ID "1" is what a submit must carry as EventTypeID, and Name is the title the screen shows.
     */
    static EventTypeBean.EventTypeData type() {
        EventTypeBean.EventTypeData type = new EventTypeBean.EventTypeData();
        type.ID = "1";
        type.Name = "森林火情";
        type.ParentName = "火情";
        return type;
    }

    private ReportEventActivity openReport() {
        // These are the coordinates for which the tests expect the map's geocoder to give 青山村.
        return openReport(116.351, 39.901);
    }

    private ReportEventActivity openReport(double lon, double lat) {
        // intentOf captures the intent that start sends from a bare host activity, and that intent
        // is then launched as the report.
        return open(ReportEventActivity.class, intentOf(host ->
                ReportEventActivity.start(host, SelectEventTypeActivity.FROM_PATROLLING, lon, lat, type(), false)));
    }

    @Test
    public void theReportShowsTypeAndAddressTakesAPhotoOnTheGpsFixAndIsQueuedOnSubmit() throws Exception {
        // Grants the camera and GPS. Tests that take no photo or video leave this out.
        devices();

        ReportEventActivity report = openReport();
        assertEquals("森林火情", ((android.widget.TextView) report.findViewById(R.id.tvTitle)).getText().toString());
        EditText address = report.findViewById(R.id.etCoordinates);
        waitUntil("the address", () -> address.getText().length() > 0);
        // from the map's geocoder (the online fallback would give the whole formatted address)
        assertEquals("青山村", address.getText().toString());

        // 拍照 from the camera selection, with the fix for the watermark
        TakePhotoActivity camera = takePhoto(report);

        RecyclerView photos = report.findViewById(R.id.recyclerPhoto);
        // The camera screen has closed by the time takePhoto returns with the photo listed.
        assertTrue(camera.isFinishing());

        // a tap shows it full screen
        row(photos, 0).findViewById(R.id.rl_media).performClick();
        Intent browse = shadowOf(report).getNextStartedActivity();
        assertEquals(BrowseImageActivity.class.getName(), browse.getComponent().getClassName());
        String photoPath = browse.getExtras().getString("imgUrl");
        // A non-empty file at the viewer's path shows the shot was really written to disk.
        assertTrue(photoPath, new File(photoPath).length() > 0);
        open(BrowseImageActivity.class, browse);

        ((EditText) report.findViewById(R.id.etDesc)).setText("山脚有烟");
        report.findViewById(R.id.btnReport).performClick();
        // The submit posts its event through the main looper, so queued is read only after idle().
        idle();

        assertEquals(1, queued.size());
        AddEventTypeAttachmentEvent event = queued.get(0);
        assertEquals(SelectEventTypeActivity.FROM_PATROLLING, event.getFrom());
        assertEquals("1", event.getParams().get("EventTypeID"));
        assertEquals("山脚有烟", event.getParams().get("Description"));
        assertTrue(event.getParams().get("Address").contains("青山村"));
        // The event's UID parameter and its related-event UID must be the same value.
        assertEquals(event.getParams().get("UID"), event.getRelateEventUID());
        List<AttachmentEntity> media = event.getAttachmentList();
        assertEquals(1, media.size());
        // The photo must be queued with attachment type 2 and the same path the viewer was given.
        assertEquals(2, media.get(0).attachmentType);
        assertEquals(photoPath, media.get(0).filePath);
        assertTrue(report.isFinishing());
    }

    @Test
    public void withoutAMapAddressTheOnlineOneIsShownAndOfflineTheUsersArea() {
        UserDetailsBean.UserDetails details = new UserDetailsBean.UserDetails();
        details.AreaName = "示例县林场镇";
        // Saved before the screen opens, so the offline fallback has an area name to show.
        UserDetailsCookie.save(details);
        // far from every place the map knows
        EditText online = openReport(100.5, 20.5).findViewById(R.id.etCoordinates);
        waitUntil("the online address", () -> online.getText().length() > 0);
        // The coordinates are shown to four decimals, so 100.5 appears as "100.5000".
        assertEquals("东经100.5000度北纬20.5000度", online.getText().toString());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the address falls back to the
        // saved area.
        shadowOf(cm).setActiveNetworkInfo(null);
        EditText offline = openReport(100.5, 20.5).findViewById(R.id.etCoordinates);
        waitUntil("the user's area", () -> offline.getText().length() > 0);
        assertEquals("示例县林场镇", offline.getText().toString());
    }

    @Test
    public void aReportWithoutPhotoOrVideoIsRefusedAndLeavingAsksFirst() {
        ReportEventActivity report = openReport();

        report.findViewById(R.id.btnReport).performClick();
        idle();
        assertEquals("至少添加一个图片或视频", latestToast());
        assertTrue(queued.isEmpty());
        // After a refused submit the screen stays open and nothing is posted.
        assertFalse(report.isFinishing());

        report.findViewById(R.id.imbtnBack).performClick();
        idle();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否要退出本次上报？", shadowOf(ask).getMessage().toString());
        // Back alone only asks the question. The screen finishes only after the positive button.
        assertFalse(report.isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(report.isFinishing());
    }

    @Test
    public void aRecordedVideoIsAttachedAndACancelledOneIsNot() throws Exception {
        devices();
        // Registers a 480p camcorder profile of 720x480 for camera 0, so the recorder's profile
        // lookup for that camera succeeds.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(11, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 1));
        ReportEventActivity report = openReport();
        RecyclerView media = report.findViewById(R.id.recyclerPhoto);

        // 录像, then leaving the recorder without a clip
        Intent videoIntent = pickCapture(report, 1);
        assertEquals(CaptureVideoActivity.class.getName(), videoIntent.getComponent().getClassName());
        // The recorder goes through its whole lifecycle without a shot, which counts as
        // cancelling, so nothing may be added to the list.
        Robolectric.buildActivity(CaptureVideoActivity.class, videoIntent).setup().pause().stop().destroy();
        idle();
        assertEquals(0, media.getAdapter().getItemCount());

        CaptureVideoActivity recorder = open(CaptureVideoActivity.class, pickCapture(report, 1));
        SurfaceView surface = recorder.findViewById(R.id.surfaceview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The callbacks are copied first, because a callback may add or remove callbacks while the
        // list is being walked.
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) c.surfaceCreated(holder);
        // The surface size matches the 720x480 profile registered above.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 720, 480);

        recorder.findViewById(R.id.rl_shot).performClick();
        // The recorder is read from the activity's field to get the output path the shadow
        // recorded.
        MediaRecorder mediaRecorder = ReflectionHelpers.getField(recorder, "mMediaRecorder");
        String clip = shadowOf(mediaRecorder).getOutputPath();
        // The shadow recorder writes no file, so a few bytes are written to make the clip exist
        // and be non-empty.
        Files.write(new File(clip).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // the clip's length comes from the wall clock
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        recorder.findViewById(R.id.rl_shot).performClick();
        idle();

        assertTrue(recorder.isFinishing());
        assertEquals(1, media.getAdapter().getItemCount());
        row(media, 0).findViewById(R.id.rl_media).performClick();
        // a video plays in place, not in the picture viewer
        assertNull(shadowOf(report).getNextStartedActivity());
        report.findViewById(R.id.btnReport).performClick();
        idle();
        AttachmentEntity video = queued.get(0).getAttachmentList().get(0);
        assertEquals(1, queued.get(0).getAttachmentList().size());
        // Video attachments are queued with type 3, with the recorder's own output path and a
        // duration of at least the second slept above.
        assertEquals(3, video.attachmentType);
        assertEquals(clip, video.filePath);
        assertTrue(video.during >= 1);
    }

    @Test
    public void aVoiceNoteIsRecordedListedWithItsSecondsAndPlayedBack() throws Exception {
        ReportEventActivity report = openReport();
        RecyclerView voices = report.findViewById(R.id.recyclerVoice);

        report.findViewById(R.id.imbtnVoice).performClick();
        idle();
        AudioRecordDialog dialog = (AudioRecordDialog) ShadowDialog.getLatestDialog();
        // The record dialog's button is found by walking its views, and the same button both
        // starts and stops recording.
        Button button = findButton(dialog.getWindow().getDecorView());
        button.performClick();
        MediaRecorder mic = ReflectionHelpers.getField(dialog, "recorder");
        String note = shadowOf(mic).getOutputPath();
        // A few bytes are written so the note's file exists when the dialog hands it over.
        Files.write(new File(note).toPath(), "#!AMR\n".getBytes());
        // Three seconds of looper time pass while recording, which the list shows as "3''".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        button.performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals(1, voices.getAdapter().getItemCount());
        View clip = row(voices, 0);
        assertEquals("3''", ((TextView) clip.findViewById(R.id.tvDuration)).getText().toString());

        // MediaInfo(3000, 0) gives the note a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note), new ShadowMediaPlayer.MediaInfo(3000, 0));
        clip.findViewById(R.id.llVoice).performClick();
        idle();
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player instanceof PlayAudioRecordDialog);
        assertTrue(player.isShowing());
        // Four seconds covers the 3000 ms playback, after which the player dialog has closed
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(player.isShowing());
    }

    /**
     * Searches depth-first in child order and returns the first Button it finds, or null when the
     * tree has none.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }
}
