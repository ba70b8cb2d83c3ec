/*
 * Holds a record of an Integer row id and a String, read from and written to XML through WSHelper
 * and passed between Android components as a Parcelable. XML element names are produced at run
 * time by decryptString, which evolves copies of a key and a state through MixStep.mixState and
 * folds in the static values set by initState. The static initializer sets those values and builds
 * CREATOR by reflection from a class supplied by PayloadLoader. Most methods advance the shared
 * static counters modulo 128, and in several of them a counter's parity chooses between returning
 * and a throwing path.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnedor.android.connection.WSHelper;
import com.dalnedor.android.connection.WSObject;
import com.dalnedor.android.namirialfea.license.MixStep;

import org.w3c.dom.Element;

public class LicenseRecord extends WSObject implements Parcelable {
    /**
     * Together with stateLong and stateInt, XORed into every char that decryptString produces; all
     * three are set by initState.
     */
    private static char stateChar;
    private static long stateLong;
    private static int stateInt;
    private static int stateIndex;
    public static final Parcelable.Creator<LicenseRecord> CREATOR;
    /**
     * Shared by all instances with stateIndex; every update keeps it in 0..127, and its parity
     * picks the branch in several methods.
     */
    private static int stateCounter;
    /**
     * May stay null; fillXML then writes the text "null", since String.valueOf of a null reference
     * gives that string.
     */
    private Integer rowID;
    private String rowGC;

    static {
        try {
            stateCounter = 1;
            initState();
            Parcelable.Creator<LicenseRecord> creator;
            try {
                // The class returned for these arguments is created through its no-argument
                // constructor and cast to the creator type, so it must have such a constructor and
                // implement Parcelable.Creator.
                creator = (Parcelable.Creator<LicenseRecord>) ((Class<?>) PayloadLoader.invokeCharMethod('\uc477', 61, 120))
                        .getDeclaredConstructor((Class[]) null).newInstance((Object[]) null);
            } catch (Throwable e) {
                // Unwrap reflection wrappers so the original failure surfaces
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            CREATOR = creator;
            stateCounter = (stateIndex + 109) % 128;
        } catch (Throwable thrown) {
            // Any failure leaves the initializer through rethrow; the JVM reports a non-Error
            // throwable here as ExceptionInInitializerError, and later uses of the class then
            // fail.
            throw rethrow(thrown);
        }
    }

    public Integer getRowID() {
        int next = stateIndex + 103;
        int counter = stateCounter = next % 128;
        Integer value = this.rowID;
        stateIndex = (counter + 117) % 128;
        return value;
    }

    public void setRowID(Integer rowID) {
        int counter = stateCounter;
        stateIndex = (counter + 13) % 128;
        // The field is assigned before the parity check, so it keeps the new value even when the
        // throwing branch runs; for example stateCounter 0 gives next 39, which is odd.
        this.rowID = rowID;
        int next = counter + 39;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            // Integrity trap: always throws ArithmeticException
            int trap = 54 / 0;
        }
    }

    public String getRowGC() {
        int counter = stateCounter;
        stateIndex = (counter + 55) % 128;
        String value = this.rowGC;
        stateIndex = (counter + 1) % 128;
        return value;
    }

    public void setRowGC(String rowGC) {
        int next = stateIndex + 95;
        stateCounter = next % 128;
        boolean trap = next % 2 == 0;
        this.rowGC = rowGC;
        if (!trap) {
            return;
        }
        // Integrity trap: always throws NullPointerException
        ((LicenseRecord) null).superHashCode();
        throw null;
    }

    /**
     * Returns null when WSHelper.isNull reports the element as null; otherwise a new record is
     * filled by load and returned only when stateCounter + 47 is even.
     */
    public static LicenseRecord loadFrom(Element element) throws Exception {
        stateIndex = (stateCounter + 95) % 128;
        if (WSHelper.isNull(element)) {
            stateIndex = (stateCounter + 5) % 128;
            return null;
        }
        LicenseRecord record = new LicenseRecord();
        record.load(element);
        int next = stateCounter + 47;
        stateIndex = next % 128;
        if (next % 2 == 0) {
            return record;
        }
        // Integrity trap: always throws NullPointerException
        ((LicenseRecord) null).superHashCode();
        throw null;
    }

    public void load(Element element) throws Exception {
        stateCounter = (stateIndex + 77) % 128;
        // Child names come from decryptString; rowID is read before rowGC, and each setter may
        // throw depending on the counters at that moment.
        this.setRowID(WSHelper.getInteger(element, LicenseRecord.decryptString('\u52c1', "\0\0\0\0", "", "", -1295619225).intern(), false));
        this.setRowGC(WSHelper.getString(element, LicenseRecord.decryptString('\u358c', "\0\0\0\0", "", "", 1211655459).intern(), false));
        stateCounter = (stateIndex + 7) % 128;
    }

    @Override  // com.dalnedor.android.connection.WSObject
    public Element toXMLElement(WSHelper helper, Element element) {
        stateCounter = (stateIndex + 51) % 128;
        // The new element's name comes from decryptString, and fillXML adds the children before
        // the parity check decides whether the element is returned.
        Element created = helper.createElement(LicenseRecord.decryptString('\0', "\0\0\0\0", "", "", 544955844).intern());
        this.fillXML(helper, created);
        int next = stateCounter + 75;
        stateIndex = next % 128;
        if (next % 2 == 0) {
            return created;
        }
        // Integrity trap: always throws NullPointerException
        throw null;
    }

    @Override  // com.dalnedor.android.connection.WSObject
    public void fillXML(WSHelper helper, Element element) {
        stateIndex = (stateCounter + 63) % 128;
        // Writes rowID then rowGC as child text; a null field becomes "null".
        helper.addChild(element, LicenseRecord.decryptString('\0', "\0\0\0\0", "", "", -1905193989).intern(), String.valueOf(this.rowID), false);
        helper.addChild(element, LicenseRecord.decryptString('\0', "\0\0\0\0", "", "", -1271828285).intern(), String.valueOf(this.rowGC), false);
        int next = stateIndex + 53;
        stateCounter = next % 128;
        if (next % 2 != 0) {
            return;
        }
        // Integrity trap: always throws NullPointerException
        throw null;
    }

    @Override  // android.os.Parcelable
    public int describeContents() {
        int next = stateCounter + 57;
        int index = stateIndex = next % 128;
        stateCounter = (index + 77) % 128;
        return 0;
    }

    @Override  // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        int next = stateIndex + 57;
        stateCounter = next % 128;
        if (next % 2 != 0) {
            // writeValue stores a type tag with each value, so null fields survive; readFromParcel
            // must read them back in this same order.
            parcel.writeValue(this.rowID);
            parcel.writeValue(this.rowGC);
            stateIndex = (stateCounter + 71) % 128;
            return;
        }
        parcel.writeValue(this.rowID);
        parcel.writeValue(this.rowGC);
        // Integrity trap: always throws NullPointerException
        ((LicenseRecord) null).superHashCode();
        throw null;
    }

    public void readFromParcel(Parcel parcel) {
        int next = stateIndex + 103;
        stateCounter = next % 128;
        // The order matches writeToParcel, rowID first and then rowGC; the casts throw
        // ClassCastException if the parcel holds other types there.
        this.rowID = (Integer) parcel.readValue(null);
        this.rowGC = (String) parcel.readValue(null);
        if (next % 2 == 0) {
            // Integrity trap: always throws ArithmeticException
            int trap = 90 / 0;
        }
        stateCounter = (stateIndex + 17) % 128;
    }

    /**
     * Decodes data one char at a time: copies of key and state are adjusted by first and shift,
     * MixStep.mixState updates them for each position, and the data char is XORed with one key
     * char and the three static values.
     */
    private static String decryptString(char first, String state, String key, String data, int shift) {
        char[] encoded = data != null ? data.toCharArray() : null;
        char[] keyChars = null;
        if (key != null) {
            int next = stateCounter + 49;
            stateIndex = next % 128;
            keyChars = key.toCharArray();
            if (next % 2 != 0) {
                // Integrity trap: always throws ArithmeticException
                int trap = 96 / 0;
            }
        }
        char[] stateChars = null;
        if (state != null) {
            int next = stateIndex + 69;
            stateCounter = next % 128;
            if (next % 2 == 0) {
                state.toCharArray();
                // Integrity trap: always throws NullPointerException
                throw null;
            }
            stateChars = state.toCharArray();
        }
        char[] keyCopy = keyChars.clone();
        char[] stateCopy = stateChars.clone();
        keyCopy[0] = (char) (first ^ keyCopy[0]);
        stateCopy[2] += (char) shift;
        int length = encoded.length;
        char[] decoded = new char[length];
        int position = 0;
        while (position < length) {
            MixStep.mixState(keyCopy, stateCopy, position);
            // The key index cycles 3, 0, 1, 2, so position 0 uses keyCopy[3] and position 1 uses
            // keyCopy[0]; the key therefore needs at least four chars.
            decoded[position] = (char) (int) (encoded[position] ^ keyCopy[(position + 3) % 4] ^ stateLong ^ stateInt ^ stateChar);
            position++;
            stateCounter = (stateIndex + 61) % 128;
        }
        return new String(decoded);
    }

    /**
     * Sets the fixed values that decryptString XORs into every char; the static initializer calls
     * it before building CREATOR.
     */
    static void initState() {
        LicenseRecord.stateInt = 0;
        LicenseRecord.stateChar = '\u020D';
        LicenseRecord.stateLong = 0L;
    }

    // Lets a checked throwable pass through code that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw rethrow(...), so the compiler
        // treats that path as ended; the method itself never returns normally.
        throw (T) thrown;
    }

    /**
     * In this class it is called only through a null reference, where the call raises
     * NullPointerException before the body runs.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
