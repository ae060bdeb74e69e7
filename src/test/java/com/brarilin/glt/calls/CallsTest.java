/*
 * Robolectric tests of the call and meeting flows. The app is signed in as ME through its own
 * login presenter, while OTHER signs in directly on CloudHub. The Other listener plays OTHER's
 * phone: each cloud event it receives is appended to events as a short string, and the tests
 * compare the whole list to prove what reached OTHER and in which order. Screens are built by hand
 * from the intents the app fires, through open. The main looper is run by idle or by latestToast's
 * clock advance, so cloud callbacks posted to it run before the next assertion.
 */
package com.brarilin.glt.calls;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.TextView;

import com.brarilin.glt.R;
import com.brarilin.glt.ShellHost;
import com.brarilin.glt.common.sharePreference.UserInfoSp;
import com.brarilin.glt.ui.login.contract.LoginContract;
import com.brarilin.glt.ui.login.presenter.LoginPresenter;
import com.brarilin.glt.util.CommonUtil;
import com.brarilin.glt.util.SharedPreferenceUtil;
import com.brarilin.glt.trtccalling.model.impl.TRTCCallingImpl;
import com.brarilin.glt.trtccalling.ui.audiocall.TRTCAudioCallActivity;
import com.brarilin.glt.trtccalling.ui.videocall.TRTCVideoCallActivity;
import com.brarilin.glt.trtcmeeting.model.TRTCMeeting;
import com.brarilin.glt.trtcmeeting.ui.CreateMeetingActivity;
import com.brarilin.glt.trtcmeeting.ui.MeetingMainActivity;
import com.brarilin.glt.ui.main.ProvinceCityUserMainActivity;
import com.brarilin.glt.ui.web.JavaScriptinterface;
import com.tencent.cloudhub.CloudHub;

import standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls and meetings between the app's user (signed in from a main screen) and another user signed in
 * to the cloud stand-in on their own phone.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private static final String ME = StandInServer.PROVINCE;
    private static final String OTHER = StandInServer.CITY;

    /**
     * A new listener for each test, so events starts empty and collects every call and room event
     * OTHER receives during that test.
     */
    private final Other other = new Other();
    private Application app;

    /** The other user's phone: what the cloud tells it. */
    private static class Other implements CloudHub.CallListener, CloudHub.RoomListener {
        final List<String> events = new ArrayList<>();
        /**
         * Id of the last invitation OTHER received; the tests use it to accept or reject that
         * invitation as OTHER.
         */
        String callId;

        public void onInvited(String id, String inviter, List<String> invitees, int callType) {
            callId = id;
            events.add("invited by " + inviter + " type " + callType);
        }

        public void onEntered(String id, String userId) { events.add("entered " + userId); }

        public void onRejected(String id, String userId) { events.add("rejected " + userId); }

        public void onNoResponse(String id, String userId) { events.add("no response " + userId); }

        public void onLineBusy(String id, String userId) { events.add("busy " + userId); }

        public void onCancelled(String id) { events.add("cancelled"); }

        public void onTimeout(String id) { events.add("timeout"); }

        public void onLeft(String id, String userId) { events.add("left " + userId); }

        public void onEnded(String id) { events.add("ended"); }

        public void onMemberEntered(int roomId, String userId) { events.add(userId + " entered " + roomId); }

        public void onMemberLeft(int roomId, String userId) { events.add(userId + " left " + roomId); }
    }

    /**
     * The order matters: StandInServer and a fresh process come first, CloudHub.reset clears
     * earlier sign-ins and calls, and only then does ME sign in. The one-element array lets the
     * anonymous view report success out of its callback, and a failed login throws so the test
     * stops at once.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandInServer.start();
        ShellHost.newProcess();
        CloudHub.reset();
        // as SplashActivity and LoginActivity do it
        SharedPreferenceUtil.putData("ForestManager", "UniqueId", CommonUtil.getUniqueId(app));
        boolean[] loggedIn = {false};
        new LoginPresenter(new LoginContract.View() {
            public void loginSuccess() { loggedIn[0] = true; }

            public void loginFail(String msg) { throw new AssertionError(msg); }
        }).login(ME, StandInServer.PROVINCE_PASSWORD);
        ShellHost.waitUntil("the login", () -> loggedIn[0]);

        // OTHER signs in with the app id read after ME's login, so both users share one app on
        // CloudHub; the signature is built from the id.
        assertEquals(CloudHub.OK, CloudHub.get().login(UserInfoSp.getInstance().getKeySdkappid(), OTHER, "usersig-" + OTHER));
        // This display name is what the incoming-call screen shows in place of OTHER's id.
        CloudHub.get().setProfile(OTHER, "李四", "");
        CloudHub.get().setCallListener(OTHER, other);
    }

    private ActivityController<ProvinceCityUserMainActivity> startMainScreen() {
        // setup runs create, start and resume; idle then runs what the screen posted, such as its
        // sign-in callbacks.
        ActivityController<ProvinceCityUserMainActivity> main = Robolectric.buildActivity(
                ProvinceCityUserMainActivity.class, new Intent(app, ProvinceCityUserMainActivity.class)).setup();
        idle();
        return main;
    }

    private static void idle() {
        // Runs every task that is due on the main looper, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless the app really started this screen, then builds the screen from that same
     * intent so its extras reach onCreate.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent started) {
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        ActivityController<T> activity = Robolectric.buildActivity(screen, started).setup();
        idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The app's toasts (util.toast) show their own view 300 ms after the call. */
    private static String latestToast() {
        // Advances the clock so the delayed view exists, then reads the text from that view's
        // message field rather than from the toast itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private boolean vibrating() {
        // The incoming-call ring vibrates; the shadow reports whether a vibration is running.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void mainScreenSignsInToCallsAndMeetingsAndOutOnDestroy() {
        ActivityController<ProvinceCityUserMainActivity> main = startMainScreen();
        assertTrue(CloudHub.get().isOnline(ME));
        int[] code = {-1};
        // Code 0 means the meeting was entered. The assertion reads the code right away, so the
        // callback has to run before enterMeeting returns.
        TRTCMeeting.sharedInstance(app).enterMeeting(8001, (c, msg) -> code[0] = c);
        assertEquals(0, code[0]);
        TRTCMeeting.sharedInstance(app).leaveMeeting(null);

        // Destroying the main screen signs ME out of the cloud.
        main.destroy();
        idle();
        assertFalse(CloudHub.get().isOnline(ME));
        // the shared instances went with the screen: a new one is signed in to nothing
        TRTCMeeting.sharedInstance(app).enterMeeting(8001, (c, msg) -> code[0] = c);
        assertEquals(CloudHub.ERR_NOT_SIGNED_IN, code[0]);
    }

    @Test
    public void incomingVideoCallRingsOpensTheScreenAndIsAnswered() {
        ActivityController<ProvinceCityUserMainActivity> main = startMainScreen();
        // OTHER invites ME with call type 2, which this test expects to open the video screen.
        CloudHub.get().invite(OTHER, Collections.singletonList(ME), 2);
        idle();
        assertTrue(vibrating());
        // 1001 is the ringing notification id that BaseCallActivity cancels.
        assertNotNull(shadowOf(notifications()).getNotification(1001));
        TRTCVideoCallActivity call = open(TRTCVideoCallActivity.class, shadowOf(main.get()).getNextStartedActivity()).get();
        assertEquals("李四", text(call, R.id.tv_call_user));
        assertEquals("邀请你视频通话", text(call, R.id.tv_call_status));

        // Accepting must stop the vibration, cancel the notification and report ME entering to
        // OTHER. OTHER's list holds nothing else because OTHER sent the invitation itself.
        call.findViewById(R.id.btn_call_accept).performClick();
        idle();
        assertFalse(vibrating());
        assertNull(shadowOf(notifications()).getNotification(1001));
        assertEquals("通话中", text(call, R.id.tv_call_status));
        assertEquals(Collections.singletonList("entered " + ME), other.events);
    }

    @Test
    public void outgoingCallFromThePageIsAnsweredAndHungUpOnBothSides() {
        ActivityController<ProvinceCityUserMainActivity> main = startMainScreen();
        // The page's video call action starts the outgoing video screen, which invites OTHER when
        // it is created.
        new JavaScriptinterface(main.get()).VideoCall(OTHER);
        ActivityController<TRTCVideoCallActivity> screen = open(TRTCVideoCallActivity.class, shadowOf(main.get()).getNextStartedActivity());
        TRTCVideoCallActivity call = screen.get();
        assertEquals(Collections.singletonList("invited by " + ME + " type 2"), other.events);
        assertEquals("正在等待对方接受邀请", text(call, R.id.tv_call_status));

        // OTHER answers using the call id from its invitation; idle then delivers ME's
        // onUserEnter.
        CloudHub.get().accept(other.callId, OTHER);
        idle();
        assertEquals("通话中", text(call, R.id.tv_call_status));

        // turning the phone keeps the call: no hang-up and no second invitation
        call = screen.recreate().get();
        idle();
        // Still exactly two events: the recreated screen neither hung up in onDestroy nor invited
        // again in onCreate.
        assertEquals("[invited by " + ME + " type 2, entered " + ME + "]", other.events.toString());

        // Hanging up on the recreated screen reaches OTHER as ME leaving, followed by the end of
        // the call.
        call.findViewById(R.id.btn_call_hangup).performClick();
        idle();
        assertTrue(call.isFinishing());
        assertEquals("[invited by " + ME + " type 2, entered " + ME + ", left " + ME + ", ended]", other.events.toString());
    }

    @Test
    public void meetingsAreJoinedByNumberOrStartedAtRandom() {
        ActivityController<ProvinceCityUserMainActivity> main = startMainScreen();
        // OTHER enters room 123456 first, so the member list shows OTHER before ME.
        CloudHub.get().enterRoom(123456, OTHER, other);

        new JavaScriptinterface(main.get()).gotoJoinMeeting();
        // The join screen is started from the application context, so its intent is read from the
        // application's shadow, not from the main screen's.
        CreateMeetingActivity create = open(CreateMeetingActivity.class, shadowOf(app).getNextStartedActivity()).get();
        ((EditText) create.findViewById(R.id.et_room_id)).setText("123456");
        create.findViewById(R.id.btn_enter_room).performClick();
        ActivityController<MeetingMainActivity> room = open(MeetingMainActivity.class,
                shadowOf(create).getNextStartedActivity());
        assertEquals(OTHER + "\n" + ME, text(room.get(), R.id.tv_room_members));
        room.get().findViewById(R.id.btn_exit_room).performClick();
        assertTrue(room.get().isFinishing());
        // The room is checked after destroy and idle: by then ME has left, OTHER is its only
        // member, and OTHER's listener has seen ME enter and leave.
        room.destroy();
        idle();
        assertEquals(Collections.singletonList(OTHER), CloudHub.get().roomMembers(123456));
        assertEquals("[" + ME + " entered 123456, " + ME + " left 123456]", other.events.toString());

        new JavaScriptinterface(main.get()).gotoQuickMeeting();
        // A quick meeting opens a room that holds ME alone.
        MeetingMainActivity quick = open(MeetingMainActivity.class, shadowOf(main.get()).getNextStartedActivity()).get();
        assertEquals(ME, text(quick, R.id.tv_room_members));
    }

    @Test
    public void incomingAudioCallRejectedOrCancelled() {
        ActivityController<ProvinceCityUserMainActivity> main = startMainScreen();
        // Type 1 is expected to open the audio screen.
        CloudHub.get().invite(OTHER, Collections.singletonList(ME), 1);
        idle();
        TRTCAudioCallActivity call = open(TRTCAudioCallActivity.class, shadowOf(main.get()).getNextStartedActivity()).get();
        assertEquals("邀请你语音通话", text(call, R.id.tv_call_status));
        call.findViewById(R.id.btn_call_reject).performClick();
        idle();
        assertFalse(vibrating());
        assertNull(shadowOf(notifications()).getNotification(1001));
        assertTrue(call.isFinishing());
        // Rejecting sends OTHER a rejection by ME, followed by the end of the call.
        assertEquals("[rejected " + ME + ", ended]", other.events.toString());

        // the caller hangs up before the answer
        String callId = CloudHub.get().invite(OTHER, Collections.singletonList(ME), 1);
        idle();
        call = open(TRTCAudioCallActivity.class, shadowOf(main.get()).getNextStartedActivity()).get();
        // OTHER hangs up the unanswered invitation; the screen must then stop vibrating, drop the
        // notification and finish, as its cancel and end handlers do.
        CloudHub.get().hangup(callId, OTHER);
        idle();
        assertFalse(vibrating());
        assertNull(shadowOf(notifications()).getNotification(1001));
        assertTrue(call.isFinishing());
    }

    @Test
    public void outgoingCallsRefusedRejectedUnansweredOrFailing() {
        ActivityController<ProvinceCityUserMainActivity> main = startMainScreen();
        JavaScriptinterface page = new JavaScriptinterface(main.get());
        // Calling one's own id is refused with a toast and starts no screen.
        page.AudioCall(ME);
        assertEquals("不能呼叫自己", latestToast());
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        page.AudioCall(OTHER);
        TRTCAudioCallActivity call = open(TRTCAudioCallActivity.class, shadowOf(main.get()).getNextStartedActivity()).get();
        CloudHub.get().reject(other.callId, OTHER);
        idle();
        // The toast carries OTHER's id, which is what nameOf returns when no listed user with that
        // id has a name.
        assertEquals(OTHER + "拒绝了通话", latestToast());
        assertTrue(call.isFinishing());

        page.AudioCall(OTHER);
        call = open(TRTCAudioCallActivity.class, shadowOf(main.get()).getNextStartedActivity()).get();
        // Moves the clock past the invitation timeout. ME's screen shows the no-answer toast and
        // finishes, and OTHER's last event is the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CloudHub.INVITE_TIMEOUT_MS));
        assertEquals(OTHER + "无应答", latestToast());
        assertTrue(call.isFinishing());
        assertEquals("timeout", other.events.get(other.events.size() - 1));

        // signed out of calling (e.g. the sign-in failed): the incoming-call delegate shows the error
        TRTCCallingImpl.sharedInstance(app).logout(null);
        page.AudioCall(OTHER);
        call = open(TRTCAudioCallActivity.class, shadowOf(main.get()).getNextStartedActivity()).get();
        // The error toast holds the error code and message, and the screen finishes through its
        // onError handler.
        assertEquals("通话出错（" + CloudHub.ERR_NOT_SIGNED_IN + "）：not logged in", latestToast());
        assertTrue(call.isFinishing());
    }
}
