/*
 * Carries the account, token and optional app key of a chat login, and can be passed through a
 * Parcel. The public constructors lower-case the account. The Parcel constructor restores the
 * fields in the order writeToParcel wrote them.
 */
package com.netease.im.polylogin;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PolyLoginInfo implements Parcelable {

    private String account;
    private String token;
    private String appKey;

    public PolyLoginInfo(String account, String token) {
        // Lower-casing makes "Alice" and "alice" the same account; a null account stays null.
        this.account = account == null ? null : account.toLowerCase();
        this.token = token;
    }

    public PolyLoginInfo(String account, String token, String appKey) {
        this(account, token);
        this.appKey = appKey;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean valid() {
        // Both account and token must be non-empty; the app key is not checked.
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write order account, token, appKey must match the read order in the Parcel
        // constructor.
        dest.writeString(this.account);
        dest.writeString(this.token);
        dest.writeString(this.appKey);
    }

    protected PolyLoginInfo(Parcel in) {
        this.account = in.readString();
        this.token = in.readString();
        this.appKey = in.readString();
    }

    /**
     * Rebuilds each instance through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<PolyLoginInfo> CREATOR = new Parcelable.Creator<PolyLoginInfo>() {
        @Override
        public PolyLoginInfo createFromParcel(Parcel source) {
            return new PolyLoginInfo(source);
        }

        @Override
        public PolyLoginInfo[] newArray(int size) {
            return new PolyLoginInfo[size];
        }
    };
}
