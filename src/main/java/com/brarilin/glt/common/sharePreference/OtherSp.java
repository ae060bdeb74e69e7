/*
 * Keeps a few loosely related values in the "other_sp" preference file: a message id, a string
 * flag for a playback broadcast from a PC, the user sig and room id used for pushed video, and an
 * audio URL. Each key has one setter and one getter, and both go through the setValue and getValue
 * helpers inherited from BaseSharePreference. Getters pass 0 or an empty string as the fallback
 * value. Callers usually share one instance, which getInstance builds lazily from the application
 * object.
 */
package com.brarilin.glt.common.sharePreference;

import android.content.Context;

import com.brarilin.glt.base.BaseApplication;

public class OtherSp extends BaseSharePreference {

    /**
     * sp文件名
     */
    private final static String SP_FILE = "other_sp";

    /**
     * Shared instance, assigned only inside the getInstance overloads. The constructor is public,
     * though, so other instances can still be built.
     */
    private static OtherSp instance;

    /**
     * 消息id
     */
    public static final String KEY_MESSAGEID = "messageId";
    /**
     * Stored as an int. The matching getter passes 0 as its fallback.
     */
    public void setKeyMessageid(int messageid)
    {
        this.setValue(KEY_MESSAGEID,messageid);
    }
    public int getKeyMessageid()
    {
        return this.getValue(KEY_MESSAGEID, 0);
    }
    /**
     * 是否来自pc立即播放异常广播
     */
    public static final String KEY_ISFROMPC = "isFromPc";
    /**
     * The flag is stored as a String rather than a boolean, so callers compare text. The getter
     * passes "" as its fallback.
     */
    public void setKeyIsfrompc(String isfrompc)
    {
        this.setValue(KEY_ISFROMPC,isfrompc);
    }
    public String getKeyIsfrompc()
    {
        return this.getValue(KEY_ISFROMPC, "");
    }
    /**
     * 视频推流，是否播放的用户usersig
     */
    public static final String KEY_PCUSERSIG = "pcUserSig";
    public void setKeyPcusersig(String pcusersig)
    {
        this.setValue(KEY_PCUSERSIG,pcusersig);
    }
    public String getKeyPcusersig()
    {
        return this.getValue(KEY_PCUSERSIG, "");
    }
    /**
     * 视频推流，是否播放的房间号
     */
    public static final String KEY_PCROOMID = "pcRoomId";
    public void setKeyPcroomid(String pcroomid)
    {
        this.setValue(KEY_PCROOMID,pcroomid);
    }
    public String getKeyPcroomid()
    {
        return this.getValue(KEY_PCROOMID, "");
    }

    /**
     * 音频地址
     */
    public static final String KEY_MUSICURL = "musicUrl";

    public void setKeyMusicurl(String musicurl)
    {
        this.setValue(KEY_MUSICURL,musicurl);
    }
    public String getKeyMusicurl()
    {
        return this.getValue(KEY_MUSICURL, "");
    }



    /**
     * 枷锁单例，防止多线程起初为空时，重复创建实例
     *
     * @return : com.brarilin.glt.common.sharePreference.OtherSp
     */
    public final static OtherSp getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, made under the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (UserInfoSp.class) {
                if (instance == null) {
                    instance = new OtherSp(BaseApplication.getApplication());
                }
            }
        }
        return instance;
    }

    /**
     * Same result as the no-argument overload, because both build the instance from
     * BaseApplication.getApplication().
     */
    public final static OtherSp getInstance(Context context) {
        if (instance == null) {
            synchronized (UserInfoSp.class) {
                if (instance == null) {
                    instance = new OtherSp(BaseApplication.getApplication());
                }
            }
        }
        return instance;
    }

    /**
     * Passes the fixed file name, so every instance reads and writes the same "other_sp" store.
     */
    public OtherSp(Context context) {
        super(context, SP_FILE);
    }

}
