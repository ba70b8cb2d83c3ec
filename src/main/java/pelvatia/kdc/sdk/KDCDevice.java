package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A KDC device the reader can connect to: its link type ("BLUETOOTH", "USB", "SOFTWARE"),
 * sub type ("SPP", "SMART", "CDC", "DECODER") and the platform object behind it
 * (BluetoothDevice, UsbDevice, SoftwareDevice).
 */
public class KDCDevice<T extends Parcelable> implements Parcelable {
    public static final String TYPE_BLUETOOTH = "BLUETOOTH";
    public static final String TYPE_USB = "USB";
    public static final String TYPE_SOFTWARE = "SOFTWARE";

    private final String type;
    private final String subType;
    private T device;
    private String kdcName;

    public KDCDevice(String type, String subType, T device) {
        this.type = type;
        this.subType = subType;
        this.device = device;
    }

    /**
     * Reads in the order writeToParcel writes: type, subType, kdcName, device. Change both
     * together.
     */
    @SuppressWarnings("unchecked")
    protected KDCDevice(Parcel in) {
        type = in.readString();
        subType = in.readString();
        kdcName = in.readString();
        // The cast is unchecked; a device of the wrong type fails only where GetDevice's result is
        // used.
        device = (T) in.readParcelable(KDCDevice.class.getClassLoader());
    }

    /**
     * Raw type: the generic parameter is not kept through a parcel.
     */
    public static final Creator<KDCDevice> CREATOR = new Creator<KDCDevice>() {
        @Override
        public KDCDevice createFromParcel(Parcel in) {
            return new KDCDevice(in);
        }

        @Override
        public KDCDevice[] newArray(int size) {
            return new KDCDevice[size];
        }
    };

    public String GetType() {
        return type;
    }

    public String GetSubType() {
        return subType;
    }

    public T GetDevice() {
        return device;
    }

    public void setDevice(T device) {
        this.device = device;
    }

    /** The platform's name of the device (Bluetooth name, USB device path, decoder name). */
    @android.annotation.SuppressLint("MissingPermission")
    public String GetDeviceName() {
        // getName can throw SecurityException when the Bluetooth permission is missing; the name
        // is then "".
        try {
            if (device instanceof BluetoothDevice) {
                String name = ((BluetoothDevice) device).getName();
                // Falls back to the address when the device reports no name.
                return name != null ? name : ((BluetoothDevice) device).getAddress();
            }
            if (device instanceof UsbDevice) return ((UsbDevice) device).getDeviceName();
            if (device instanceof SoftwareDevice) return ((SoftwareDevice) device).getDeviceName();
        } catch (SecurityException e) {
            return "";
        }
        // A null device or any other device type has no name.
        return "";
    }

    /** The KDC model name: as the device reported it once connected, else the device name. */
    public String GetKdcName() {
        // An empty kdcName counts as unset.
        return (kdcName != null && !kdcName.isEmpty()) ? kdcName : GetDeviceName();
    }

    void setKdcName(String kdcName) {
        this.kdcName = kdcName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(subType);
        dest.writeString(kdcName);
        // writeParcelable stores the class name, so readParcelable can rebuild the same device
        // type.
        dest.writeParcelable(device, flags);
    }

    @Override
    public String toString() {
        return GetKdcName() + " [" + type + "/" + subType + "]";
    }
}
