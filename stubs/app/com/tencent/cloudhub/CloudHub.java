/*
 * Stands in for the Tencent cloud behind trtccalling/trtcmeeting (IM sign-in with sdkAppId/userSig, user
 * profiles, call signalling between users, TRTC meeting rooms), which is a server no registry serves.
 * A small in-process hub: users sign in, invite each other to calls (answers, hang-ups and timeouts travel
 * back to the others) and enter rooms. Listeners are called on the main looper, as the SDK's callbacks are.
 */
package com.tencent.cloudhub;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CloudHub {

    public static final int OK = 0;
    public static final int ERR_SIGN_IN = 70001;        // sdkAppId or userSig not valid
    public static final int ERR_NOT_SIGNED_IN = 70002;
    public static final int ERR_NO_INVITATION = 70003;  // the invitation was answered, cancelled or timed out
    public static final int ERR_USER_UNKNOWN = 70004;

    /** An unanswered invitation ends with "no response" after this time. */
    public static final long INVITE_TIMEOUT_MS = 30000;

    /** What a signed-in user hears about calls. */
    public interface CallListener {
        void onInvited(String callId, String inviter, List<String> invitees, int callType);

        /** userId is now in the call with you. */
        void onEntered(String callId, String userId);

        void onRejected(String callId, String userId);

        void onNoResponse(String callId, String userId);

        void onLineBusy(String callId, String userId);

        /** The inviter hung up before you answered. */
        void onCancelled(String callId);

        /** You did not answer in time. */
        void onTimeout(String callId);

        void onLeft(String callId, String userId);

        /** Nobody else is left in the call. */
        void onEnded(String callId);
    }

    public interface RoomListener {
        void onMemberEntered(int roomId, String userId);

        void onMemberLeft(int roomId, String userId);
    }

    public static final class Profile {
        public final String userId;
        public String userName;
        public String userAvatar;

        Profile(String userId) {
            this.userId = userId;
            this.userName = userId;
        }
    }

    private static final class Call {
        final String id;
        final String inviter;
        final List<String> invitees;
        final int type;
        final Set<String> pending = new LinkedHashSet<>();
        final Set<String> joined = new LinkedHashSet<>();

        Call(String id, String inviter, List<String> invitees, int type) {
            this.id = id;
            this.inviter = inviter;
            this.invitees = invitees;
            this.type = type;
        }
    }

    private static CloudHub sHub;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<String> mOnline = new LinkedHashSet<>();
    private final Map<String, Profile> mProfiles = new HashMap<>();
    private final Map<String, CallListener> mCallListeners = new HashMap<>();
    private final Map<String, Call> mCalls = new HashMap<>();
    private final Map<Integer, Map<String, RoomListener>> mRooms = new HashMap<>();
    private int mNextCallId;

    public static synchronized CloudHub get() {
        if (sHub == null) {
            sHub = new CloudHub();
        }
        return sHub;
    }

    /** Forgets everything (a fresh cloud, e.g. between tests). */
    public static synchronized void reset() {
        sHub = null;
    }

    // ---------------- sign-in and profiles

    public synchronized int login(int sdkAppId, String userId, String userSig) {
        // Any non-empty userSig passes here, whereas the Tencent cloud accepts only a UserSig
        // signed with the app's key for this sdkAppId and userId, and rejects one that has
        // expired.
        if (sdkAppId <= 0 || TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSig)) {
            return ERR_SIGN_IN;
        }
        mOnline.add(userId);
        profile(userId);
        return OK;
    }

    public synchronized void logout(String userId) {
        mOnline.remove(userId);
    }

    public synchronized boolean isOnline(String userId) {
        return mOnline.contains(userId);
    }

    public synchronized void setProfile(String userId, String userName, String userAvatar) {
        Profile p = profile(userId);
        p.userName = userName;
        p.userAvatar = userAvatar;
    }

    /** The profile of a user the cloud knows (who signed in or set a profile), else null. */
    public synchronized Profile getProfile(String userId) {
        return mProfiles.get(userId);
    }

    private Profile profile(String userId) {
        Profile p = mProfiles.get(userId);
        if (p == null) {
            p = new Profile(userId);
            mProfiles.put(userId, p);
        }
        return p;
    }

    public synchronized void setCallListener(String userId, CallListener listener) {
        if (listener == null) {
            mCallListeners.remove(userId);
        } else {
            mCallListeners.put(userId, listener);
        }
    }

    // ---------------- calls

    /** Returns the new call's id, or null if the inviter is not signed in. */
    public synchronized String invite(String inviter, List<String> invitees, int callType) {
        if (!mOnline.contains(inviter)) {
            return null;
        }
        final Call call = new Call("call-" + (++mNextCallId), inviter, new ArrayList<>(invitees), callType);
        call.joined.add(inviter);
        mCalls.put(call.id, call);
        for (String invitee : invitees) {
            if (inCall(invitee)) {
                post(inviter, l -> l.onLineBusy(call.id, invitee));
            } else {
                call.pending.add(invitee);
                // an invitee who is not signed in hears nothing and times out
                post(invitee, l -> l.onInvited(call.id, inviter, call.invitees, call.type));
            }
        }
        mHandler.postDelayed(() -> timeout(call.id), INVITE_TIMEOUT_MS);
        checkEnd(call);
        return call.id;
    }

    public synchronized int accept(String callId, String userId) {
        Call call = mCalls.get(callId);
        if (call == null || !call.pending.remove(userId)) {
            return ERR_NO_INVITATION;
        }
        for (String member : call.joined) {
            post(member, l -> l.onEntered(callId, userId));
            post(userId, l -> l.onEntered(callId, member));
        }
        call.joined.add(userId);
        return OK;
    }

    public synchronized int reject(String callId, String userId) {
        Call call = mCalls.get(callId);
        if (call == null || !call.pending.remove(userId)) {
            return ERR_NO_INVITATION;
        }
        post(call.inviter, l -> l.onRejected(callId, userId));
        checkEnd(call);
        return OK;
    }

    /** Leaves the call; an inviter still waiting for answers cancels the invitation. */
    public synchronized void hangup(String callId, String userId) {
        Call call = mCalls.get(callId);
        if (call == null) {
            return;
        }
        if (call.pending.contains(userId)) {
            reject(callId, userId);
            return;
        }
        if (!call.joined.remove(userId)) {
            return;
        }
        if (userId.equals(call.inviter)) {
            for (String invitee : call.pending) {
                post(invitee, l -> l.onCancelled(callId));
            }
            call.pending.clear();
        }
        for (String member : call.joined) {
            post(member, l -> l.onLeft(callId, userId));
        }
        checkEnd(call);
    }

    private synchronized void timeout(String callId) {
        Call call = mCalls.get(callId);
        if (call == null) {
            return;
        }
        for (String invitee : call.pending) {
            post(call.inviter, l -> l.onNoResponse(callId, invitee));
            post(invitee, l -> l.onTimeout(callId));
        }
        call.pending.clear();
        checkEnd(call);
    }

    private void checkEnd(Call call) {
        if (call.pending.isEmpty() && call.joined.size() <= 1) {
            mCalls.remove(call.id);
            for (String member : call.joined) {
                post(member, l -> l.onEnded(call.id));
            }
        }
    }

    private boolean inCall(String userId) {
        for (Call call : mCalls.values()) {
            if (call.pending.contains(userId) || call.joined.contains(userId)) {
                return true;
            }
        }
        return false;
    }

    private interface Delivery {
        void to(CallListener listener);
    }

    private void post(String userId, Delivery delivery) {
        mHandler.post(() -> {
            CallListener listener;
            synchronized (CloudHub.this) {
                listener = mCallListeners.get(userId);
            }
            if (listener != null) {
                delivery.to(listener);
            }
        });
    }

    // ---------------- meeting rooms

    public synchronized int enterRoom(int roomId, String userId, RoomListener listener) {
        if (!mOnline.contains(userId)) {
            return ERR_NOT_SIGNED_IN;
        }
        Map<String, RoomListener> room = mRooms.get(roomId);
        if (room == null) {
            room = new LinkedHashMap<>();
            mRooms.put(roomId, room);
        }
        for (RoomListener other : room.values()) {
            mHandler.post(() -> other.onMemberEntered(roomId, userId));
        }
        room.put(userId, listener);
        return OK;
    }

    public synchronized void exitRoom(int roomId, String userId) {
        Map<String, RoomListener> room = mRooms.get(roomId);
        if (room == null || room.remove(userId) == null) {
            return;
        }
        for (RoomListener other : room.values()) {
            mHandler.post(() -> other.onMemberLeft(roomId, userId));
        }
        if (room.isEmpty()) {
            mRooms.remove(roomId);
        }
    }

    /** Who is in the room, in the order they entered. */
    public synchronized List<String> roomMembers(int roomId) {
        Map<String, RoomListener> room = mRooms.get(roomId);
        return room == null ? new ArrayList<String>() : new ArrayList<>(room.keySet());
    }
}
