package pelvatia.kdc.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the reader learns about a device when it connects: the serial number (command "M") and
 * the model features (command "IC"). The features answer is "&lt;model name&gt;#&lt;hex flags&gt;",
 * flags as in FEATURE_*; a device that doesn't answer "IC" is taken from its name (a "KDC4xx"
 * or a name with "2D" is a camera model).
 */
public class KDCDeviceInfo implements Parcelable {
    /**
     * Bits of the hex flags in the "IC" answer; e.g. "#09" gives FEATURE_2D | FEATURE_MSR.
     */
    static final int FEATURE_2D = 0x01;
    static final int FEATURE_DISPLAY = 0x02;
    static final int FEATURE_POS = 0x04;
    static final int FEATURE_MSR = 0x08;
    static final int FEATURE_NFC = 0x10;
    static final int FEATURE_GPS = 0x20;
    static final int FEATURE_UHF = 0x40;
    /** 1D model that sends the 2-byte length packets of the camera models. */
    static final int FEATURE_SAME_PACKET_FORMAT = 0x80;

    private String serialNumber = "";
    private String modelName = "";
    private int features;

    KDCDeviceInfo(String serialNumber, String modelName, int features) {
        // Trimmed, and null becomes "". The parcel constructor takes the values as written,
        // without either.
        this.serialNumber = serialNumber != null ? serialNumber.trim() : "";
        this.modelName = modelName != null ? modelName.trim() : "";
        this.features = features;
    }

    /**
     * Reads in the order writeToParcel writes: serial, model, features.
     */
    protected KDCDeviceInfo(Parcel in) {
        serialNumber = in.readString();
        modelName = in.readString();
        features = in.readInt();
    }

    public static final Creator<KDCDeviceInfo> CREATOR = new Creator<KDCDeviceInfo>() {
        @Override
        public KDCDeviceInfo createFromParcel(Parcel in) {
            return new KDCDeviceInfo(in);
        }

        @Override
        public KDCDeviceInfo[] newArray(int size) {
            return new KDCDeviceInfo[size];
        }
    };

    /** Builds the info from the answers to "M" and "IC" (either may be null). */
    static KDCDeviceInfo fromAnswers(String serial, String featuresAnswer, String deviceName) {
        String model = deviceName != null ? deviceName : "";
        // -1 means no usable flags, so they are derived from the model name below.
        int flags = -1;
        if (featuresAnswer != null && featuresAnswer.length() > 0) {
            String[] parts = featuresAnswer.trim().split("#");
            // An empty model part keeps the device name.
            if (parts[0].length() > 0) model = parts[0];
            if (parts.length > 1) {
                try {
                    // Hex; e.g. "#41" gives 0x41 = FEATURE_2D | FEATURE_UHF. A value above
                    // 7FFFFFFF throws and falls back like a non-hex one.
                    flags = Integer.parseInt(parts[1].trim(), 16);
                } catch (NumberFormatException e) {
                    flags = -1;
                }
            }
        }
        // Also reached when the answer is null, empty, has no "#" part, or a negative value.
        if (flags < 0) {
            String upper = model.toUpperCase(java.util.Locale.US);
            // Case-insensitive; e.g. "kdc410" or "X2D" gets only FEATURE_2D, and any other name
            // gets no features.
            flags = (upper.startsWith("KDC4") || upper.contains("2D")) ? FEATURE_2D : 0;
        }
        return new KDCDeviceInfo(serial, model, flags);
    }

    public String GetSerialNumber() {
        return serialNumber;
    }

    public String GetModelName() {
        return modelName;
    }

    public boolean IsModel2D() {
        return (features & FEATURE_2D) != 0;
    }

    public boolean IsDisp() {
        return (features & FEATURE_DISPLAY) != 0;
    }

    public boolean IsPOS() {
        return (features & FEATURE_POS) != 0;
    }

    public boolean IsUHF() {
        return (features & FEATURE_UHF) != 0;
    }

    /**
     * Tells a 1D model to use the camera models' 2-byte length packets.
     */
    public boolean IsSamePacketFormat() {
        return (features & FEATURE_SAME_PACKET_FORMAT) != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serialNumber);
        dest.writeString(modelName);
        dest.writeInt(features);
    }
}
