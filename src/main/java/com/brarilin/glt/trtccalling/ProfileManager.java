/*
 * Holds one process-wide UserModel for the signed-in caller, set by login() or rebuilt lazily from
 * stored login data. It also builds UserModels for other users from CloudHub profiles. login()
 * publishes the user's name and avatar to CloudHub, and getUserInfoByUserId() reads profiles back
 * from there.
 */
package com.brarilin.glt.trtccalling;

import com.brarilin.glt.common.sharePreference.UserInfoSp;
import com.brarilin.glt.network.bean.login.LoginData;
import com.tencent.cloudhub.CloudHub;

/**
 * Keeps the profile of the user signed in to calling, and looks up other users' profiles.
 */
public class ProfileManager {

    private static ProfileManager sInstance;

    private UserModel mUserModel;

    public interface ActionCallback {
        void onSuccess();

        void onFailed(int code, String msg);
    }

    public interface GetUserInfoCallback {
        void onSuccess(UserModel model);

        void onFailed(int code, String msg);
    }

    public static synchronized ProfileManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProfileManager();
        }
        return sInstance;
    }

    public void login(String userId, String phone, String userName, String userAvatar, String userSig,
                      ActionCallback callback) {
        UserModel model = new UserModel();
        model.userId = userId;
        model.phone = phone;
        model.userName = userName;
        model.userAvatar = userAvatar;
        model.userSig = userSig;
        mUserModel = model;
        // Published so that getUserInfoByUserId() lookups for this id can find the name and
        // avatar. The callback then runs synchronously and always reports success.
        CloudHub.get().setProfile(userId, userName, userAvatar);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public UserModel getUserModel() {
        if (mUserModel == null) {
            // After a restart the app opens the main screen without logging in again: rebuild the
            // user from what LoginPresenter stored.
            UserModel model = new UserModel();
            model.userId = UserInfoSp.getInstance().getKeyUserid();
            model.userSig = UserInfoSp.getInstance().getKeyUsersig();
            model.userName = LoginData.getLoginData().getUserRealName();
            // Phone and avatar are not stored, so the rebuilt user gets empty strings rather than
            // null.
            model.phone = "";
            model.userAvatar = "";
            mUserModel = model;
        }
        return mUserModel;
    }

    public void getUserInfoByUserId(String userId, GetUserInfoCallback callback) {
        // An unknown id gives a null profile and reaches onFailed with ERR_USER_UNKNOWN, so the
        // callback must be non-null. Phone and userSig stay unset in the result.
        CloudHub.Profile profile = CloudHub.get().getProfile(userId);
        if (profile == null) {
            callback.onFailed(CloudHub.ERR_USER_UNKNOWN, "user not found: " + userId);
            return;
        }
        UserModel model = new UserModel();
        model.userId = profile.userId;
        model.userName = profile.userName;
        model.userAvatar = profile.userAvatar;
        callback.onSuccess(model);
    }
}
