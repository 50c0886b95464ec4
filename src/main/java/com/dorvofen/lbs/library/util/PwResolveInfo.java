package com.dorvofen.lbs.library.util;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class for wrapping an instance of {@link ResolveInfo}.
 */
public class PwResolveInfo implements Parcelable
{
    private Intent      intent;
    private ResolveInfo resolveInfo;

    /**
     * Constructs a new instance of {@link PwResolveInfo}.
     *
     * @param intent      The {@link Intent} to be associated with the {@link ResolveInfo}.
     * @param resolveInfo The {@link ResolveInfo} to associate with the {@link Intent}.
     */
    public PwResolveInfo(Intent intent, ResolveInfo resolveInfo)
    {
        // These checks only run with assertions enabled. equals, hashCode and writeToParcel
        // dereference both fields without further checks.
        assert intent != null;
        assert resolveInfo != null;

        this.intent = intent;
        this.resolveInfo = resolveInfo;
    }

    /**
     * Constructs a new instance of {@link PwResolveInfo}.
     *
     * @param in The {@link Parcel} containing the instance data.
     */
    public PwResolveInfo(Parcel in)
    {
        // Reads must follow the order writeToParcel writes in: intent first, then resolveInfo.
        intent = Intent.CREATOR.createFromParcel(in);
        resolveInfo = ResolveInfo.CREATOR.createFromParcel(in);
    }

    /**
     * Gets the instance of {@link Intent} associated with this object.
     *
     * @return The instance of {@link Intent} associated with this object.
     */
    public Intent getIntent()
    {
        return intent;
    }

    /**
     * Gets the instance of {@link ResolveInfo} associated with this object.
     *
     * @return The instance of {@link ResolveInfo} associated with this object.
     */
    public ResolveInfo getResolveInfo()
    {
        return resolveInfo;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PwResolveInfo that = (PwResolveInfo) o;

        // Equality and hashCode both depend on exactly these two fields, so keep them in step.
        if (!intent.equals(that.intent)) return false;
        //noinspection RedundantIfStatement
        if (!resolveInfo.equals(that.resolveInfo)) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = intent.hashCode();
        result = 31 * result + resolveInfo.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return "PwResolveInfo{" +
                "intent=" + intent +
                ", resolveInfo=" + resolveInfo +
                '}';
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because nothing written here is flagged as a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match the read order in the Parcel constructor. Change both
        // together.
        intent.writeToParcel(dest, flags);
        resolveInfo.writeToParcel(dest, flags);
    }

    /**
     * Generator for {@link PwResolveInfo}.
     */
    public static final Parcelable.Creator<PwResolveInfo> CREATOR = new Parcelable.Creator<PwResolveInfo>()
    {
        @Override
        public PwResolveInfo createFromParcel(Parcel source)
        {
            return new PwResolveInfo(source);
        }

        @Override
        public PwResolveInfo[] newArray(int size)
        {
            return new PwResolveInfo[size];
        }
    };
}
