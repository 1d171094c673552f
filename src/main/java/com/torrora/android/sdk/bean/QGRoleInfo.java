package com.torrora.android.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The player's role, handed to GooglePlayActivity as the extra "roleInfo" and passed on to the
 * game's service untouched: nothing on this side reads its fields, so it carries none.
 */
public class QGRoleInfo implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<QGRoleInfo> CREATOR = new Creator<QGRoleInfo>() {
        @Override
        public QGRoleInfo createFromParcel(Parcel in) {
            return new QGRoleInfo();
        }

        @Override
        public QGRoleInfo[] newArray(int size) {
            return new QGRoleInfo[size];
        }
    };
}
