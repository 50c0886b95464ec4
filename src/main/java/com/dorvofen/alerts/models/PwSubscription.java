package com.dorvofen.alerts.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * POJO class that represents a subscription to group alerts
 *
 */
public class PwSubscription implements Parcelable{

    public static final Creator<PwSubscription> CREATOR = new Creator<PwSubscription>() {
        @Override
        public PwSubscription createFromParcel(Parcel source) {
            // Reads in the same order writeToParcel writes: id, name, then one byte for the flag.
            // Changing either side alone corrupts unparceling.
            PwSubscription pwSubscription = new PwSubscription();
            pwSubscription.id = source.readString();
            pwSubscription.name = source.readString();
            // Only a byte of 1 counts as subscribed; any other value reads as false.
            pwSubscription.mSubscribed = source.readByte()==1;
            return pwSubscription;
        }

        @Override
        public PwSubscription[] newArray(int size) {
            return new PwSubscription[size];
        }
    };

    private String id;
    private String name;
    private boolean mSubscribed=false;

    /**
     * @return The unique ID of the subscription.
     */
    public String getId() {
        return id;
    }

    /**
     * @return The human-friendly name of the subscription.
     */
    public String getName() {
        return name;
    }

    /**
     * @return True if the user is subscribed to the group the alerts sent
     * to the subscription. False otherwise.
     */
    public boolean isSubscribed() {
        return mSubscribed;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubscribed(boolean subscribed) {
        this.mSubscribed = subscribed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // The flag takes one byte, 1 for subscribed and 0 otherwise.
        dest.writeByte((byte)(mSubscribed ? 1:0));
    }

    @Override
    public String toString() {
        return "PwSubscription [id=" + id + ", name=" + name + ", mSubscribed=" + mSubscribed + "]";
    }
}
