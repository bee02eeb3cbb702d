/*
 * Carries one room member's ID, display name and integer status, and can be passed between Android
 * components as a Parcelable or as a Serializable.
 */
package com.zaltanex.io.zegoavapplication.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

//用户状态模型
public class UserModel implements Parcelable, Serializable {
    public String userID;
    public String userName;
    /**
     * Set from Constants.userStatus values, ON_LINE or OFF_LINE, by CurLiveInfo.
     */
    public Integer status;

    public UserModel() {

    }

    public UserModel(String userID) {
        this.userID = userID;
    }

    public UserModel(String userID, String userName, Integer status) {
        this.userName = userName;
        this.userID = userID;
        this.status = status;
    }

    /**
     * Must read the fields in the same order writeToParcel writes them; only userID and userName
     * travel through a Parcel, so status is null here.
     */
    protected UserModel(Parcel in) {
        userID = in.readString();
        userName = in.readString();
    }

    @Override
    public String toString() {
        return "UserModel{" +
                "userID='" + userID + '\'' +
                ", userName='" + userName + '\'' +
                ", status=" + status +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userID);
        dest.writeString(userName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
}
