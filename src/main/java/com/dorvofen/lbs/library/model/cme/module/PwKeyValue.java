/*
 * Module whose title labels a key/value list. It can be written to a Parcel and rebuilt from one.
 */
package com.dorvofen.lbs.library.model.cme.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.ParcelUtils;

/**
 * A key/value list module (its title labels the button) and also an item of that list.
 */
public class PwKeyValue extends PwModule {

    private String title;

    /**
     * Public no-argument constructor for instances that are not rebuilt from a Parcel.
     */
    public PwKeyValue() {
    }

    /**
     * The module fields are read first, then the title, in the same order writeToParcel uses.
     */
    public PwKeyValue(Parcel source) {
        super(source);
        title = ParcelUtils.readString(source);
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelUtils.writeString(dest, title);
    }

    /**
     * Lets Parcelable rebuild this type and arrays of it from a Parcel.
     */
    public static final Parcelable.Creator<PwKeyValue> CREATOR = new Parcelable.Creator<PwKeyValue>() {
        public PwKeyValue createFromParcel(Parcel source) {
            return new PwKeyValue(source);
        }

        public PwKeyValue[] newArray(int size) {
            return new PwKeyValue[size];
        }
    };
}
