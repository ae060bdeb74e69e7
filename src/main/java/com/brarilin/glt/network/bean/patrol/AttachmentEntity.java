/*
 * Holds one attachment's type code, file path, a during count and an addFrom marker, and lets
 * Android pass it between components through Parcelable. writeToParcel writes the four fields as
 * int, string, int, int, and the Parcel constructor reads them back in exactly that order, so the
 * two must always change together. The platform uses CREATOR to rebuild single instances and
 * arrays from a Parcel.
 */
package com.brarilin.glt.network.bean.patrol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>描述：附件实体类</p>
 */
public class AttachmentEntity implements Parcelable {
    public int attachmentType;
    public String filePath;
    public int during;
    /**
     * The two- and three-argument constructors leave this at 0, so only the Parcel constructor or
     * a direct assignment gives it another value.
     */
    public int addFrom = 0;

    public AttachmentEntity(int attachmentType, String filePath) {
        this.attachmentType = attachmentType;
        this.filePath = filePath;
    }

    protected AttachmentEntity(Parcel in) {
        attachmentType = in.readInt();
        filePath = in.readString();
        during = in.readInt();
        addFrom = in.readInt();
    }

    public static final Creator<AttachmentEntity> CREATOR = new Creator<AttachmentEntity>() {
        @Override
        public AttachmentEntity createFromParcel(Parcel in) {
            return new AttachmentEntity(in);
        }

        @Override
        public AttachmentEntity[] newArray(int size) {
            return new AttachmentEntity[size];
        }
    };

    public AttachmentEntity(int attachmentType, String filePath, int during) {
        this(attachmentType, filePath);
        this.during = during;
    }

    @Override
    public String toString() {
        return "{" +
                "attachmentType=" + attachmentType +
                ",filePath=" + filePath +
                ",during=" + during +
                ",addFrom=" + addFrom +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attachmentType);
        dest.writeString(filePath);
        dest.writeInt(during);
        dest.writeInt(addFrom);
    }
}
