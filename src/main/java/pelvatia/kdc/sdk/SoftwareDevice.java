/*
 * Parcelable that carries no state and only reports a fixed device name.
 */
package pelvatia.kdc.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class SoftwareDevice implements Parcelable {

    private static final String DEVICE_NAME = "KDC8";

    SoftwareDevice()
    {

    }

    /**
     * Reads nothing, matching writeToParcel, which writes nothing. Any field added later must be
     * written and read in the same order in both.
     */
    protected SoftwareDevice(Parcel in)
    {

    }

    public static final Creator<SoftwareDevice> CREATOR = new Creator<SoftwareDevice>()
    {
        @Override
        public SoftwareDevice createFromParcel(Parcel in)
        {
            return new SoftwareDevice(in);
        }

        @Override
        public SoftwareDevice[] newArray(int size)
        {
            return new SoftwareDevice[size];
        }
    };



    /**
     * Returns the same constant for every instance, whatever it was created or unparceled from.
     */
    public String getDeviceName()
    {
        return DEVICE_NAME;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {

    }
}
