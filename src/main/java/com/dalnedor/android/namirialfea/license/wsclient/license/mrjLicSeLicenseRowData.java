/*
 * Holds one license row that is exchanged with a web service and passed between Android
 * components. load reads 89 tagged values from an XML element through WSHelper getters and hands
 * each to its setter; fillXML and toXMLElement write fields back out as child elements;
 * writeToParcel and readFromParcel move fields through a Parcel in one fixed positional order. Tag
 * names are built at run time by decodeString from slices of the static charTable, so
 * loadCharTable must fill charTable and key before any name is built, and the static initializer
 * calls it first. Every method also advances one of five pairs of static int counters shared by
 * all instances, and the parity of the new value picks the branch that runs.
 */
package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import android.os.Parcelable;
import com.dalnedor.android.connection.WSHelper;
import java.nio.ByteBuffer;
import java.util.Date;
import org.w3c.dom.Element;

/**
 * Each override of a PackageRow method calls the base version first (load, fillXML, writeToParcel,
 * readFromParcel), so the base columns always come before this class's own in XML and in the
 * parcel.
 */
public class mrjLicSeLicenseRowData extends PackageRow {
    // Counters for the opaque predicates evaluated by every accessor
    private static int flowStateA = 1;
    /**
     * Filled once by loadCharTable; decodeString reads a run of it given by an offset and a
     * length, so every offset plus length passed to decodeString must stay within its 3273
     * entries.
     */
    private static char[] charTable;
    /**
     * Starts at 0. The static initializer sets it to (1 + 21) % 128 = 22 before any accessor runs.
     * Accessors in the first group read one of flowStateA and flowStateB and write the other, so
     * the branch one call takes depends on the calls made before it.
     */
    private static int flowStateB;
    /**
     * Mixed into every decoded char by decodeString, multiplied by that char's index before the
     * XOR, and truncated with it to 16 bits.
     */
    private static long key;

    /**
     * Set once in the static initializer from an instance built by reflection; Android calls this
     * creator to rebuild rows from a Parcel, so a failure while resolving it stops the class from
     * loading.
     */
    public static final Parcelable.Creator<mrjLicSeLicenseRowData> CREATOR;
    private Date dateColumn01;
    /**
     * Backs getRefDate and setRefDate; load fills it through WSHelper.getDate, fillXML writes it
     * with ws.stringValueOf, and it is the sixth value this class puts in the parcel.
     */
    private Date startDate;
    private Integer intColumn01;
    private Long longColumn01;
    private String userCompanyName;
    private String textColumn01;
    /**
     * First of the three reference version parts; load reads major, minor and build as integers in
     * that order from three consecutive tag names.
     */
    private Integer refVerMajor;
    private String textColumn02;
    private String textColumn03;
    private String textColumn04;
    private Integer intColumn02;
    /**
     * load reads it with WSHelper.getInteger; in fillXML a null value goes through String.valueOf
     * and becomes the text null, while the parcel keeps it as null.
     */
    private Integer frozen;
    private Double doubleColumn01;
    private String textColumn05;
    private String textColumn06;
    private String textColumn07;
    private String textColumn08;
    private String textColumn09;
    private String textColumn10;
    private String textColumn11;
    private String textColumn12;
    private Date dateColumn02;
    private String textColumn13;
    private Date dateColumn03;
    /**
     * Shared by two accessor pairs: getDealerCode/setDealerCode and
     * getDealerLinkCode/setDealerLinkCode all read or write this one field, so during load the
     * later setDealerLinkCode call replaces the value setDealerCode stored earlier.
     */
    private String dealerLinkCode;
    private Integer intColumn03;
    private String textColumn14;
    private Date dateColumn04;
    private String textColumn15;
    private String textColumn16;
    private Integer allowLiveUpdate;
    private String textColumn17;
    /**
     * Written by setPromoCode during load, and both fillXML and the parcel copy it as the fifth
     * value after the base columns.
     */
    private String promoCode;
    private String textColumn18;
    private String textColumn19;
    private String textColumn20;
    private String textColumn21;
    private String textColumn22;
    private String note;
    private String textColumn23;
    private String textColumn24;
    private String textColumn25;
    private String textColumn26;
    private String lnkPackageVendorLicensing;
    private String textColumn27;
    private String textColumn28;
    private String textColumn29;
    /**
     * Read and written only through getCode and setCode among the accessors; fillXML sends it
     * under its own tag and the parcel carries it third.
     */
    private String code;
    private String textColumn30;
    private Date dateColumn05;
    private Integer intColumn04;
    private Integer allowLicenseRecovery;
    private String textColumn31;
    private Integer intColumn05;
    private String userName;
    private Boolean flagColumn;
    private String textColumn32;
    private String textColumn33;
    private String textColumn34;
    private Integer intColumn06;
    private String textColumn35;
    private Double doubleColumn02;
    private String textColumn36;
    /**
     * load fills it from the first tag name, the run of 11 entries that starts at offset 0 of
     * charTable.
     */
    private String lnkPackages;
    private Integer intColumn07;
    private String textColumn37;
    private Integer intColumn08;
    private String userSocialNumber;
    private String textColumn38;
    private String userCompanyVAT;
    private String textColumn39;
    private Integer refVerBuild;
    private String textColumn40;
    private Integer refVerMinor;
    private String textColumn41;
    private String textColumn42;
    private String textColumn43;
    private Integer intColumn09;
    private Date dateColumn06;
    private String textColumn44;
    private Integer intColumn10;
    private String textColumn45;
    private String textColumn46;
    private Integer intColumn11;
    private Date dateColumn07;
    private String textColumn47;
    private Long longColumn02;
    private Long longColumn03;
    private Integer intColumn12;

    static {
        // The whole initializer sits inside one try so that any throwable, including the checked
        // ones reflection can raise, leaves through rethrowUnchecked without a throws clause.
        try {
            // Has to come first: decodeString indexes charTable and multiplies by key, and neither
            // is set until this call returns.
            mrjLicSeLicenseRowData.loadCharTable();
            Parcelable.Creator<mrjLicSeLicenseRowData> classCreator = null;
            // The creator class is resolved at runtime and instantiated reflectively
            try {
                // PayloadLoader.invokeCharMethod is called with (char) 0, 82 and 181, and its
                // result is cast to Class; that class's no-argument constructor is looked up and
                // invoked, and the new object is cast to the Parcelable creator type.
                classCreator = (Parcelable.Creator) ((Class) PayloadLoader.invokeCharMethod(((char) 0), 82, 181)).getDeclaredConstructor(((Class[]) null)).newInstance(((Object[]) null));
            }catch (Throwable exc){
                // When the constructor itself throws, reflection reports it wrapped in another
                // exception whose cause is the real error, so the cause is rethrown when there is
                // one and the wrapper only when there is none.
                Throwable cause = exc.getCause();
                if (cause != null) {
                    throw cause;
                }throw exc;
            }
            // Assigned exactly once here; the field is final, so this must run on every path that
            // completes the initializer.
            CREATOR = classCreator;
            // flowStateA is still 1 at this point, so i is 22 and flowStateB becomes 22; i2 is
            // computed and never read.
            int i = (flowStateA + 21) % 128;
            flowStateB = i;
            int i2 = i % 2;
        } catch (Throwable e) {
            // rethrowUnchecked throws before it returns; writing throw in front of the call only
            // shows the compiler that the block never falls through.
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Steps the flowState counters and returns the base row's GC value when the step is even. For
     * example, with flowStateA at 1, (1 + 21) % 128 = 22 is even, so super.getRowGC() is returned;
     * on an odd step the base getter still runs but the method ends by throwing.
     */
    @Override
    public String getRowGC() {
        int i = (flowStateA + 21) % 128;
        flowStateB = i;
        if (i % 2 == 0) {
            return super.getRowGC();
        }
        super.getRowGC();
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    @Override
    public Integer getRowID() {
        // The base row ID is returned only when (flowStateA + 89) % 128 is even and the follow-up
        // sum (flowStateA + 11) % 128 is also even; both sums are stored in flowStateB, and the
        // second one overwrites the first.
        int i = (flowStateA + 89) % 128;
        flowStateB = i;
        if (i % 2 != 0) {
            super.getRowID();
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            Integer rowID = super.getRowID();
            int i2 = (flowStateA + 11) % 128;
            flowStateB = i2;
            if (i2 % 2 != 0) {
                try {
                    throw null;
                } catch (Throwable th2) {
                    throw th2;
                }
            } else {
                return rowID;
            }
        }
    }

    @Override
    public void setRowGC(String str) {
        // super.setRowGC runs before either parity test, so the base value is already stored even
        // if a later test throws. Worked case: with flowStateB at 22, (22 + 123) % 128 = 17 is odd
        // and no division is done; flowStateA becomes 17, then (17 + 95) % 128 = 112 is even, so
        // the method completes.
        int i = (flowStateB + 123) % 128;
        flowStateA = i;
        int i2 = i % 2;
        super.setRowGC(str);
        if (i2 == 0) {
            try {
                int i3 = 36 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        int i4 = (flowStateA + 95) % 128;
        flowStateB = i4;
        if (i4 % 2 != 0) {
            try {
                int i5 = 41 / 0;
            } catch (Throwable th2) {
                throw th2;
            }
        }
    }

    @Override
    public void setRowID(Integer num) {
        // The base ID is set before the test; the call returns normally when (flowStateA + 105) %
        // 128 is even, for instance 17 + 105 = 122.
        int i = (flowStateA + 105) % 128;
        flowStateB = i;
        int i2 = i % 2;
        super.setRowID(num);
        if (i2 != 0) {
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public String getLnkPackages() {
        // Reads flowStateB and writes flowStateA, then chains the next step from that result.
        // Worked case: flowStateB 22 gives 113, which is odd, so the field is read; then (113 +
        // 91) % 128 = 76 is even, so lnkPackages is returned and flowStateB becomes 76.
        int i = (flowStateB + 91) % 128;
        flowStateA = i;
        if (i % 2 == 0) {
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            String str = this.lnkPackages;
            int i2 = (i + 91) % 128;
            flowStateB = i2;
            if (i2 % 2 != 0) {
                try {
                    ((mrjLicSeLicenseRowData) null).superHashCode();
                    throw null;
                } catch (Throwable th2) {
                    throw th2;
                }
            } else {
                return str;
            }
        }
    }

    public void setLnkPackages(String str) {
        // The field is assigned before the parity test, so it holds the new value even on the odd
        // path, which then throws.
        int i = (flowStateA + 71) % 128;
        flowStateB = i;
        int i2 = i % 2;
        this.lnkPackages = str;
        if (i2 != 0) {
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public String getLnkPackageVendorLicensing() {
        // Returns lnkPackageVendorLicensing directly when (flowStateA + 43) % 128 is even; the odd
        // path divides by zero before it reaches its return.
        int i = (flowStateA + 43) % 128;
        flowStateB = i;
        if (i % 2 == 0) {
            return this.lnkPackageVendorLicensing;
        }
        try {
            int i2 = 32 / 0;
            return this.lnkPackageVendorLicensing;
        } catch (Throwable th) {
            throw th;
        }
    }

    public void setLnkPackageVendorLicensing(String str) {
        // Assigns the field first, then divides by zero only when (flowStateA + 95) % 128 is odd.
        int i = (flowStateA + 95) % 128;
        flowStateB = i;
        int i2 = i % 2;
        this.lnkPackageVendorLicensing = str;
        if (i2 != 0) {
            try {
                int i3 = 80 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public String getCode() {
        // Both steps read the same flowStateA, so the first result is overwritten and only
        // (flowStateA + 15) % 128 matters: with flowStateA at 1 it is 16, which is even, and code
        // is returned.
        int i = (flowStateA + 57) % 128;
        flowStateB = i;
        int i2 = i % 2;
        String str = this.code;
        int i3 = (flowStateA + 15) % 128;
        flowStateB = i3;
        if (i3 % 2 != 0) {
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            return str;
        }
    }

    public void setCode(String str) {
        // Reads flowStateB twice (+47, then +19) and keeps only the second sum in flowStateA; the
        // field is stored before that sum is tested, and an even sum leads to a division by zero.
        int i = (flowStateB + 47) % 128;
        flowStateA = i;
        int i2 = i % 2;
        this.code = str;
        int i3 = (flowStateB + 19) % 128;
        flowStateA = i3;
        if (i3 % 2 == 0) {
            try {
                int i4 = 22 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public String getDealerCode() {
        // Reads dealerLinkCode, the same field getDealerLinkCode returns; it returns when
        // (flowStateA + 33) % 128 is even, which is 34 when flowStateA is 1.
        int i = (flowStateA + 33) % 128;
        flowStateB = i;
        if (i % 2 == 0) {
            return this.dealerLinkCode;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public void setDealerCode(String str) {
        // Writes dealerLinkCode before the test on (flowStateA + 53) % 128; an odd result divides
        // by zero after the store.
        int i = (flowStateA + 53) % 128;
        flowStateB = i;
        int i2 = i % 2;
        this.dealerLinkCode = str;
        if (i2 != 0) {
            try {
                int i3 = 99 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public String getPromoCode() {
        // Two chained steps: flowStateA = (flowStateB + 31) % 128, then flowStateB = (flowStateA +
        // 67) % 128. With flowStateB at 22 these give 53 and then 120, which is even, so promoCode
        // is returned.
        int i = (flowStateB + 31) % 128;
        flowStateA = i;
        int i2 = i % 2;
        String str = this.promoCode;
        int i3 = (i + 67) % 128;
        flowStateB = i3;
        if (i3 % 2 != 0) {
            try {
                ((mrjLicSeLicenseRowData) null).superHashCode();
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            return str;
        }
    }

    public void setPromoCode(String str) {
        // Unlike most setters, the division here sits outside any try, but the effect is the same:
        // promoCode is stored first, and an even (flowStateB + 115) % 128 then raises
        // ArithmeticException.
        int i = (flowStateB + 99) % 128;
        flowStateA = i;
        int i2 = i % 2;
        this.promoCode = str;
        int i3 = (flowStateB + 115) % 128;
        flowStateA = i3;
        if (i3 % 2 == 0) {
            int i4 = 82 / 0;
        }
    }

    public Date getRefDate() {
        // Returns startDate on every path; the two steps only move flowStateB, which ends at
        // (flowStateA + 83) % 128.
        int i = (flowStateA + 5) % 128;
        flowStateB = i;
        int i2 = i % 2;
        Date date = this.startDate;
        int i3 = (flowStateA + 83) % 128;
        flowStateB = i3;
        int i4 = i3 % 2;
        return date;
    }

    public void setRefDate(Date date) {
        // Stores startDate on every path; flowStateA ends at (flowStateB + 61) % 128, and the
        // first sum is overwritten.
        int i = (flowStateB + 51) % 128;
        flowStateA = i;
        int i2 = i % 2;
        this.startDate = date;
        int i3 = (flowStateB + 61) % 128;
        flowStateA = i3;
        int i4 = i3 % 2;
    }

    public Integer getRefVerMajor() {
        // Returns refVerMajor on every path; the second step builds on the first, so flowStateB
        // ends at (flowStateB + 32) % 128, for example 22 becomes 54.
        int i = (flowStateB + 29) % 128;
        flowStateA = i;
        int i2 = i % 2;
        Integer num = this.refVerMajor;
        int i3 = (i + 3) % 128;
        flowStateB = i3;
        int i4 = i3 % 2;
        return num;
    }

    public void setRefVerMajor(Integer num) {
        // The new value is stored before either test. The method returns normally only when
        // (flowStateB + 85) % 128 is odd and the chained (flowStateA + 69) % 128 is even; an even
        // first sum throws at once.
        int i = (flowStateB + 85) % 128;
        flowStateA = i;
        boolean z = i % 2 != 0;
        this.refVerMajor = num;
        if (z) {
            int i2 = (i + 69) % 128;
            flowStateB = i2;
            if (i2 % 2 != 0) {
                try {
                    throw null;
                } catch (Throwable th) {
                    throw th;
                }
            }
            return;
        }
        try {
            throw null;
        } catch (Throwable th2) {
            throw th2;
        }
    }

    public Integer getRefVerMinor() {
        // Returns refVerMinor on every path; flowStateB ends at (flowStateA + 63) % 128.
        int i = (flowStateA + 91) % 128;
        flowStateB = i;
        int i2 = i % 2;
        Integer num = this.refVerMinor;
        int i3 = (flowStateA + 63) % 128;
        flowStateB = i3;
        int i4 = i3 % 2;
        return num;
    }

    public void setRefVerMinor(Integer num) {
        // Stores refVerMinor, then throws when (flowStateB + 91) % 128 is even.
        int i = (flowStateB + 91) % 128;
        flowStateA = i;
        boolean z = i % 2 == 0;
        this.refVerMinor = num;
        if (z) {
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public Integer getRefVerBuild() {
        // The field is read before the test, and it is returned only when (flowStateB + 91) % 128
        // is odd; an even sum divides by zero first.
        int i = (flowStateB + 91) % 128;
        flowStateA = i;
        int i2 = i % 2;
        Integer num = this.refVerBuild;
        if (i2 == 0) {
            try {
                int i3 = 99 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        return num;
    }

    public void setRefVerBuild(Integer num) {
        // Stores first; flowStateA ends at (flowStateB + 47) % 128, and an even value there takes
        // the throwing branch.
        int i = (flowStateB + 123) % 128;
        flowStateA = i;
        int i2 = i % 2;
        this.refVerBuild = num;
        int i3 = (flowStateB + 47) % 128;
        flowStateA = i3;
        if (i3 % 2 == 0) {
            try {
                ((mrjLicSeLicenseRowData) null).superHashCode();
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public Integer getFrozen() {
        // Returns frozen on every path; flowStateA ends at (flowStateB + 105) % 128.
        int i = (flowStateB + 17) % 128;
        flowStateA = i;
        int i2 = i % 2;
        Integer num = this.frozen;
        int i3 = (flowStateB + 105) % 128;
        flowStateA = i3;
        int i4 = i3 % 2;
        return num;
    }

    public void setFrozen(Integer num) {
        // z starts true and is cleared when (flowStateA + 39) % 128 is even, so an odd sum divides
        // by zero after the store. The second test uses (flowStateA + 47) % 128 and throws when
        // that sum is odd.
        boolean z = true;
        int i = (flowStateA + 39) % 128;
        flowStateB = i;
        if (i % 2 == 0) {
            z = false;
        }
        this.frozen = num;
        if (z) {
            try {
                int i2 = 51 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        int i3 = (flowStateA + 47) % 128;
        flowStateB = i3;
        if (i3 % 2 != 0) {
            try {
                ((mrjLicSeLicenseRowData) null).superHashCode();
                throw null;
            } catch (Throwable th2) {
                throw th2;
            }
        }
    }

    public Integer getAllowLiveUpdate() {
        Integer num;
        // allowLiveUpdate is read only on the even branch of (flowStateA + 63) % 128; that branch
        // also chains flowStateA to (i + 61) % 128 before returning.
        int i = (flowStateA + 63) % 128;
        flowStateB = i;
        if (i % 2 == 0) {
            num = this.allowLiveUpdate;
            int i2 = (i + 61) % 128;
            flowStateA = i2;
            int i3 = i2 % 2;
        } else {
            try {
                ((mrjLicSeLicenseRowData) null).superHashCode();
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        return num;
    }

    public void setAllowLiveUpdate(Integer num) {
        // Stores allowLiveUpdate on every path; the step writes flowStateA and then flowStateB =
        // (flowStateA + 87) % 128 from the new value.
        int i = (flowStateB + 3) % 128;
        flowStateA = i;
        int i2 = i % 2;
        this.allowLiveUpdate = num;
        int i3 = (flowStateA + 87) % 128;
        flowStateB = i3;
        int i4 = i3 % 2;
    }

    public Integer getAllowLicenseRecovery() {
        // Both arms of the conditional read the same field, so the parity only decides whether the
        // division that follows runs, which happens when (flowStateA + 47) % 128 is odd.
        int i = (flowStateA + 47) % 128;
        flowStateB = i;
        Integer num = i % 2 == 0 ? this.allowLicenseRecovery : this.allowLicenseRecovery;
        if (i % 2 != 0) {
            try {
                int i2 = 64 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        return num;
    }

    public void setAllowLicenseRecovery(Integer num) {
        // The second step reads the flowStateB value just written: with flowStateA at 1,
        // flowStateB becomes 42 and flowStateA becomes (42 + 93) % 128 = 7, which is odd, so the
        // method returns after the store.
        int i = (flowStateA + 41) % 128;
        flowStateB = i;
        int i2 = i % 2;
        this.allowLicenseRecovery = num;
        int i3 = (flowStateB + 93) % 128;
        flowStateA = i3;
        if (!(i3 % 2 == 0)) {
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public String getNote() {
        // Returns note when (flowStateA + 15) % 128 is even; the odd path never reads the field.
        int i = (flowStateA + 15) % 128;
        flowStateB = i;
        if (i % 2 != 0) {
            try {
                ((mrjLicSeLicenseRowData) null).superHashCode();
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            return this.note;
        }
    }

    public void setNote(String str) {
        // Chained steps: flowStateB = (flowStateA + 41) % 128, then flowStateA = (flowStateB + 31)
        // % 128; note is stored in between, and an even final value divides by zero.
        int i = (flowStateA + 41) % 128;
        flowStateB = i;
        int i2 = i % 2;
        this.note = str;
        int i3 = (flowStateB + 31) % 128;
        flowStateA = i3;
        if (i3 % 2 == 0) {
            try {
                int i4 = 86 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public String getUserName() {
        // Both sums start from the old flowStateB, so the second one, (flowStateB + 55) % 128,
        // decides: it must be odd for userName to be returned.
        int i = (flowStateB + 41) % 128;
        flowStateA = i;
        int i2 = i % 2;
        String str = this.userName;
        int i3 = (flowStateB + 55) % 128;
        flowStateA = i3;
        if (i3 % 2 == 0) {
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            return str;
        }
    }

    public void setUserName(String str) {
        // Stores userName on every path; flowStateB ends at (flowStateA + 65) % 128.
        int i = (flowStateA + 5) % 128;
        flowStateB = i;
        int i2 = i % 2;
        this.userName = str;
        int i3 = (flowStateA + 65) % 128;
        flowStateB = i3;
        int i4 = i3 % 2;
    }

    public String getUserSocialNumber() {
        // Reads the field in either arm and returns it unless (flowStateA + 31) % 128 is odd, in
        // which case the division runs first.
        int i = (flowStateA + 31) % 128;
        flowStateB = i;
        String str = i % 2 == 0 ? this.userSocialNumber : this.userSocialNumber;
        if (i % 2 != 0) {
            try {
                int i2 = 76 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        return str;
    }

    public void setUserSocialNumber(String str) {
        // Stores first; flowStateB ends at (flowStateA + 29) % 128, and an odd value there takes
        // the throwing branch.
        int i = (flowStateA + 45) % 128;
        flowStateB = i;
        int i2 = i % 2;
        this.userSocialNumber = str;
        int i3 = (flowStateA + 29) % 128;
        flowStateB = i3;
        if (i3 % 2 != 0) {
            try {
                ((mrjLicSeLicenseRowData) null).superHashCode();
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public String getUserCompanyName() {
        // Returns userCompanyName on every path; the chained steps leave flowStateB at (flowStateB
        // + 138) % 128, that is flowStateB + 10 wrapped, for example 22 becomes 32.
        int i = (flowStateB + 47) % 128;
        flowStateA = i;
        int i2 = i % 2;
        String str = this.userCompanyName;
        int i3 = (i + 91) % 128;
        flowStateB = i3;
        int i4 = i3 % 2;
        return str;
    }

    public void setUserCompanyName(String str) {
        // flowStateB = (flowStateA + 1) % 128, then flowStateA = (flowStateB + 55) % 128; the
        // field is stored before this, and an even final value throws.
        int i = (flowStateA + 1) % 128;
        flowStateB = i;
        int i2 = i % 2;
        this.userCompanyName = str;
        int i3 = (flowStateB + 55) % 128;
        flowStateA = i3;
        if (i3 % 2 == 0) {
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public String getUserCompanyVAT() {
        // The field is read first; flowStateA ends at (flowStateB + 61) % 128, and an even value
        // divides by zero before the return.
        int i = (flowStateB + 1) % 128;
        flowStateA = i;
        int i2 = i % 2;
        String str = this.userCompanyVAT;
        int i3 = (flowStateB + 61) % 128;
        flowStateA = i3;
        if (i3 % 2 == 0) {
            try {
                int i4 = 75 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        return str;
    }

    public void setUserCompanyVAT(String str) {
        // Stores userCompanyVAT on every path; flowStateA ends at (flowStateB + 81) % 128.
        int i = (flowStateB + 33) % 128;
        flowStateA = i;
        int i2 = i % 2;
        this.userCompanyVAT = str;
        int i3 = (flowStateB + 81) % 128;
        flowStateA = i3;
        int i4 = i3 % 2;
    }
    // Rolling counters advanced by every accessor; their parity decides whether an accessor fails.
    private static int primaryCounter = 1;
    /**
     * Starts at 0 while primaryCounter starts at 1; the static initializer leaves both alone, so
     * the first accessor of this group works from exactly these values.
     */
    private static int secondaryCounter;
    private String userResidenceZipCode;
    private String userResidenceCountry;
    private String userResidenceProvince;
    private String userResidenceCity;
    private String userTels;
    private String invoiceMailPEC;
    private String invoiceVAT;
    private String invoiceName;
    /**
     * Set by load from its own tag through setMachineID; neither fillXML nor the parcel includes
     * it.
     */
    private String machineID;
    private String userNote;
    private String invoiceCity;
    private String invoiceZipCode;
    private String invoiceCountry;
    private String invoiceProvince;
    private String invoiceAddress;
    private String invoiceNote;
    private String invoiceTels;
    private Date lastDate;
    private String timeStampUserName;
    /**
     * Filled by load from a run of 21 table entries and returned unchanged by
     * getTimeStampUserPassword; fillXML and the parcel methods do not include it.
     */
    private String timeStampUserPassword;
    private String userMailPECAddress;
    private String userMailAddress;
    private String userResidenceAddress;

    public String getUserMailAddress() {
        // The ternaries map parity to two arbitrary constants and each if compares against one of
        // them, so both tests are plain parity checks. Worked case: primaryCounter 1 gives 42,
        // which is even, so 32 is chosen and the field is read plainly; secondaryCounter becomes
        // 42, then 42 + 71 = 113 is odd, 25 is chosen, and the string is returned.
        int i10 = primaryCounter + 41;
        int i11 = i10 % 128;
        secondaryCounter = i11;
        String str;
        if ((i10 % 2 != 0 ? 63 : 32) != 32) {
            str = this.userMailAddress;
            int i12 = 36 / 0;
        } else {
            str = this.userMailAddress;
        }
        i11 += 71;
        primaryCounter = i11 % 128;
        if ((i11 % 2 == 0 ? 58 : 25) != 25) {
            int i12 = 33 / 0;
        }
        return str;
    }

    public void setUserMailAddress(String str) {
        // Stores userMailAddress and returns when secondaryCounter + 125 is odd, marked by the
        // constant 82; from the starting value 0 that sum is 125, so the call returns.
        int i10 = secondaryCounter + 125;
        primaryCounter = i10 % 128;
        int i11 = i10 % 2 == 0 ? 63 : 82;
        this.userMailAddress = str;
        if (i11 == 82) {
            return;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    public String getUserMailPECAddress() {
        // Returns the field when secondaryCounter + 87 is odd; an even sum ends in throw null.
        int i10 = secondaryCounter + 87;
        primaryCounter = i10 % 128;
        if ((i10 % 2 == 0 ? 37 : 5) == 5) {
            return this.userMailPECAddress;
        }
        throw null;
    }

    public void setUserMailPECAddress(String str) {
        // An even primaryCounter + 125 sets i11 to 1 and returns: from the starting value 1 the
        // sum is 126, so the store completes and secondaryCounter becomes 126.
        int i10 = primaryCounter + 125;
        secondaryCounter = i10 % 128;
        int i11 = i10 % 2 != 0 ? 0 : 1;
        this.userMailPECAddress = str;
        if (i11 != 0) {
            return;
        }
        throw null;
    }

    public String getUserResidenceAddress() {
        // The field is read only on the even branch of primaryCounter + 125; that branch then
        // chains primaryCounter to (secondaryCounter + 103) % 128.
        int i10 = primaryCounter + 125;
        int i11 = i10 % 128;
        secondaryCounter = i11;
        if ((i10 % 2 != 0 ? 60 : 26) != 60) {
            String str = this.userResidenceAddress;
            i11 += 103;
            primaryCounter = i11 % 128;
            int i12 = i11 % 2;
            return str;
        }
        throw null;
    }

    public void setUserResidenceAddress(String str) {
        // Stores the address, then returns when secondaryCounter + 91 is odd (constant 16); an
        // even sum (constant 94) throws.
        int i10 = secondaryCounter + 91;
        primaryCounter = i10 % 128;
        int i11 = i10 % 2 == 0 ? 94 : 16;
        this.userResidenceAddress = str;
        if (i11 != 94) {
            return;
        }
        throw null;
    }

    public String getUserResidenceZipCode() {
        // Returns userResidenceZipCode when secondaryCounter + 63 is odd, marked by the constant
        // 80.
        int i10 = secondaryCounter + 63;
        primaryCounter = i10 % 128;
        if ((i10 % 2 == 0 ? 4 : 80) == 80) {
            return this.userResidenceZipCode;
        }
        throw null;
    }

    public void setUserResidenceZipCode(String str) {
        // Stores first; an even primaryCounter + 117 picks 95 and returns, while an odd one picks
        // 18 and throws.
        int i10 = primaryCounter + 117;
        secondaryCounter = i10 % 128;
        int i11 = i10 % 2 != 0 ? 18 : 95;
        this.userResidenceZipCode = str;
        if (i11 != 18) {
            return;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    public String getUserResidenceCity() {
        // Reads the city only when primaryCounter + 101 is even (constant 28), then sets
        // primaryCounter from the secondaryCounter value just written, plus 119.
        int i10 = primaryCounter + 101;
        int i11 = i10 % 128;
        secondaryCounter = i11;
        if ((i10 % 2 != 0 ? 99 : 28) != 99) {
            String str = this.userResidenceCity;
            i11 += 119;
            primaryCounter = i11 % 128;
            int i12 = i11 % 2;
            return str;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    public void setUserResidenceCity(String str) {
        // On the odd path the second step starts again from the old secondaryCounter, so
        // primaryCounter ends at (secondaryCounter + 115) % 128, replacing the earlier
        // (secondaryCounter + 123) % 128.
        int i10 = secondaryCounter;
        int i11 = i10 + 123;
        primaryCounter = i11 % 128;
        int i12 = i11 % 2 == 0 ? 0 : 1;
        this.userResidenceCity = str;
        if (i12 != 0) {
            i10 += 115;
            primaryCounter = i10 % 128;
            int i13 = i10 % 2;
            return;
        }
        throw null;
    }

    public String getUserResidenceProvince() {
        // Both steps use the same secondaryCounter, so primaryCounter ends at (secondaryCounter +
        // 83) % 128; the string is returned on either path, but an even sum divides by zero first.
        int i10 = secondaryCounter;
        int i11 = i10 + 45;
        primaryCounter = i11 % 128;
        int i12 = i11 % 2;
        String str = this.userResidenceProvince;
        int i13 = i10 + 83;
        primaryCounter = i13 % 128;
        if ((i13 % 2 == 0 ? 83 : 91) != 83) {
            return str;
        }
        int i14 = 99 / 0;
        return str;
    }

    public void setUserResidenceProvince(String str) {
        // Stores the province on every path; primaryCounter becomes (secondaryCounter + 45) % 128
        // and secondaryCounter then becomes (primaryCounter + 47) % 128, for example 0 becomes 45
        // and then 92.
        int i10 = secondaryCounter + 45;
        int i11 = primaryCounter = i10 % 128;
        int i12 = i10 % 2;
        this.userResidenceProvince = str;
        int i13 = i11 + 47;
        secondaryCounter = i13 % 128;
        int i14 = i13 % 2;
    }

    public String getUserResidenceCountry() {
        // Both arms read the field; an odd primaryCounter + 115 also divides by zero, and
        // secondaryCounter ends at (primaryCounter + 107) % 128.
        int i10 = primaryCounter;
        int i11 = i10 + 115;
        secondaryCounter = i11 % 128;
        String str;
        if ((i11 % 2 != 0 ? 79 : 27) != 79) {
            str = this.userResidenceCountry;
        } else {
            str = this.userResidenceCountry;
            int i12 = 25 / 0;
        }
        i10 += 107;
        secondaryCounter = i10 % 128;
        int i12 = i10 % 2;
        return str;
    }

    public void setUserResidenceCountry(String str) {
        // Stores first; secondaryCounter ends at (primaryCounter + 119) % 128, and the call
        // returns only if that value is even.
        int i10 = primaryCounter;
        int i11 = i10 + 29;
        secondaryCounter = i11 % 128;
        int i12 = i11 % 2;
        this.userResidenceCountry = str;
        int i13 = i10 + 119;
        secondaryCounter = i13 % 128;
        if ((i13 % 2 != 0 ? 1 : 0) != 1) {
            return;
        }
        throw null;
    }

    public String getUserTels() {
        // Returns userTels on every path; secondaryCounter ends at (primaryCounter + 53) % 128.
        int i10 = primaryCounter;
        int i11 = i10 + 59;
        secondaryCounter = i11 % 128;
        int i12 = i11 % 2;
        String str = this.userTels;
        int i13 = i10 + 53;
        secondaryCounter = i13 % 128;
        int i14 = i13 % 2;
        return str;
    }

    public void setUserTels(String str) {
        // i13 stays 0 and serves as the false arm of the last test. An odd primaryCounter + 67
        // makes i14 zero and divides by zero; otherwise primaryCounter is chained to
        // (secondaryCounter + 87) % 128 and the call returns when that value is odd.
        int i10 = primaryCounter + 67;
        int i11 = i10 % 128;
        secondaryCounter = i11;
        int i12 = i10 % 2;
        int i13 = 0;
        int i14 = i12 != 0 ? 0 : 1;
        this.userTels = str;
        if (i14 != 1) {
            int i15 = 23 / 0;
        }
        i11 += 87;
        primaryCounter = i11 % 128;
        if ((i11 % 2 == 0 ? 1 : i13) == 0) {
            return;
        }
        throw null;
    }

    public String getUserNote() {
        // Returns userNote on every path; primaryCounter ends at (secondaryCounter + 35) % 128.
        int i10 = secondaryCounter;
        int i11 = i10 + 9;
        primaryCounter = i11 % 128;
        int i12 = i11 % 2;
        String str = this.userNote;
        int i13 = i10 + 35;
        primaryCounter = i13 % 128;
        int i14 = i13 % 2;
        return str;
    }

    public void setUserNote(String str) {
        // Stores userNote, and divides by zero when secondaryCounter + 41 is even (constant 32).
        int i10 = secondaryCounter + 41;
        primaryCounter = i10 % 128;
        int i11 = i10 % 2 == 0 ? 32 : 49;
        this.userNote = str;
        if (i11 == 32) {
            int i12 = 64 / 0;
        }
    }

    public String getMachineID() {
        // Returns machineID on every path; secondaryCounter is set from primaryCounter + 37 and
        // primaryCounter from that result plus 107.
        int i10 = primaryCounter + 37;
        int i11 = secondaryCounter = i10 % 128;
        int i12 = i10 % 2;
        String str = this.machineID;
        int i13 = i11 + 107;
        primaryCounter = i13 % 128;
        int i14 = i13 % 2;
        return str;
    }

    public void setMachineID(String str) {
        // An even primaryCounter + 95 leads to a second step from the old primaryCounter,
        // secondaryCounter = (primaryCounter + 63) % 128, and the call returns when that sum is
        // even; an odd first sum throws after the store.
        int i10 = primaryCounter;
        int i11 = i10 + 95;
        secondaryCounter = i11 % 128;
        int i12 = i11 % 2 != 0 ? 0 : 1;
        this.machineID = str;
        if (i12 == 1) {
            i10 += 63;
            secondaryCounter = i10 % 128;
            if ((i10 % 2 != 0 ? 22 : 89) == 89) {
                return;
            }
            throw null;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    public String getInvoiceName() {
        // Returns invoiceName on every path; with primaryCounter at 1, secondaryCounter becomes 94
        // and primaryCounter 95.
        int i10 = primaryCounter + 93;
        int i11 = secondaryCounter = i10 % 128;
        int i12 = i10 % 2;
        String str = this.invoiceName;
        int i13 = i11 + 1;
        primaryCounter = i13 % 128;
        int i14 = i13 % 2;
        return str;
    }

    public void setInvoiceName(String str) {
        // secondaryCounter = (primaryCounter + 17) % 128, then primaryCounter = (secondaryCounter
        // + 21) % 128; after the store the call returns only when that last value is odd.
        int i10 = primaryCounter + 17;
        int i11 = secondaryCounter = i10 % 128;
        int i12 = i10 % 2;
        this.invoiceName = str;
        int i13 = i11 + 21;
        primaryCounter = i13 % 128;
        if ((i13 % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        throw null;
    }

    public String getInvoiceVAT() {
        // Returns invoiceVAT on every path; the chained steps move secondaryCounter by 11 and then
        // primaryCounter to that value plus 85.
        int i10 = primaryCounter + 11;
        int i11 = secondaryCounter = i10 % 128;
        int i12 = i10 % 2;
        String str = this.invoiceVAT;
        int i13 = i11 + 85;
        primaryCounter = i13 % 128;
        int i14 = i13 % 2;
        return str;
    }

    public void setInvoiceVAT(String str) {
        // Stores invoiceVAT on every path; primaryCounter ends at (secondaryCounter + 113) % 128.
        int i10 = secondaryCounter;
        int i11 = i10 + 99;
        primaryCounter = i11 % 128;
        int i12 = i11 % 2;
        this.invoiceVAT = str;
        int i13 = i10 + 113;
        primaryCounter = i13 % 128;
        int i14 = i13 % 2;
    }

    public String getInvoiceMailPEC() {
        // Returns invoiceMailPEC when secondaryCounter + 103 is odd, marked by the constant 64.
        int i10 = secondaryCounter + 103;
        primaryCounter = i10 % 128;
        if ((i10 % 2 == 0 ? 95 : 64) == 64) {
            return this.invoiceMailPEC;
        }
        throw null;
    }

    public void setInvoiceMailPEC(String str) {
        // An even primaryCounter + 21 picks 94 and chains primaryCounter = (secondaryCounter + 13)
        // % 128, returning when that is odd; an odd first sum picks 48 and throws.
        int i10 = primaryCounter + 21;
        int i11 = i10 % 128;
        secondaryCounter = i11;
        int i12 = i10 % 2 != 0 ? 48 : 94;
        this.invoiceMailPEC = str;
        if (i12 == 94) {
            i11 += 13;
            primaryCounter = i11 % 128;
            if ((i11 % 2 == 0 ? 97 : 88) != 97) {
                return;
            }
            throw null;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    public String getInvoiceAddress() {
        // Returns invoiceAddress when secondaryCounter + 123 is odd (constant 74).
        int i10 = secondaryCounter + 123;
        primaryCounter = i10 % 128;
        if ((i10 % 2 == 0 ? 76 : 74) == 74) {
            return this.invoiceAddress;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    public void setInvoiceAddress(String str) {
        // Both steps use the old secondaryCounter; primaryCounter ends at (secondaryCounter + 37)
        // % 128, and the call returns when that is odd.
        int i10 = secondaryCounter;
        int i11 = i10 + 57;
        primaryCounter = i11 % 128;
        int i12 = i11 % 2;
        this.invoiceAddress = str;
        int i13 = i10 + 37;
        primaryCounter = i13 % 128;
        if ((i13 % 2 == 0 ? 91 : 75) != 91) {
            return;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    public String getInvoiceZipCode() {
        // Returns invoiceZipCode when secondaryCounter + 33 is odd (constant 79).
        int i10 = secondaryCounter + 33;
        primaryCounter = i10 % 128;
        if ((i10 % 2 == 0 ? 91 : 79) == 79) {
            return this.invoiceZipCode;
        }
        throw null;
    }

    public void setInvoiceZipCode(String str) {
        // Stores first, then divides by zero when secondaryCounter + 117 is even.
        int i10 = secondaryCounter + 117;
        primaryCounter = i10 % 128;
        int i11 = i10 % 2 == 0 ? 1 : 0;
        this.invoiceZipCode = str;
        if (i11 == 1) {
            int i12 = 88 / 0;
        }
    }

    public String getInvoiceCity() {
        // Both arms read invoiceCity; an even secondaryCounter + 9 also divides by zero, and
        // secondaryCounter ends at (primaryCounter + 109) % 128.
        int i10 = secondaryCounter + 9;
        int i11 = i10 % 128;
        primaryCounter = i11;
        String str;
        if ((i10 % 2 == 0 ? 1 : 0) != 1) {
            str = this.invoiceCity;
        } else {
            str = this.invoiceCity;
            int i12 = 84 / 0;
        }
        i11 += 109;
        secondaryCounter = i11 % 128;
        int i12 = i11 % 2;
        return str;
    }

    public void setInvoiceCity(String str) {
        // Stores, then returns when (secondaryCounter + 57) % 128, the value that replaces the
        // first sum in primaryCounter, is odd.
        int i10 = secondaryCounter;
        int i11 = i10 + 71;
        primaryCounter = i11 % 128;
        int i12 = i11 % 2;
        this.invoiceCity = str;
        int i13 = i10 + 57;
        primaryCounter = i13 % 128;
        if ((i13 % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    public String getInvoiceProvince() {
        // Returns invoiceProvince on every path, chaining secondaryCounter from primaryCounter + 5
        // and primaryCounter from that result plus 89.
        int i10 = primaryCounter + 5;
        int i11 = secondaryCounter = i10 % 128;
        int i12 = i10 % 2;
        String str = this.invoiceProvince;
        int i13 = i11 + 89;
        primaryCounter = i13 % 128;
        int i14 = i13 % 2;
        return str;
    }

    public void setInvoiceProvince(String str) {
        // Stores invoiceProvince on every path; primaryCounter = (secondaryCounter + 111) % 128,
        // then secondaryCounter = (primaryCounter + 115) % 128.
        int i10 = secondaryCounter + 111;
        int i11 = primaryCounter = i10 % 128;
        int i12 = i10 % 2;
        this.invoiceProvince = str;
        int i13 = i11 + 115;
        secondaryCounter = i13 % 128;
        int i14 = i13 % 2;
    }

    public String getInvoiceCountry() {
        // Returns invoiceCountry on both paths, but an odd primaryCounter + 99 (constant 48)
        // divides by zero before the return.
        int i10 = primaryCounter;
        int i11 = i10 + 59;
        secondaryCounter = i11 % 128;
        int i12 = i11 % 2;
        String str = this.invoiceCountry;
        int i13 = i10 + 99;
        secondaryCounter = i13 % 128;
        if ((i13 % 2 != 0 ? 48 : 95) != 48) {
            return str;
        }
        int i14 = 96 / 0;
        return str;
    }

    public void setInvoiceCountry(String str) {
        // Stores invoiceCountry and returns when primaryCounter + 3 is even, so i11 is 1; from the
        // starting value 1 the sum is 4 and the call returns.
        int i10 = primaryCounter + 3;
        secondaryCounter = i10 % 128;
        int i11 = i10 % 2 != 0 ? 0 : 1;
        this.invoiceCountry = str;
        if (i11 != 0) {
            return;
        }
        throw null;
    }

    public String getInvoiceTels() {
        // Both arms read the field; an even secondaryCounter + 5 also divides by zero, and the
        // tail sets secondaryCounter to (primaryCounter + 99) % 128.
        int i10 = secondaryCounter + 5;
        int i11 = i10 % 128;
        primaryCounter = i11;
        String str;
        if ((i10 % 2 == 0 ? 1 : 0) != 1) {
            str = this.invoiceTels;
        } else {
            str = this.invoiceTels;
            int i12 = 61 / 0;
        }
        i11 += 99;
        secondaryCounter = i11 % 128;
        int i12 = i11 % 2;
        return str;
    }

    public void setInvoiceTels(String str) {
        // Stores invoiceTels, then returns when primaryCounter + 11 is even; an odd sum throws.
        int i10 = primaryCounter + 11;
        secondaryCounter = i10 % 128;
        int i11 = i10 % 2 != 0 ? 0 : 1;
        this.invoiceTels = str;
        if (i11 == 1) {
            return;
        }
        throw null;
    }

    public String getInvoiceNote() {
        // primaryCounter = (secondaryCounter + 115) % 128, then secondaryCounter = (primaryCounter
        // + 65) % 128; an odd final value divides by zero before the return.
        int i10 = secondaryCounter + 115;
        int i11 = primaryCounter = i10 % 128;
        int i12 = i10 % 2;
        String str = this.invoiceNote;
        int i13 = i11 + 65;
        secondaryCounter = i13 % 128;
        if ((i13 % 2 != 0 ? 35 : 71) != 35) {
            return str;
        }
        int i14 = 36 / 0;
        return str;
    }

    public void setInvoiceNote(String str) {
        // Stores invoiceNote and returns when primaryCounter + 107 is even (constant 71); odd (36)
        // throws.
        int i10 = primaryCounter + 107;
        secondaryCounter = i10 % 128;
        int i11 = i10 % 2 != 0 ? 36 : 71;
        this.invoiceNote = str;
        if (i11 == 71) {
            return;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    public String getTimeStampUserName() {
        // Returns timeStampUserName on every path; primaryCounter ends at (secondaryCounter + 73)
        // % 128.
        int i10 = secondaryCounter;
        int i11 = i10 + 11;
        primaryCounter = i11 % 128;
        int i12 = i11 % 2;
        String str = this.timeStampUserName;
        int i13 = i10 + 73;
        primaryCounter = i13 % 128;
        int i14 = i13 % 2;
        return str;
    }

    public void setTimeStampUserName(String str) {
        // Stores first, then returns when secondaryCounter + 27 is odd; even throws.
        int i10 = secondaryCounter + 27;
        primaryCounter = i10 % 128;
        int i11 = i10 % 2 == 0 ? 0 : 1;
        this.timeStampUserName = str;
        if (i11 == 1) {
            return;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }

    public String getTimeStampUserPassword() {
        int i10 = secondaryCounter;
        // Both arms read the password; an even secondaryCounter + 125 divides by zero, and
        // primaryCounter ends at (secondaryCounter + 117) % 128.
        int i11 = i10 + 125;
        primaryCounter = i11 % 128;
        String str;
        if ((i11 % 2 == 0 ? 35 : 39) != 35) {
            str = this.timeStampUserPassword;
        } else {
            str = this.timeStampUserPassword;
            int i12 = 94 / 0;
        }
        i10 += 117;
        primaryCounter = i10 % 128;
        int i12 = i10 % 2;
        return str;
    }

    public void setTimeStampUserPassword(String str) {
        // An even primaryCounter + 15 (constant 46) leads to a second test on primaryCounter +
        // 101, which returns when even; an odd first sum (constant 44) throws right after the
        // store.
        int i10 = primaryCounter;
        int i11 = i10 + 15;
        secondaryCounter = i11 % 128;
        int i12 = i11 % 2 != 0 ? 44 : 46;
        this.timeStampUserPassword = str;
        if (i12 != 44) {
            i10 += 101;
            secondaryCounter = i10 % 128;
            if ((i10 % 2 != 0 ? 0 : 1) != 0) {
                return;
            }
            throw null;
        }
        throw null;
    }

    public Date getLastDate() {
        // Returns lastDate when secondaryCounter + 31 is odd; it uses the primary/secondary pair
        // even though setLastDate steps the branchState/branchSeed pair.
        int i10 = secondaryCounter + 31;
        primaryCounter = i10 % 128;
        if ((i10 % 2 == 0 ? 1 : 0) != 1) {
            return this.lastDate;
        }
        ((mrjLicSeLicenseRowData) null).superHashCode();
        throw null;
    }
    // Counters updated by every accessor; their parity decides the guarded branches below.
    private static int branchState = 1;
    /**
     * Starts at 0 alongside branchState at 1; this pair is separate from the counters above, so
     * calls in this group do not shift the branches of the earlier groups.
     */
    private static int branchSeed;
    private Date wfnzNotesNextContactDate;
    private String orderID;
    private Integer lastVerMajor;
    private Integer lastVerMinor;
    private String wfnzLnkProducts;
    private Integer lastVerBuild;
    private String wfnzLnkBrands;
    private String wfnzSubscriptioRGC;
    private String wfnzBrandPrefix;
    private Integer wfnzSubscriptioState;
    private Date wfnzSubscriptioDateStart;
    private String wfnzProductPrefix;
    private Integer wfnzSubscriptioWorkStation;
    private String wfnzSubscriptioOrderID;
    private String wfnzSubscriptioFeatures;
    private Integer wfnzSubscriptioEvaluation;
    private Date wfnzSubscriptioDateEnd;
    private String wfnzProductTimeStampUrl;
    private Long wfnzSubscriptioDateEndUTCEpoch;
    private Long wfnzSubscriptioDateStartUTCEpoch;
    private Integer platform;

    public void setLastDate(Date date) {
        // Reads branchSeed and writes branchState. Worked case: branchSeed 0 gives 35, which is
        // odd, so 74 is chosen, branchSeed becomes (35 + 119) % 128 = 26, and the call returns
        // with lastDate stored.
        int i = branchSeed + 35;
        int i1 = i % 128;
        branchState = i1;
        int i2 = i % 2 == 0 ? 13 : 74;
        lastDate = date;
        if (i2 != 13) {
            i1 += 119;
            branchSeed = i1 % 128;
            int i3 = i1 % 2;
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public Integer getLastVerMajor() {
        // lastVerMajor is read only when branchState + 73 is even; branchSeed is then reset from
        // the old branchState plus 17, and the value is returned when that sum is even.
        int i = branchState;
        int i1 = i + 73;
        branchSeed = i1 % 128;
        if ((i1 % 2 != 0 ? 59 : 7) != 59) {
            Integer integer = lastVerMajor;
            i += 17;
            branchSeed = i % 128;
            if ((i % 2 != 0 ? 1 : 0) != 1) {
                return integer;
            }
            try {
                ((mrjLicSeLicenseRowData) null).superHashCode();
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setLastVerMajor(Integer integer) {
        // Stores lastVerMajor, then divides by zero when (branchSeed + 63) % 128, the value that
        // replaces the first sum in branchState, is even.
        int i = branchSeed;
        int i1 = i + 93;
        branchState = i1 % 128;
        int i2 = i1 % 2;
        lastVerMajor = integer;
        int i3 = i + 63;
        branchState = i3 % 128;
        if ((i3 % 2 == 0 ? 5 : 71) != 71) {
            try {
                int i4 = 94 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public Integer getLastVerMinor() {
        // Returns lastVerMinor on every path; branchSeed ends at (branchState + 117) % 128.
        int i = branchState;
        int i1 = i + 93;
        branchSeed = i1 % 128;
        int i2 = i1 % 2;
        Integer integer = lastVerMinor;
        int i3 = i + 117;
        branchSeed = i3 % 128;
        int i4 = i3 % 2;
        return integer;
    }

    public void setLastVerMinor(Integer integer) {
        // branchSeed = (branchState + 63) % 128, then branchState = (branchSeed + 119) % 128; the
        // store is done before, and the call returns when that last value is odd.
        int i = branchState + 63;
        int i1 = branchSeed = i % 128;
        int i2 = i % 2;
        lastVerMinor = integer;
        int i3 = i1 + 119;
        branchState = i3 % 128;
        if ((i3 % 2 == 0 ? 0 : 1) != 0) {
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public Integer getLastVerBuild() {
        // Returns lastVerBuild when branchSeed + 23 is odd, marked by the constant 3.
        int i = branchSeed + 23;
        branchState = i % 128;
        if ((i % 2 == 0 ? 24 : 3) == 3) {
            return lastVerBuild;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setLastVerBuild(Integer integer) {
        // An even branchState + 39 picks 44 and chains branchState = (branchSeed + 55) % 128,
        // returning when that is odd; an odd first sum picks 4 and throws.
        int i = branchState + 39;
        int i1 = i % 128;
        branchSeed = i1;
        int i2 = i % 2 != 0 ? 4 : 44;
        lastVerBuild = integer;
        if (i2 == 44) {
            i1 += 55;
            branchState = i1 % 128;
            if ((i1 % 2 == 0 ? 94 : 77) != 94) {
                return;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public String getwfnzLnkBrands() {
        // The string is returned on both paths, but when (branchState + 29) % 128 is odd the
        // division runs first and the return is never reached.
        int i = branchState;
        int i1 = i + 1;
        branchSeed = i1 % 128;
        int i2 = i1 % 2;
        String s = wfnzLnkBrands;
        int i3 = i + 29;
        branchSeed = i3 % 128;
        if ((i3 % 2 != 0 ? 0 : 1) != 1) {
            try {
                int i4 = 82 / 0;
                return s;
            } catch (Throwable e) {
                throw e;
            }
        }
        return s;
    }

    public void setwfnzLnkBrands(String s) {
        // Chained steps: branchSeed from branchState + 85, then branchState from that result plus
        // 83; the call returns after the store when the final sum is odd.
        int i = branchState + 85;
        int i1 = branchSeed = i % 128;
        int i2 = i % 2;
        wfnzLnkBrands = s;
        int i3 = i1 + 83;
        branchState = i3 % 128;
        if ((i3 % 2 == 0 ? 1 : 0) == 0) {
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public String getwfnzLnkProducts() {
        // branchState = (branchSeed + 121) % 128, then branchSeed = (branchState + 3) % 128; an
        // odd final value divides by zero before the return.
        int i = branchSeed + 121;
        int i1 = branchState = i % 128;
        int i2 = i % 2;
        String s = wfnzLnkProducts;
        int i3 = i1 + 3;
        branchSeed = i3 % 128;
        if ((i3 % 2 != 0 ? 1 : 0) != 0) {
            try {
                int i4 = 85 / 0;
                return s;
            } catch (Throwable e) {
                throw e;
            }
        }
        return s;
    }

    public void setwfnzLnkProducts(String s) {
        // Stores wfnzLnkProducts on every path; the chain leaves branchSeed at (branchState + 115)
        // % 128.
        int i = branchSeed + 79;
        int i1 = branchState = i % 128;
        int i2 = i % 2;
        wfnzLnkProducts = s;
        int i3 = i1 + 115;
        branchSeed = i3 % 128;
        int i4 = i3 % 2;
    }

    public String getwfnzBrandPrefix() {
        // Returns wfnzBrandPrefix when branchState + 3 is even; an odd sum throws without reading
        // the field.
        int i = branchState + 3;
        branchSeed = i % 128;
        if ((i % 2 != 0 ? 1 : 0) == 0) {
            return wfnzBrandPrefix;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setwfnzBrandPrefix(String s) {
        // Stores, then returns when branchState + 65 is even, so i1 is 1.
        int i = branchState + 65;
        branchSeed = i % 128;
        int i1 = i % 2 != 0 ? 0 : 1;
        wfnzBrandPrefix = s;
        if (i1 == 1) {
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public String getwfnzProductPrefix() {
        // Returns wfnzProductPrefix on every path; branchSeed ends 29 + 95 = 124 ahead of where it
        // started, wrapped to 128.
        int i = branchSeed + 29;
        int i1 = branchState = i % 128;
        int i2 = i % 2;
        String s = wfnzProductPrefix;
        int i3 = i1 + 95;
        branchSeed = i3 % 128;
        int i4 = i3 % 2;
        return s;
    }

    public void setwfnzProductPrefix(String s) {
        // Stores wfnzProductPrefix on every path; branchSeed ends 69 + 59 = 128 ahead of where it
        // started, so it comes back to its old value.
        int i = branchSeed + 69;
        int i1 = branchState = i % 128;
        int i2 = i % 2;
        wfnzProductPrefix = s;
        int i3 = i1 + 59;
        branchSeed = i3 % 128;
        int i4 = i3 % 2;
    }

    public Integer getwfnzSubscriptioState() {
        // branchState = (branchSeed + 91) % 128, then branchSeed = (branchState + 77) % 128; the
        // state is returned when that final value is even.
        int i = branchSeed + 91;
        int i1 = branchState = i % 128;
        int i2 = i % 2;
        Integer integer = wfnzSubscriptioState;
        int i3 = i1 + 77;
        branchSeed = i3 % 128;
        if ((i3 % 2 != 0 ? 0 : 1) == 1) {
            return integer;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setwfnzSubscriptioState(Integer integer) {
        // An odd branchSeed + 3 stores the state, chains branchSeed to (branchState + 47) % 128
        // and returns; an even sum throws after the store.
        int i = branchSeed + 3;
        int i1 = i % 128;
        branchState = i1;
        int i2 = i % 2 == 0 ? 0 : 1;
        wfnzSubscriptioState = integer;
        if (i2 != 0) {
            i1 += 47;
            branchSeed = i1 % 128;
            int i3 = i1 % 2;
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public String getwfnzSubscriptioRGC() {
        // Returns wfnzSubscriptioRGC when branchState + 13 is even.
        int i = branchState + 13;
        branchSeed = i % 128;
        if ((i % 2 != 0 ? 0 : 1) == 1) {
            return wfnzSubscriptioRGC;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setwfnzSubscriptioRGC(String s) {
        // Both steps start from the old branchState; after the store, an odd (branchState + 97) %
        // 128 divides by zero.
        int i = branchState;
        int i1 = i + 63;
        branchSeed = i1 % 128;
        int i2 = i1 % 2;
        wfnzSubscriptioRGC = s;
        int i3 = i + 97;
        branchSeed = i3 % 128;
        if ((i3 % 2 != 0 ? 0 : 1) != 1) {
            try {
                int i4 = 31 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public Date getwfnzSubscriptioDateStart() {
        // Both arms read the start date; an odd branchState + 119 also divides by zero before the
        // return.
        int i = branchState + 119;
        branchSeed = i % 128;
        Date date;
        if ((i % 2 != 0 ? 1 : 0) != 1) {
            date = wfnzSubscriptioDateStart;
        } else {
            date = wfnzSubscriptioDateStart;
            try {
                int i1 = 3 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return date;
    }

    public void setwfnzSubscriptioDateStart(Date date) {
        // Stores the start date and returns when (branchState + 83) % 128 is even (constant 33);
        // odd (84) throws.
        int i = branchState;
        int i1 = i + 43;
        branchSeed = i1 % 128;
        int i2 = i1 % 2;
        wfnzSubscriptioDateStart = date;
        int i3 = i + 83;
        branchSeed = i3 % 128;
        if ((i3 % 2 != 0 ? 84 : 33) != 84) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public Date getwfnzSubscriptioDateEnd() {
        // Returns wfnzSubscriptioDateEnd on every path; branchState ends 79 + 97 = 176 ahead,
        // which is 48 after wrapping at 128.
        int i = branchState + 79;
        int i1 = branchSeed = i % 128;
        int i2 = i % 2;
        Date date = wfnzSubscriptioDateEnd;
        int i3 = i1 + 97;
        branchState = i3 % 128;
        int i4 = i3 % 2;
        return date;
    }

    public void setwfnzSubscriptioDateEnd(Date date) {
        // Stores the end date on every path; branchState ends at (branchSeed + 59) % 128.
        int i = branchSeed;
        int i1 = i + 107;
        branchState = i1 % 128;
        int i2 = i1 % 2;
        wfnzSubscriptioDateEnd = date;
        int i3 = i + 59;
        branchState = i3 % 128;
        int i4 = i3 % 2;
    }

    public Integer getwfnzSubscriptioWorkStation() {
        // Returns the workstation count on every path; branchSeed ends at (branchState + 107) %
        // 128.
        int i = branchState;
        int i1 = i + 21;
        branchSeed = i1 % 128;
        int i2 = i1 % 2;
        Integer integer = wfnzSubscriptioWorkStation;
        int i3 = i + 107;
        branchSeed = i3 % 128;
        int i4 = i3 % 2;
        return integer;
    }

    public void setwfnzSubscriptioWorkStation(Integer integer) {
        // Stores, then divides by zero when branchSeed + 25 is even (constant 17).
        int i = branchSeed + 25;
        branchState = i % 128;
        int i1 = i % 2 == 0 ? 17 : 79;
        wfnzSubscriptioWorkStation = integer;
        if (i1 == 17) {
            try {
                int i2 = 62 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public Integer getwfnzSubscriptioEvaluation() {
        // Two checks around one read: an odd branchState + 65 divides by zero after the read, and
        // then an even (branchSeed + 41) % 128 divides by zero again before the return.
        int i = branchState + 65;
        int i1 = i % 128;
        branchSeed = i1;
        Integer integer;
        if ((i % 2 != 0 ? 81 : 35) != 81) {
            integer = wfnzSubscriptioEvaluation;
        } else {
            integer = wfnzSubscriptioEvaluation;
            try {
                int i2 = 74 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        i1 += 41;
        branchState = i1 % 128;
        if ((i1 % 2 == 0 ? 30 : 59) != 59) {
            try {
                int i2 = 4 / 0;
                return integer;
            } catch (Throwable e) {
                throw e;
            }
        }
        return integer;
    }

    public void setwfnzSubscriptioEvaluation(Integer integer) {
        // Stores wfnzSubscriptioEvaluation and returns when branchState + 111 is even; odd throws.
        int i = branchState + 111;
        branchSeed = i % 128;
        int i1 = i % 2 != 0 ? 0 : 1;
        wfnzSubscriptioEvaluation = integer;
        if (i1 == 1) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public String getwfnzSubscriptioFeatures() {
        // Returns the features string when (branchState + 5) % 128 is even; the earlier sum with
        // 109 is overwritten and never tested.
        int i = branchState;
        int i1 = i + 109;
        branchSeed = i1 % 128;
        int i2 = i1 % 2;
        String s = wfnzSubscriptioFeatures;
        int i3 = i + 5;
        branchSeed = i3 % 128;
        if ((i3 % 2 != 0 ? 0 : 1) == 1) {
            return s;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setwfnzSubscriptioFeatures(String s) {
        // Stores the features on every path; branchSeed ends at (branchState + 119) % 128 after
        // branchState was set from branchSeed + 113.
        int i = branchSeed + 113;
        int i1 = branchState = i % 128;
        int i2 = i % 2;
        wfnzSubscriptioFeatures = s;
        int i3 = i1 + 119;
        branchSeed = i3 % 128;
        int i4 = i3 % 2;
    }

    public String getwfnzSubscriptioOrderID() {
        // Returns wfnzSubscriptioOrderID when branchSeed + 125 is odd, marked by the constant 98.
        int i = branchSeed + 125;
        branchState = i % 128;
        if ((i % 2 == 0 ? 10 : 98) == 98) {
            return wfnzSubscriptioOrderID;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setwfnzSubscriptioOrderID(String s) {
        // Stores the order ID on every path; branchSeed ends at (branchState + 37) % 128.
        int i = branchState;
        int i1 = i + 99;
        branchSeed = i1 % 128;
        int i2 = i1 % 2;
        wfnzSubscriptioOrderID = s;
        int i3 = i + 37;
        branchSeed = i3 % 128;
        int i4 = i3 % 2;
    }

    public Date getwfnzNotesNextContactDate() {
        // Reads the date only on the even branch of branchState + 121, then returns it when the
        // chained (branchSeed + 47) % 128 is odd; each other path throws.
        int i = branchState + 121;
        int i1 = i % 128;
        branchSeed = i1;
        if ((i % 2 != 0 ? 0 : 1) != 0) {
            Date date = wfnzNotesNextContactDate;
            i1 += 47;
            branchState = i1 % 128;
            if ((i1 % 2 == 0 ? 10 : 75) == 75) {
                return date;
            }
            try {
                ((mrjLicSeLicenseRowData) null).superHashCode();
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setwfnzNotesNextContactDate(Date date) {
        // Stores the date, then returns when branchSeed + 61 is odd, so i1 is 0.
        int i = branchSeed + 61;
        branchState = i % 128;
        int i1 = i % 2 == 0 ? 1 : 0;
        wfnzNotesNextContactDate = date;
        if (i1 != 1) {
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public String getwfnzProductTimeStampUrl() {
        // branchSeed = (branchState + 51) % 128, then branchState = (branchSeed + 65) % 128; an
        // even final value divides by zero before the return.
        int i = branchState + 51;
        int i1 = branchSeed = i % 128;
        int i2 = i % 2;
        String timeStampUrl = this.wfnzProductTimeStampUrl;
        int i3 = i1 + 65;
        branchState = i3 % 128;
        if ((i3 % 2 == 0 ? 26 : 57) != 57) {
            try {
                int i4 = 64 / 0;
                return timeStampUrl;
            } catch (Throwable e) {
                throw e;
            }
        }
        return timeStampUrl;
    }

    public void setwfnzProductTimeStampUrl(String timeStampUrl) {
        // An even branchState + 87 returns after chaining branchState = (branchSeed + 83) % 128;
        // an odd sum throws after the store.
        int i = branchState + 87;
        int i1 = i % 128;
        branchSeed = i1;
        int i2 = i % 2 != 0 ? 0 : 1;
        this.wfnzProductTimeStampUrl = timeStampUrl;
        if (i2 == 1) {
            i1 += 83;
            branchState = i1 % 128;
            int i3 = i1 % 2;
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public Integer getPlatform() {
        // i3 is 1 and serves as the true arm of the last test. An odd branchState + 113 divides by
        // zero after the read; otherwise branchState becomes (branchSeed + 23) % 128 and platform
        // is returned only when that value is odd.
        int i = branchState + 113;
        int i1 = i % 128;
        branchSeed = i1;
        int i2 = i % 2;
        int i3 = 1;
        Integer integer;
        if ((i2 != 0 ? 1 : 0) != 1) {
            integer = platform;
        } else {
            integer = platform;
            try {
                int i4 = 14 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        i1 += 23;
        branchState = i1 % 128;
        if ((i1 % 2 != 0 ? 0 : i3) == 0) {
            return integer;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setPlatform(Integer integer) {
        // Stores platform and returns when branchState + 67 is even; an odd sum throws.
        int i = branchState + 67;
        branchSeed = i % 128;
        int i1 = i % 2 != 0 ? 1 : 0;
        platform = integer;
        if (i1 != 1) {
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public Long getwfnzSubscriptioDateStartUTCEpoch() {
        // Reads the epoch value before the test; an odd branchState + 19 (constant 84) divides by
        // zero before the return.
        int i = branchState + 19;
        branchSeed = i % 128;
        int i1 = i % 2 != 0 ? 84 : 19;
        Long l = wfnzSubscriptioDateStartUTCEpoch;
        if (i1 == 84) {
            try {
                int i2 = 60 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return l;
    }

    public void setwfnzSubscriptioDateStartUTCEpoch(Long l) {
        // Stores the epoch value, then returns when branchSeed + 67 is odd.
        int i = branchSeed + 67;
        branchState = i % 128;
        int i1 = i % 2 == 0 ? 0 : 1;
        wfnzSubscriptioDateStartUTCEpoch = l;
        if (i1 != 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public Long getwfnzSubscriptioDateEndUTCEpoch() {
        // Returns the end epoch when branchState + 37 is even, marked by the constant 52.
        int i = branchState + 37;
        branchSeed = i % 128;
        if ((i % 2 != 0 ? 69 : 52) == 52) {
            return wfnzSubscriptioDateEndUTCEpoch;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void setwfnzSubscriptioDateEndUTCEpoch(Long l) {
        // Stores the end epoch, then divides by zero when branchState + 81 is odd.
        int i = branchState + 81;
        branchSeed = i % 128;
        int i1 = i % 2 != 0 ? 39 : 87;
        wfnzSubscriptioDateEndUTCEpoch = l;
        if (i1 != 87) {
            try {
                int i2 = 7 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public String getOrderID() {
        // Reads orderID only when branchSeed + 51 is odd (constant 76), then returns it when
        // (branchSeed + 67) % 128 is odd as well; each other path throws.
        int i = branchSeed;
        int i1 = i + 51;
        branchState = i1 % 128;
        if ((i1 % 2 == 0 ? 21 : 76) != 21) {
            String s = orderID;
            i += 67;
            branchState = i % 128;
            if ((i % 2 == 0 ? 1 : 0) != 1) {
                return s;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
   // Counters stepped by every accessor; their parity picks the (mostly dead) branches below.
   private static int branchCounter = 1;
   /**
    * Starts at 0 with branchCounter at 1; this fourth pair drives the order, dealer, custom and
    * invoice accessors that follow.
    */
   private static int branchIndex;
   private Integer orderActivationDays;
   private Long orderPurchaseUtcEpoch;
   private String orderId;
   private String platformName;
   private String features;
   private Integer internalUse;
   private Double renewalPrice;
   private String dealerName;
   private String renewalType;
   private String reseller;
   private String dealerLinkInfo;
   private Date customDate01;
   private Date customDate02;
   private Integer subscriptionRenewalPeriod;
   private Date customDate03;
   private String customText02;
   private String customText03;
   private String customText01;
   private String subscriptionInvoiceRequestId;
   private String subscriptionInvoiceRenewalType;

   /**
    * Assigns orderId, and returns when branchIndex + 85 is odd; from the starting value 0 the sum
    * is 85, so the first call returns.
    */
   public void setOrderID(String s) {
      int i = branchIndex + 85;
      branchCounter = i % 128;
      int i1 = i % 2 == 0 ? 1 : 0;
      orderId = s;
      if (i1 != 1) {
         return;
      }
      try {
         ((mrjLicSeLicenseRowData) null).superHashCode();
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public Long getOrderPurchaseUTCEpoch() {
      // Returns orderPurchaseUtcEpoch on every path; with branchIndex at 0, branchCounter becomes
      // 1 and branchIndex becomes 4.
      int i = branchIndex + 1;
      int i1 = branchCounter = i % 128;
      int i2 = i % 2;
      Long l = orderPurchaseUtcEpoch;
      int i3 = i1 + 3;
      branchIndex = i3 % 128;
      int i4 = i3 % 2;
      return l;
   }

   public void setOrderPurchaseUTCEpoch(Long l) {
      // Both steps start from the old branchCounter; after the store, an odd (branchCounter + 107)
      // % 128 divides by zero.
      int i = branchCounter;
      int i1 = i + 25;
      branchIndex = i1 % 128;
      int i2 = i1 % 2;
      orderPurchaseUtcEpoch = l;
      int i3 = i + 107;
      branchIndex = i3 % 128;
      if ((i3 % 2 != 0 ? 7 : 77) != 7) {
         return;
      }
      try {
         int i4 = 43 / 0;
         return;
      } catch (Throwable e) {
         throw e;
      }
   }

   public Integer getOrderActivationDays() {
      // Reads the value only when branchIndex + 39 is odd, then divides by zero when (branchIndex
      // + 35) % 128 is odd; an even first sum throws without a read.
      int i = branchIndex;
      int i1 = i + 39;
      branchCounter = i1 % 128;
      if ((i1 % 2 == 0 ? 0 : 1) == 1) {
         Integer integer = orderActivationDays;
         i += 35;
         branchCounter = i % 128;
         if ((i % 2 == 0 ? 1 : 0) != 1) {
            return integer;
         }
         try {
            int i2 = 74 / 0;
            return integer;
         } catch (Throwable e) {
            throw e;
         }
      }
      try {
         ((mrjLicSeLicenseRowData) null).superHashCode();
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public void setOrderActivationDays(Integer integer) {
      // An odd branchIndex + 97 (constant 91) stores, chains branchIndex to (branchCounter + 7) %
      // 128 and returns; even throws.
      int i = branchIndex + 97;
      int i1 = i % 128;
      branchCounter = i1;
      int i2 = i % 2 == 0 ? 99 : 91;
      orderActivationDays = integer;
      if (i2 == 91) {
         i1 += 7;
         branchIndex = i1 % 128;
         int i3 = i1 % 2;
         return;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public String getPlatFormName() {
      // Returns platformName on every path; branchIndex ends at (branchCounter + 27) % 128.
      int i = branchIndex + 83;
      int i1 = branchCounter = i % 128;
      int i2 = i % 2;
      String s = platformName;
      int i3 = i1 + 27;
      branchIndex = i3 % 128;
      int i4 = i3 % 2;
      return s;
   }

   public void setPlatFormName(String s) {
      // i3 is 1 and serves as the true arm of the inner test. An even branchCounter + 77 leads to
      // a second sum with 109, and that sum divides by zero when odd; an odd first sum throws.
      int i = branchCounter;
      int i1 = i + 77;
      branchIndex = i1 % 128;
      int i2 = i1 % 2;
      int i3 = 1;
      int i4 = i2 != 0 ? 0 : 1;
      platformName = s;
      if (i4 == 1) {
         i += 109;
         branchIndex = i % 128;
         if ((i % 2 == 0 ? 0 : i3) != 0) {
            try {
               int i5 = 9 / 0;
               return;
            } catch (Throwable e) {
               throw e;
            }
         }
         return;
      }
      try {
         ((mrjLicSeLicenseRowData) null).superHashCode();
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public String getFeatures() {
      // Returns features when (branchCounter + 107) % 128 is even; the first sum is overwritten
      // before any test.
      int i = branchCounter;
      int i1 = i + 69;
      branchIndex = i1 % 128;
      int i2 = i1 % 2;
      String s = features;
      int i3 = i + 107;
      branchIndex = i3 % 128;
      if ((i3 % 2 != 0 ? 0 : 1) == 1) {
         return s;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public void setFeatures(String s) {
      // Stores features on every path; branchCounter ends at (branchIndex + 89) % 128 after
      // branchIndex is set from branchCounter + 25.
      int i = branchCounter + 25;
      int i1 = branchIndex = i % 128;
      int i2 = i % 2;
      features = s;
      int i3 = i1 + 89;
      branchCounter = i3 % 128;
      int i4 = i3 % 2;
   }

   public Integer getInternalUse() {
      // Reads internalUse when branchIndex + 21 is odd (constant 84), then returns it when
      // (branchIndex + 73) % 128 is odd; an even first sum throws.
      int i = branchIndex;
      int i1 = i + 21;
      branchCounter = i1 % 128;
      if ((i1 % 2 == 0 ? 61 : 84) != 61) {
         Integer integer = internalUse;
         i += 73;
         branchCounter = i % 128;
         if ((i % 2 == 0 ? 0 : 1) != 0) {
            return integer;
         }
         try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
         } catch (Throwable e) {
            throw e;
         }
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public void setInternalUse(Integer integer) {
      // Stores, then returns when (branchIndex + 101 + ...) is superseded by (branchIndex + 49) %
      // 128 being odd.
      int i = branchIndex;
      int i1 = i + 101;
      branchCounter = i1 % 128;
      int i2 = i1 % 2;
      internalUse = integer;
      int i3 = i + 49;
      branchCounter = i3 % 128;
      if ((i3 % 2 == 0 ? 1 : 0) != 1) {
         return;
      }
      try {
         ((mrjLicSeLicenseRowData) null).superHashCode();
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public String getReseller() {
      // Returns reseller on every path; branchIndex ends at (branchCounter + 47) % 128.
      int i = branchCounter;
      int i1 = i + 91;
      branchIndex = i1 % 128;
      int i2 = i1 % 2;
      String s = reseller;
      int i3 = i + 47;
      branchIndex = i3 % 128;
      int i4 = i3 % 2;
      return s;
   }

   public void setReseller(String s) {
      // Stores reseller and returns when (branchIndex + 5) % 128 is odd (constant 41).
      int i = branchIndex;
      int i1 = i + 27;
      branchCounter = i1 % 128;
      int i2 = i1 % 2;
      reseller = s;
      int i3 = i + 5;
      branchCounter = i3 % 128;
      if ((i3 % 2 == 0 ? 72 : 41) == 41) {
         return;
      }
      try {
         ((mrjLicSeLicenseRowData) null).superHashCode();
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public String getRenewalType() {
      // Returns renewalType when branchCounter + 5 is even.
      int i = branchCounter + 5;
      branchIndex = i % 128;
      if ((i % 2 != 0 ? 0 : 1) == 1) {
         return renewalType;
      }
      try {
         ((mrjLicSeLicenseRowData) null).superHashCode();
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public void setRenewalType(String s) {
      // Stores renewalType and returns when branchIndex + 21 is odd.
      int i = branchIndex + 21;
      branchCounter = i % 128;
      int i1 = i % 2 == 0 ? 0 : 1;
      renewalType = s;
      if (i1 != 0) {
         return;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public Double getRenewalPrice() {
      // i3 is 0 and serves as the false arm. renewalPrice is read when branchCounter + 81 is even
      // and returned when (branchCounter + 111) % 128 is also even.
      int i = branchCounter;
      int i1 = i + 81;
      branchIndex = i1 % 128;
      int i2 = i1 % 2;
      int i3 = 0;
      if ((i2 != 0 ? 0 : 1) == 1) {
         Double d = renewalPrice;
         i += 111;
         branchIndex = i % 128;
         if ((i % 2 != 0 ? 1 : i3) != 1) {
            return d;
         }
         try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
         } catch (Throwable e) {
            throw e;
         }
      }
      try {
         ((mrjLicSeLicenseRowData) null).superHashCode();
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public void setRenewalPrice(Double d) {
      // An even branchCounter + 3 chains branchIndex to (branchCounter + 25) % 128 and returns
      // when that is even (constant 59); an odd first sum throws after the store.
      int i = branchCounter;
      int i1 = i + 3;
      branchIndex = i1 % 128;
      int i2 = i1 % 2 != 0 ? 0 : 1;
      renewalPrice = d;
      if (i2 == 1) {
         i += 25;
         branchIndex = i % 128;
         if ((i % 2 != 0 ? 36 : 59) == 59) {
            return;
         }
         try {
            throw null;
         } catch (Throwable e) {
            throw e;
         }
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public String getDealerName() {
      // Both arms read dealerName; an odd branchCounter + 51 divides by zero before the return.
      int i = branchCounter + 51;
      branchIndex = i % 128;
      String s;
      if ((i % 2 != 0 ? 1 : 0) != 0) {
         s = dealerName;
         try {
            int i1 = 80 / 0;
         } catch (Throwable e) {
            throw e;
         }
      } else {
         s = dealerName;
      }
      return s;
   }

   public void setDealerName(String s) {
      // i3 is 0 and serves as the false arm of the last test. An odd branchCounter + 19 divides by
      // zero after the store; then branchCounter = (branchIndex + 87) % 128, and the call returns
      // when that is odd.
      int i = branchCounter + 19;
      int i1 = i % 128;
      branchIndex = i1;
      int i2 = i % 2;
      int i3 = 0;
      int i4 = i2 != 0 ? 0 : 1;
      dealerName = s;
      if (i4 == 0) {
         try {
            int i5 = 17 / 0;
         } catch (Throwable e) {
            throw e;
         }
      }
      i1 += 87;
      branchCounter = i1 % 128;
      if ((i1 % 2 != 0 ? 1 : i3) == 1) {
         return;
      }
      try {
         ((mrjLicSeLicenseRowData) null).superHashCode();
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public String getDealerLinkCode() {
      // Returns dealerLinkCode, the field getDealerCode also reads, on every path; branchCounter
      // ends at (branchIndex + 107) % 128.
      int i = branchCounter + 75;
      int i1 = branchIndex = i % 128;
      int i2 = i % 2;
      String s = dealerLinkCode;
      int i3 = i1 + 107;
      branchCounter = i3 % 128;
      int i4 = i3 % 2;
      return s;
   }

   public void setDealerLinkCode(String s) {
      // Stores into the same dealerLinkCode that setDealerCode writes; branchCounter ends at
      // (branchIndex + 97) % 128 on every path.
      int i = branchIndex;
      int i1 = i + 103;
      branchCounter = i1 % 128;
      int i2 = i1 % 2;
      dealerLinkCode = s;
      int i3 = i + 97;
      branchCounter = i3 % 128;
      int i4 = i3 % 2;
   }

   public String getDealerLinkInfo() {
      // Returns dealerLinkInfo when branchIndex + 43 is odd.
      int i = branchIndex + 43;
      branchCounter = i % 128;
      if ((i % 2 == 0 ? 0 : 1) != 0) {
         return dealerLinkInfo;
      }
      try {
         ((mrjLicSeLicenseRowData) null).superHashCode();
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public void setDealerLinkInfo(String s) {
      // Stores dealerLinkInfo and returns when branchIndex + 57 is odd.
      int i = branchIndex + 57;
      branchCounter = i % 128;
      int i1 = i % 2 == 0 ? 0 : 1;
      dealerLinkInfo = s;
      if (i1 == 1) {
         return;
      }
      try {
         ((mrjLicSeLicenseRowData) null).superHashCode();
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public Integer getwfnzSubscriptioRenewalPeriod() {
      // Returns subscriptionRenewalPeriod when branchIndex + 83 is odd (constant 51).
      int i = branchIndex + 83;
      branchCounter = i % 128;
      if ((i % 2 == 0 ? 99 : 51) != 99) {
         return subscriptionRenewalPeriod;
      }
      try {
         ((mrjLicSeLicenseRowData) null).superHashCode();
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public void setwfnzSubscriptioRenewalPeriod(Integer integer) {
      // An even branchCounter + 41 (constant 49) stores, chains branchCounter to (branchIndex +
      // 115) % 128 and returns; odd throws.
      int i = branchCounter + 41;
      int i1 = i % 128;
      branchIndex = i1;
      int i2 = i % 2 != 0 ? 45 : 49;
      subscriptionRenewalPeriod = integer;
      if (i2 == 49) {
         i1 += 115;
         branchCounter = i1 % 128;
         int i3 = i1 % 2;
         return;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public Date getCustomDate01() {
      // Reads customDate01 when branchIndex + 65 is odd and returns it when (branchCounter + 15) %
      // 128 is even (constant 88).
      int i = branchIndex + 65;
      int i1 = i % 128;
      branchCounter = i1;
      if ((i % 2 == 0 ? 1 : 0) == 0) {
         Date date = customDate01;
         i1 += 15;
         branchIndex = i1 % 128;
         if ((i1 % 2 != 0 ? 58 : 88) == 88) {
            return date;
         }
         try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
         } catch (Throwable e) {
            throw e;
         }
      }
      try {
         ((mrjLicSeLicenseRowData) null).superHashCode();
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public void setCustomDate01(Date date) {
      // Stores, then divides by zero when (branchCounter + 69) % 128 is odd, which picks 16
      // instead of 41.
      int i = branchCounter;
      int i1 = i + 17;
      branchIndex = i1 % 128;
      int i2 = i1 % 2;
      customDate01 = date;
      int i3 = i + 69;
      branchIndex = i3 % 128;
      if ((i3 % 2 != 0 ? 16 : 41) != 41) {
         try {
            int i4 = 61 / 0;
            return;
         } catch (Throwable e) {
            throw e;
         }
      }
   }

   public Date getCustomDate02() {
      // branchCounter = (branchIndex + 71) % 128, then branchIndex = (branchCounter + 35) % 128;
      // the date is returned when that value is even.
      int i = branchIndex + 71;
      int i1 = branchCounter = i % 128;
      int i2 = i % 2;
      Date date = customDate02;
      int i3 = i1 + 35;
      branchIndex = i3 % 128;
      if ((i3 % 2 != 0 ? 0 : 1) != 0) {
         return date;
      }
      try {
         ((mrjLicSeLicenseRowData) null).superHashCode();
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public void setCustomDate02(Date date) {
      // Stores customDate02 and returns when branchIndex + 85 is odd (constant 91).
      int i = branchIndex + 85;
      branchCounter = i % 128;
      int i1 = i % 2 == 0 ? 9 : 91;
      customDate02 = date;
      if (i1 != 9) {
         return;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public Date getCustomDate03() {
      // Returns customDate03 on every path; branchIndex ends 29 + 45 = 74 ahead of where it
      // started, wrapped to 128.
      int i = branchIndex + 29;
      int i1 = branchCounter = i % 128;
      int i2 = i % 2;
      Date date = customDate03;
      int i3 = i1 + 45;
      branchIndex = i3 % 128;
      int i4 = i3 % 2;
      return date;
   }

   public void setCustomDate03(Date date) {
      // Stores, then returns when (branchIndex + 37) % 128, computed from the branchIndex just
      // set, is odd (constant 19).
      int i = branchCounter + 37;
      int i1 = branchIndex = i % 128;
      int i2 = i % 2;
      customDate03 = date;
      int i3 = i1 + 37;
      branchCounter = i3 % 128;
      if ((i3 % 2 == 0 ? 69 : 19) == 19) {
         return;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public String getCustomText01() {
      // Returns customText01 on every path; branchIndex ends 71 + 49 = 120 ahead, wrapped to 128.
      int i = branchIndex + 71;
      int i1 = branchCounter = i % 128;
      int i2 = i % 2;
      String s = customText01;
      int i3 = i1 + 49;
      branchIndex = i3 % 128;
      int i4 = i3 % 2;
      return s;
   }

   public void setCustomText01(String s) {
      // Chained steps with 95 and 89; the call returns after the store when the final
      // branchCounter value is odd.
      int i = branchCounter + 95;
      int i1 = branchIndex = i % 128;
      int i2 = i % 2;
      customText01 = s;
      int i3 = i1 + 89;
      branchCounter = i3 % 128;
      if ((i3 % 2 == 0 ? 0 : 1) == 1) {
         return;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public String getCustomText02() {
      // Both arms read customText02; an odd branchCounter + 71 takes the arm that divides by zero.
      int i = branchCounter + 71;
      branchIndex = i % 128;
      String s;
      if ((i % 2 != 0 ? 0 : 1) != 0) {
         s = customText02;
      } else {
         s = customText02;
         try {
            int i1 = 46 / 0;
         } catch (Throwable e) {
            throw e;
         }
      }
      return s;
   }

   public void setCustomText02(String s) {
      // Stores, then returns when (branchCounter + 19) % 128 is even (constant 47).
      int i = branchCounter;
      int i1 = i + 1;
      branchIndex = i1 % 128;
      int i2 = i1 % 2;
      customText02 = s;
      int i3 = i + 19;
      branchIndex = i3 % 128;
      if ((i3 % 2 != 0 ? 57 : 47) == 47) {
         return;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public String getCustomText03() {
      // Reads customText03 only when branchIndex + 121 is odd, then chains branchIndex and
      // returns; an even sum throws.
      int i = branchIndex + 121;
      int i1 = i % 128;
      branchCounter = i1;
      if ((i % 2 == 0 ? 0 : 1) == 1) {
         String s = customText03;
         i1 += 71;
         branchIndex = i1 % 128;
         int i2 = i1 % 2;
         return s;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

   public void setCustomText03(String s) {
      // Stores, then divides by zero when the chained (branchCounter + 59) % 128 is odd (constant
      // 45).
      int i = branchIndex + 39;
      int i1 = branchCounter = i % 128;
      int i2 = i % 2;
      customText03 = s;
      int i3 = i1 + 59;
      branchIndex = i3 % 128;
      if ((i3 % 2 != 0 ? 45 : 16) != 45) {
         return;
      }
      try {
         int i4 = 22 / 0;
         return;
      } catch (Throwable e) {
         throw e;
      }
   }

   public String getwfnzSubscriptioInvoiceRequestId() {
      // Returns subscriptionInvoiceRequestId on every path; branchIndex ends at (branchCounter +
      // 117) % 128.
      int i = branchCounter;
      int i1 = i + 75;
      branchIndex = i1 % 128;
      int i2 = i1 % 2;
      String s = subscriptionInvoiceRequestId;
      int i3 = i + 117;
      branchIndex = i3 % 128;
      int i4 = i3 % 2;
      return s;
   }

   public void setwfnzSubscriptioInvoiceRequestId(String s) {
      // Stores the request ID, then divides by zero when the chained (branchCounter + 45) % 128 is
      // odd (constant 15).
      int i = branchIndex + 59;
      int i1 = branchCounter = i % 128;
      int i2 = i % 2;
      subscriptionInvoiceRequestId = s;
      int i3 = i1 + 45;
      branchIndex = i3 % 128;
      if ((i3 % 2 != 0 ? 15 : 72) != 72) {
         try {
            int i4 = 20 / 0;
            return;
         } catch (Throwable e) {
            throw e;
         }
      }
   }

   public String getwfnzSubscriptioInvoiceRenewalType() {
      // Returns the renewal type on both paths, but when (branchIndex + 65) % 128 is even the
      // division runs first.
      int i = branchIndex;
      int i1 = i + 51;
      branchCounter = i1 % 128;
      int i2 = i1 % 2;
      String s = subscriptionInvoiceRenewalType;
      int i3 = i + 65;
      branchCounter = i3 % 128;
      if ((i3 % 2 == 0 ? 1 : 0) != 1) {
         return s;
      }
      try {
         int i4 = 12 / 0;
         return s;
      } catch (Throwable e) {
         throw e;
      }
   }

   public void setwfnzSubscriptioInvoiceRenewalType(String s) {
      // Stores the renewal type and returns when branchIndex + 67 is odd (constant 38).
      int i = branchIndex + 67;
      branchCounter = i % 128;
      int i1 = i % 2 == 0 ? 81 : 38;
      subscriptionInvoiceRenewalType = s;
      if (i1 == 38) {
         return;
      }
      try {
         throw null;
      } catch (Throwable e) {
         throw e;
      }
   }

	private String textValue;

	private String invoiceExtreme;

	/**
	 * Integer backing getwfnzSubscriptioWaitingPayment; written only by its setter in load and not
	 * carried in XML or the parcel.
	 */
	private Integer waitingPayment;

	private Integer invoiceAnno;

	/**
	 * Backs getwfnzSubscriptioInvoicePayed and its setter. fillXML calls booleanValue on it, so it
	 * must be non-null whenever fillXML runs; writeToParcel and readFromParcel carry it as a boxed
	 * Boolean.
	 */
	private Boolean enabled;

	private String deviceType;

	private String deviceLabel;

	/**
	 * Backs the PkgVendorLicRenewalPrice accessors; load reads it through WSHelper.getDouble.
	 */
	private Double rate;

	private String extraInfo;

	public Boolean getwfnzSubscriptioInvoicePayed() {
        try {
            // This accessor and the ones after it step the flowStateA/flowStateB pair again, so
            // calling them changes which branches the first group of accessors takes. The value is
            // returned when flowStateA + 43 is even; the outer catch of Exception only rethrows
            // what it catches.
            int i = flowStateA + 43;
            flowStateB = i % 128;
            int i2 = i % 2;
            Boolean bool = this.enabled;
            if (!(i2 != 0)) {
                return bool;
            }
            try {
                Object obj = null;
                obj.hashCode();
                return bool;
            } catch (Throwable th) {
                throw th;
            }
        } catch (Exception e) {
            throw e;
        }
    }

	public void setwfnzSubscriptioInvoicePayed(Boolean value) {
        // Two tests from the same old flowStateB: an even sum with 15 divides by zero after the
        // store, and flowStateA ends at (flowStateB + 121) % 128, returning when that is odd.
        int i = flowStateB;
        int i2 = i + 15;
        flowStateA = i2 % 128;
        int i3 = i2 % 2 == 0 ? 42 : 4;
        this.enabled = value;
        if (i3 != 4) {
            try {
                int i4 = 71 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        i += 121;
        flowStateA = i % 128;
        if ((i % 2 == 0 ? 94 : 84) == 84) {
            return;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

	public String getwfnzSubscriptioInvoiceExtreme() {
		// Returns invoiceExtreme on every path; both steps start from the same flowStateA, so
		// flowStateB ends at (flowStateA + 53) % 128.
		int i = flowStateA;
		int i2 = i + 63;
		flowStateB = i2 % 128;
        int r2 = i2 % 2;
		String str = this.invoiceExtreme;
		int i3 = i + 53;
		flowStateB = i3 % 128;
		int i4 = i3 % 2;
		return str;
	}

	public void setwfnzSubscriptioInvoiceExtreme(String value) {
        // Stores invoiceExtreme, then returns when the chained (flowStateB + 49) % 128 is odd.
        int i = flowStateA + 61;
        int i2 = flowStateB = i % 128;
        int i3 = i % 2;
        this.invoiceExtreme = value;
        int i5 = i2 + 49;
        flowStateA = i5 % 128;
        if ((i5 % 2 == 0 ? 0 : 1) != 0) {
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

	public Integer getwfnzSubscriptioInvoiceAnno() {
		// Reads invoiceAnno when flowStateB + 19 is odd (constant 35), and flowStateA ends at
		// (flowStateB + 79) % 128; an even sum throws without the read.
		int i = flowStateB;
		int i2 = i + 19;
		flowStateA = i2 % 128;
		if ((i2 % 2 == 0 ? 8 : 35) != 8) {
			Integer num = this.invoiceAnno;
			i += 79;
			flowStateA = i % 128;
            int r2 = i % 2;
			return num;
		}
		try {
			((mrjLicSeLicenseRowData) null).superHashCode();
			throw null;
		} catch (Throwable th) {
			throw th;
		}
	}

	public void setwfnzSubscriptioInvoiceAnno(Integer value) {
		// Stores, then returns when the chained (flowStateA + 17) % 128 is even; odd divides by
		// zero.
		int i = flowStateB + 121;
		int i3 = flowStateA = i % 128;
		int i4 = i % 2;
		this.invoiceAnno = value;
		int i5 = i3 + 17;
		flowStateB = i5 % 128;
		if ((i5 % 2 != 0 ? 0 : 1) != 0) {
			return;
		}
		try {
			int i7 = 78 / 0;
			return;
		} catch (Throwable th) {
			throw th;
		}
	}

	public Integer getwfnzSubscriptioWaitingPayment() {
        // Returns waitingPayment on every path; flowStateB ends at (flowStateA + 123) % 128.
        int i = flowStateA;
		int i2 = i + 49;
		flowStateB = i2 % 128;
		int r2 = i2 % 2;
		Integer num = this.waitingPayment;
		int i3 = i + 123;
		flowStateB = i3 % 128;
		int i4 = i3 % 2;
		return num;
	}

	public void setwfnzSubscriptioWaitingPayment(Integer value) {
		try {
			// flag is set when flowStateB + 91 is even, and a set flag divides by zero after the
			// store; the outer catch only rethrows.
			int i = flowStateB;
            boolean flag = false;
			int i2 = i + 91;
			flowStateA = i2 % 128;
			if (i2 % 2 == 0) {
				flag = true;
			}
			this.waitingPayment = value;
			if (flag) {
				try {
					int length = "".length() / 0;
				} catch (Throwable th) {
					throw th;
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	public String getwfnzPkgVendorLicRenewalType() {
        try {
			// Returns deviceType on both branches of the last test, so this getter returns on
			// every path; flowStateB ends at (flowStateA + 75) % 128.
			int i = flowStateB + 33;
            int i2 = i % 128;
            flowStateA = i2;
            int i3 = i % 2;
			String str = this.deviceType;
            try {
                int i4 = i2 + 75;
                flowStateB = i4 % 128;
                if (i4 % 2 != 0) {
                    return str;
                }
                return str;
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e2) {
            throw e2;
        }
	}

	public void setwfnzPkgVendorLicRenewalType(String value) {
		try {
			// flag starts true and is cleared only when flowStateA + 19 is even; after deviceType
			// is stored, a flag still set divides by zero.
			int i = flowStateA;
			int i2 = i + 35;
			flowStateB = i2 % 128;
			int i3 = i2 % 2;
			this.deviceType = value;
            boolean flag = true;
			try {
				int i4 = i + 19;
                int i5 = i4 % 128;
                flowStateB = i5;
                if (i4 % 2 == 0) {
                    flag = false;
                }
                if (flag) {
                    int i6 = 90 / 0;
                }
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e2) {
			throw e2;
		}
	}

	public Double getwfnzPkgVendorLicRenewalPrice() {
		try {
			// Returns rate on every path; flowStateA is set twice from the old flowStateB, ending
			// at (flowStateB + 77) % 128.
			int i = flowStateB;
			int i2 = i + 53;
			int i3 = i2 % 128;
			flowStateA = i3;
			int i4 = i2 % 2;
			Double d = this.rate;
			try {
				int i5 = i + 77;
                int i6 = i5 % 128;
				flowStateA = i6;
				int i7 = i5 % 2;
				return d;
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e2) {
			throw e2;
		}
	}

	public void setwfnzPkgVendorLicRenewalPrice(Double value) {
        // An odd flowStateB + 27 (constant 5) chains flowStateB = (flowStateA + 13) % 128 and
        // returns when that is even; an even first sum throws after rate is stored.
        int i = flowStateB + 27;
        int i2 = i % 128;
		flowStateA = i2;
		int i3 = i % 2 == 0 ? 37 : 5;
		this.rate = value;
		if (i3 == 5) {
			i2 += 13;
			flowStateB = i2 % 128;
			if ((i2 % 2 != 0 ? 0 : 1) == 1) {
				return;
			}
			try {
				((mrjLicSeLicenseRowData) null).superHashCode();
				throw null;
			} catch (Throwable th) {
				throw th;
			}
		}
		try {
			((mrjLicSeLicenseRowData) null).superHashCode();
			throw null;
		} catch (Throwable th) {
			throw th;
		}
	}

	public String getwfnzPkgVendorLicDealerLinkInfo() {
		try {
			// Returns deviceLabel when flowStateA + 1 is even; otherwise the division runs before
			// the same return.
			int i = flowStateA + 1;
			flowStateB = i % 128;
            if ((i % 2 != 0 ? 1 : 0) != 1)
                return this.deviceLabel;
            try {
                int i2 = 29 / 0;
                return this.deviceLabel;
            } catch (Throwable th) {
                throw th;
            }
        } catch (Exception e) {
            throw e;
        }
	}

	public void setwfnzPkgVendorLicDealerLinkInfo(String value) {
        // Stores deviceLabel, then returns when the chained (flowStateA + 27) % 128 is even
        // (constant 73).
        int i = flowStateB + 59;
        int i2 = flowStateA = i % 128;
        int i3 = i % 2;
        this.deviceLabel = value;
        int i4 = i2 + 27;
        flowStateB = i4 % 128;
        if ((i4 % 2 != 0 ? 21 : 73) == 73) {
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

	public String getwfnzLockedVersion() {
        try {
            // Returns extraInfo when flowStateA + 7 is even; the other branch calls hashCode on a
            // null local before its return.
            int i = flowStateA + 7;
            flowStateB = i % 128;
            if (!(i % 2 != 0)) {
                return this.extraInfo;
            }
            Object obj = null;
            try {
                obj.hashCode();
                return this.extraInfo;
            } catch (Throwable th) {
                throw th;
            }
        } catch (Exception e) {
            throw e;
        }
    }

	public void setwfnzLockedVersion(String value) {
        // Stores extraInfo, then returns when the chained (flowStateA + 89) % 128 is even.
        int i = flowStateB + 57;
        int i2 = flowStateA = i % 128;
        int i3 = i % 2;
        this.extraInfo = value;
        int i4 = i2 + 89;
        flowStateB = i4 % 128;
        if ((i4 % 2 != 0 ? 1 : 0) != 1) {
            return;
        }
        try {
            ((mrjLicSeLicenseRowData) null).superHashCode();
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

	/**
	 * Static factory used to build one row from one element. When WSHelper.isNull reports the
	 * element as null, no instance is built: the method returns null when flowStateB + 75 is odd.
	 * Otherwise a new row is created, filled by load, and returned.
	 */
	public static mrjLicSeLicenseRowData loadFrom(Element el) throws Exception {
        if ((WSHelper.isNull(el) ? 0 : 1) != 1) {
            int i = flowStateB + 75;
            flowStateA = i % 128;
            if ((i % 2 == 0 ? 1 : 0) != 1) {
                return null;
            }
            try {
                int i3 = 78 / 0;
                return null;
            } catch (Throwable th) {
                throw th;
            }
        }
        // The no-argument constructor leaves every field null; load fills them, and any exception
        // from load leaves this method without a result.
        mrjLicSeLicenseRowData lData = new mrjLicSeLicenseRowData();
        lData.load(el);
        int i2 = flowStateB + 97;
        flowStateA = i2 % 128;
        int length = i2 % 2;
        return lData;
	}

    @Override
    protected void load(Element el) throws Exception {
        try {
            int i = flowStateA + 61;
            flowStateB = i % 128;
            int i2 = i % 2;
            // super.load must run first so the base row's columns are set before this class's
            // values; PackageRow.load is called with the same element.
            super.load(el);
            try {
                // Each tag name is decodeString(seed, length, offset), and each offset equals the
                // previous offset plus the previous length (0 + 11 = 11, 11 + 25 = 36, 36 + 4 =
                // 40), so the names sit back to back in charTable; a new entry must start where
                // the last one ends.
                setLnkPackages(WSHelper.getString(el, decodeString((char) 0, 11, 0).intern(), false));

                setLnkPackageVendorLicensing(WSHelper.getString(el, decodeString((char) 0, 25, 11).intern(), false));
                setCode(WSHelper.getString(el, decodeString((char) 0, 4, 36).intern(), false));
                // Seeds other than (char) 0 are XORed into every char of the name, so the seed,
                // length and offset together select one name and none can be changed on its own.
                setDealerCode(WSHelper.getString(el, decodeString((char) 2552, 10, 40).intern(), false));
                setPromoCode(WSHelper.getString(el, decodeString((char) 33745, 9, 50).intern(), false));
                // Dates come through WSHelper.getDate and versions through WSHelper.getInteger;
                // each getter's return type must match the parameter type of the setter it feeds.
                setRefDate(WSHelper.getDate(el, decodeString((char) 366, 7, 59).intern(), false));
                setRefVerMajor(WSHelper.getInteger(el, decodeString((char) 60940, 11, 66).intern(), false));
                setRefVerMinor(WSHelper.getInteger(el, decodeString((char) 0, 11, 77).intern(), false));
                setRefVerBuild(WSHelper.getInteger(el, decodeString((char) 41686, 11, 88).intern(), false));
                setFrozen(WSHelper.getInteger(el, decodeString((char) 36730, 6, 99).intern(), false));
                setAllowLiveUpdate(WSHelper.getInteger(el, decodeString((char) 39410, 15, 105).intern(), false));
                setAllowLicenseRecovery(WSHelper.getInteger(el, decodeString((char) 0, 20, 120).intern(), false));
                setNote(WSHelper.getString(el, decodeString((char) 28586, 4, 140).intern(), false));
                setUserName(WSHelper.getString(el, decodeString((char) 0, 8, 144).intern(), false));
                setUserSocialNumber(WSHelper.getString(el, decodeString((char) 0, 16, 152).intern(), false));
                setUserCompanyName(WSHelper.getString(el, decodeString((char) 0, 15, 168).intern(), false));
                setUserCompanyVAT(WSHelper.getString(el, decodeString((char) 39077, 14, 183).intern(), false));
                setUserMailAddress(WSHelper.getString(el, decodeString((char) 33350, 15, 197).intern(), false));
                setUserMailPECAddress(WSHelper.getString(el, decodeString((char) 43042, 18, 212).intern(), false));
                setUserResidenceAddress(WSHelper.getString(el, decodeString((char) 6098, 20, 230).intern(), false));
                setUserResidenceZipCode(WSHelper.getString(el, decodeString((char) 0, 20, 250).intern(), false));
                setUserResidenceCity(WSHelper.getString(el, decodeString((char) 64421, 17, 270).intern(), false));
                setUserResidenceProvince(WSHelper.getString(el, decodeString((char) 1770, 21, 287).intern(), false));
                setUserResidenceCountry(WSHelper.getString(el, decodeString((char) 13519, 20, 308).intern(), false));
                setUserTels(WSHelper.getString(el, decodeString((char) 0, 8, 328).intern(), false));
                setUserNote(WSHelper.getString(el, decodeString((char) 0, 8, 336).intern(), false));
                setMachineID(WSHelper.getString(el, decodeString((char) 30470, 9, 344).intern(), false));
                setInvoiceName(WSHelper.getString(el, decodeString((char) 0, 11, 353).intern(), false));
                setInvoiceVAT(WSHelper.getString(el, decodeString((char) 15177, 10, 364).intern(), false));
                setInvoiceMailPEC(WSHelper.getString(el, decodeString((char) 0, 14, 374).intern(), false));
                setInvoiceAddress(WSHelper.getString(el, decodeString((char) 0, 14, 388).intern(), false));
                setInvoiceZipCode(WSHelper.getString(el, decodeString((char) 55375, 14, 402).intern(), false));
                setInvoiceCity(WSHelper.getString(el, decodeString((char) 0, 11, 416).intern(), false));
                setInvoiceProvince(WSHelper.getString(el, decodeString((char) 56828, 15, 427).intern(), false));
                setInvoiceCountry(WSHelper.getString(el, decodeString((char) 0, 14, 442).intern(), false));
                setInvoiceTels(WSHelper.getString(el, decodeString((char) 1246, 11, 456).intern(), false));
                setInvoiceNote(WSHelper.getString(el, decodeString((char) 0, 11, 467).intern(), false));
                setTimeStampUserName(WSHelper.getString(el, decodeString((char) 0, 17, 478).intern(), false));
                setTimeStampUserPassword(WSHelper.getString(el, decodeString((char) 0, 21, 495).intern(), false));
                setLastDate(WSHelper.getDate(el, decodeString((char) 58158, 8, 516).intern(), false));
                setLastVerMajor(WSHelper.getInteger(el, decodeString((char) 47926, 12, 524).intern(), false));
                setLastVerMinor(WSHelper.getInteger(el, decodeString((char) 0, 12, 536).intern(), false));
                setLastVerBuild(WSHelper.getInteger(el, decodeString((char) 56390, 12, 548).intern(), false));
                setwfnzLnkBrands(WSHelper.getString(el, decodeString((char) 41449, 13, 560).intern(), false));
                setwfnzLnkProducts(WSHelper.getString(el, decodeString((char) 46917, 15, 573).intern(), false));
                setwfnzBrandPrefix(WSHelper.getString(el, decodeString((char) 47382, 15, 588).intern(), false));
                setwfnzProductPrefix(WSHelper.getString(el, decodeString((char) 48457, 17, 603).intern(), false));
                setwfnzSubscriptioState(WSHelper.getInteger(el, decodeString((char) 64091, 20, 620).intern(), false));
                setwfnzSubscriptioRGC(WSHelper.getString(el, decodeString((char) 0, 18, 640).intern(), false));
                setwfnzSubscriptioDateStart(WSHelper.getDate(el, decodeString((char) 0, 24, 658).intern(), false));
                setwfnzSubscriptioDateEnd(WSHelper.getDate(el, decodeString((char) 3804, 22, 682).intern(), false));
                setwfnzSubscriptioWorkStation(WSHelper.getInteger(el, decodeString((char) 964, 26, 704).intern(), false));
                setwfnzSubscriptioEvaluation(WSHelper.getInteger(el, decodeString((char) 0, 25, 730).intern(), false));
                setwfnzSubscriptioFeatures(WSHelper.getString(el, decodeString((char) 0, 23, 755).intern(), false));
                setwfnzSubscriptioOrderID(WSHelper.getString(el, decodeString((char) 12047, 22, 778).intern(), false));
                setwfnzNotesNextContactDate(WSHelper.getDate(el, decodeString((char) 26683, 24, 800).intern(), false));
                setwfnzProductTimeStampUrl(WSHelper.getString(el, decodeString((char) 0, 23, 824).intern(), false));
                setPlatform(WSHelper.getInteger(el, decodeString((char) 59213, 8, 847).intern(), false));
                // The two subscription epoch values and the order purchase epoch are read as Long
                // through WSHelper.getLong.
                setwfnzSubscriptioDateStartUTCEpoch(WSHelper.getLong(el, decodeString((char) 0, 32, 855).intern(), false));
                setwfnzSubscriptioDateEndUTCEpoch(WSHelper.getLong(el, decodeString((char) 0, 30, 887).intern(), false));
                setOrderID(WSHelper.getString(el, decodeString((char) 0, 7, 917).intern(), false));
                setOrderPurchaseUTCEpoch(WSHelper.getLong(el, decodeString((char) 59496, 21, 924).intern(), false));
                setOrderActivationDays(WSHelper.getInteger(el, decodeString((char) 36571, 19, 945).intern(), false));
                setPlatFormName(WSHelper.getString(el, decodeString((char) 48612, 12, 964).intern(), false));
                setFeatures(WSHelper.getString(el, decodeString((char) 0, 8, 976).intern(), false));
                setInternalUse(WSHelper.getInteger(el, decodeString((char) 50725, 11, 984).intern(), false));
                setReseller(WSHelper.getString(el, decodeString((char) 0, 8, 995).intern(), false));
                setRenewalType(WSHelper.getString(el, decodeString((char) 0, 11, 1003).intern(), false));
                setRenewalPrice(WSHelper.getDouble(el, decodeString((char) 0, 12, 1014).intern(), false));
                setDealerName(WSHelper.getString(el, decodeString((char) 0, 10, 1026).intern(), false));
                // Runs after setDealerCode, and both write dealerLinkCode, so the value from this
                // tag is the one left in the field.
                setDealerLinkCode(WSHelper.getString(el, decodeString((char) 0, 14, 1036).intern(), false));
                setDealerLinkInfo(WSHelper.getString(el, decodeString((char) 0, 14, 1050).intern(), false));
                setwfnzSubscriptioRenewalPeriod(WSHelper.getInteger(el, decodeString((char) 37646, 28, 1064).intern(), false));
                setCustomDate01(WSHelper.getDate(el, decodeString((char) 0, 12, 1092).intern(), false));
                setCustomDate02(WSHelper.getDate(el, decodeString((char) 58330, 12, 1104).intern(), false));
                setCustomDate03(WSHelper.getDate(el, decodeString((char) 56657, 12, 1116).intern(), false));
                setCustomText01(WSHelper.getString(el, decodeString((char) 49256, 12, 1128).intern(), false));
                setCustomText02(WSHelper.getString(el, decodeString((char) 18869, 12, 1140).intern(), false));
                setCustomText03(WSHelper.getString(el, decodeString((char) 0, 12, 1152).intern(), false));
                setwfnzSubscriptioInvoiceRequestId(WSHelper.getString(el, decodeString((char) 0, 31, 1164).intern(), false));
                setwfnzSubscriptioInvoiceRenewalType(WSHelper.getString(el, decodeString((char) 0, 33, 1195).intern(), false));
                // The only boolean column read here; it feeds enabled, which fillXML later needs
                // to be non-null.
                setwfnzSubscriptioInvoicePayed(WSHelper.getBoolean(el, decodeString((char) 33657, 27, 1228).intern(), false));
                setwfnzSubscriptioInvoiceExtreme(WSHelper.getString(el, decodeString((char) 24541, 29, 1255).intern(), false));
                setwfnzSubscriptioInvoiceAnno(WSHelper.getInteger(el, decodeString((char) 7344, 26, 1284).intern(), false));
                setwfnzSubscriptioWaitingPayment(WSHelper.getInteger(el, decodeString((char) 0, 29, 1310).intern(), false));
                setwfnzPkgVendorLicRenewalType(WSHelper.getString(el, decodeString((char) 19006, 27, 1339).intern(), false));
                setwfnzPkgVendorLicRenewalPrice(WSHelper.getDouble(el, decodeString((char) 0, 28, 1366).intern(), false));
                setwfnzPkgVendorLicDealerLinkInfo(WSHelper.getString(el, decodeString((char) 0, 30, 1394).intern(), false));
                // Last name read here: 1424 + 17 = 1441, which is exactly the offset toXMLElement
                // uses next, so load's names occupy entries 0 to 1440 of charTable.
                setwfnzLockedVersion(WSHelper.getString(el, decodeString((char) 0, 17, 1424).intern(), false));
                try {
                    int i3 = flowStateB + 47;
                    int i4 = i3 % 128;
                    flowStateA = i4;
                    int i5 = i3 % 2;
                } catch (Throwable th) {
                    throw th;
                }
            } catch (Throwable th2) {
                throw th2;
            }
        } catch (Exception e) {
            throw e;
        }
    }

	// Rolling counters, advanced on every call of the methods below
	private static int mixState = 1;
	/**
	 * Starts at 0 with mixState at 1; the XML and parcel methods below step this pair and no
	 * accessor uses it.
	 */
	private static int mixCounter;
	private String firstName;
	private String company;
	private String category;
	private String host;
	private String port;
	private String label;
	private String productName;
	private String licenseKey;
	private String iban;
	private String hostName;
	private String serialNumber;
	private String description;
	private String macAddress;
	private String state;
	private Date activationDate;
	private String country;
	private String city;
	private String address;
	private String note2;
	private Integer intT9;
	private String textT8;
	private Integer durationDays;
	private Integer hours;
	private String location;
	private Integer intT4;
	private String moduleName;
	private String contactName;
	private String fax;
	private String accessCode;
	private String customerCode;
	private String customerName;
	private String channel;
	private String sourceCode;
	private Integer deviceCount;
	private String textK2;
	private Date issueDate;
	private String textM4;
	private String code2;
	private String codeH;
	private String notes;
	private String reason;

	private Integer index;

	private String textU2;
	private String operatorName;
	private String status;
	private Integer intU5;
	private Date createdDate;
	private Date dateU12;
	private Integer intU8;
	private Integer intU11;
	private String body;
	private String subject;
	/**
	 * Distinct from orderPurchaseUtcEpoch, which the accessors use; fillXML and the parcel carry
	 * this field.
	 */
	private Long orderPurchaseUTCEpoch;
	private Long longU15;
	private Long longU14;
	private Integer intU16;
	private Double amount;
	private String currency;
	private Integer activationDays;
	private Integer intB4;
	private Integer intO2;
	private Integer intN4;
	private Date dateN3;

	/**
	 * Builds the row element: creates an element whose tag name is decoded from entries 1441 to
	 * 1466, lets fillXML add the base and own children to it, and returns it; counters mixState
	 * and mixCounter are stepped before and after.
	 */
	@Override
	public Element toXMLElement(WSHelper ws, Element parentElement)
	{
		int step = mixCounter + 95;
		mixState = step % 128;
		int parity = step % 2;
		// Offset 1441 plus length 26 gives 1467, where the first child name in fillXML starts.
		Element rowElement = ws.createElement(/*NON NLS*/decodeString('\0', 26, 1441).intern());
		
		fillXML(ws, rowElement);
		
		int nextStep = mixState + 99;
		mixCounter = nextStep % 128;
		int nextParity = nextStep % 2;
		return rowElement;
	}
	
	/**
	 * Adds one child per field to rowElement after the base class's children. Object values go
	 * through String.valueOf, so a null becomes the text null; Date values go through
	 * ws.stringValueOf instead.
	 */
	@Override
	public void fillXML(WSHelper ws, Element rowElement)
	{
		int step = mixState + 125;
		mixCounter = step % 128;
		int parity = step % 2;
		super.fillXML(ws, rowElement);

		// Continues the back-to-back layout of names: 1467 + 15 = 1482 for the next call, and so
		// on to the end of the table.
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 15, 1467).intern(), String.valueOf(code2), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u8df8', 29, 1482).intern(), String.valueOf(firstName), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 8, 1511).intern(), String.valueOf(code), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 14, 1519).intern(), String.valueOf(codeH), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u6004', 13, 1533).intern(), String.valueOf(promoCode), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 11, 1546).intern(), ws.stringValueOf(startDate), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\ua419', 15, 1557).intern(), String.valueOf(refVerMajor), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u3665', 15, 1572).intern(), String.valueOf(index), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u01e2', 15, 1587).intern(), String.valueOf(intT9), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\ub893', 10, 1602).intern(), String.valueOf(frozen), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\udcff', 19, 1612).intern(), String.valueOf(allowLiveUpdate), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 24, 1631).intern(), String.valueOf(allowLicenseRecovery), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\uf4ce', 8, 1655).intern(), String.valueOf(note), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 12, 1663).intern(), String.valueOf(moduleName), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 20, 1675).intern(), String.valueOf(note2), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u061e', 19, 1695).intern(), String.valueOf(productName), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 18, 1714).intern(), String.valueOf(port), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\ub3bf', 19, 1732).intern(), String.valueOf(label), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u2447', 22, 1751).intern(), String.valueOf(host), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 24, 1773).intern(), String.valueOf(category), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u4661', 24, 1797).intern(), String.valueOf(licenseKey), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\ue14f', 21, 1821).intern(), String.valueOf(hostName), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u43ce', 25, 1842).intern(), String.valueOf(serialNumber), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u5153', 24, 1867).intern(), String.valueOf(description), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 12, 1891).intern(), String.valueOf(macAddress), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\ud408', 12, 1903).intern(), String.valueOf(state), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 13, 1915).intern(), String.valueOf(company), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 15, 1928).intern(), String.valueOf(address), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\uf386', 14, 1943).intern(), String.valueOf(invoiceVAT), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 18, 1957).intern(), String.valueOf(invoiceMailPEC), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 18, 1975).intern(), String.valueOf(invoiceAddress), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u8bbf', 18, 1993).intern(), String.valueOf(contactName), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 15, 2011).intern(), String.valueOf(fax), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 19, 2026).intern(), String.valueOf(iban), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 18, 2045).intern(), String.valueOf(invoiceCountry), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 15, 2063).intern(), String.valueOf(invoiceTels), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 15, 2078).intern(), String.valueOf(invoiceNote), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 21, 2093).intern(), String.valueOf(accessCode), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\ub415', 25, 2114).intern(), String.valueOf(sourceCode), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 12, 2139).intern(), ws.stringValueOf(dateN3), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 16, 2151).intern(), String.valueOf(deviceCount), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 16, 2167).intern(), String.valueOf(hours), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\ub7a2', 16, 2183).intern(), String.valueOf(intT4), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u950a', 17, 2199).intern(), String.valueOf(textT8), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 19, 2216).intern(), String.valueOf(location), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u7401', 19, 2235).intern(), String.valueOf(operatorName), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u2d6f', 21, 2254).intern(), String.valueOf(status), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u26d8', 24, 2275).intern(), String.valueOf(intU5), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u6730', 22, 2299).intern(), String.valueOf(textU2), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u3a77', 28, 2321).intern(), ws.stringValueOf(createdDate), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u395c', 26, 2349).intern(), ws.stringValueOf(dateU12), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 30, 2375).intern(), String.valueOf(intU8), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u5837', 29, 2405).intern(), String.valueOf(intU11), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 27, 2434).intern(), String.valueOf(body), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 26, 2461).intern(), String.valueOf(subject), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 28, 2487).intern(), ws.stringValueOf(issueDate), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u513f', 27, 2515).intern(), String.valueOf(reason), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u627c', 12, 2542).intern(), String.valueOf(intU16), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 36, 2554).intern(), String.valueOf(longU15), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 34, 2590).intern(), String.valueOf(longU14), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 11, 2624).intern(), String.valueOf(orderID), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 25, 2635).intern(), String.valueOf(orderPurchaseUTCEpoch), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u39f4', 23, 2660).intern(), String.valueOf(activationDays), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u2234', 16, 2683).intern(), String.valueOf(customerName), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 12, 2699).intern(), String.valueOf(customerCode), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u22f7', 15, 2711).intern(), String.valueOf(intB4), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 12, 2726).intern(), String.valueOf(reseller), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u6d77', 15, 2738).intern(), String.valueOf(notes), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u053c', 16, 2753).intern(), String.valueOf(amount), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 14, 2769).intern(), String.valueOf(currency), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 18, 2783).intern(), String.valueOf(dealerLinkCode), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 18, 2801).intern(), String.valueOf(dealerLinkInfo), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u6b53', 32, 2819).intern(), String.valueOf(durationDays), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\ue166', 16, 2851).intern(), ws.stringValueOf(activationDate), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 16, 2867).intern(), ws.stringValueOf(customDate02), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 16, 2883).intern(), ws.stringValueOf(customDate03), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u87bb', 16, 2899).intern(), String.valueOf(customText01), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 16, 2915).intern(), String.valueOf(country), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 16, 2931).intern(), String.valueOf(city), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u181d', 35, 2947).intern(), String.valueOf(textK2), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 37, 2982).intern(), String.valueOf(channel), false);
		// The tag name for enabled is decoded into a local first because the value depends on a
		// branch.
		String enabledTag = /*NON NLS*/decodeString('\0', 31, 3019).intern();
		String enabledValue;
		// booleanValue on a null enabled throws NullPointerException, so callers must make sure
		// enabled was set by load, by readFromParcel or by the setter before calling fillXML.
		if (enabled.booleanValue()) {
			// The two possible values are decoded from adjacent runs, 4 entries at 3050 and 5 at
			// 3054, so 3050 + 4 = 3054 and 3054 + 5 = 3059 keeps the layout unbroken.
			enabledValue = /*NON NLS*/decodeString('\u2754', 4, 3050).intern();
			int branchStep = mixState + 1;
			mixCounter = branchStep % 128;
			int branchParity = branchStep % 2;
		} else {
			enabledValue = /*NON NLS*/decodeString('\0', 5, 3054).intern();
			int branchStep = mixCounter + 91;
			mixState = branchStep % 128;
			int branchParity = branchStep % 2;
		}
		ws.addChild(rowElement, enabledTag, enabledValue, false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u2462', 33, 3059).intern(), String.valueOf(textM4), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u6a07', 30, 3092).intern(), String.valueOf(intO2), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\uc773', 33, 3122).intern(), String.valueOf(intN4), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 31, 3155).intern(), String.valueOf(deviceType), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u8095', 32, 3186).intern(), String.valueOf(rate), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\ufb62', 34, 3218).intern(), String.valueOf(deviceLabel), false);
		// Last name in the table: 3252 + 21 = 3273, the exact length loadCharTable gives
		// charTable, so any added name needs a larger table.
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u7546', 21, 3252).intern(), String.valueOf(extraInfo), false);

		int nextStep = mixState + 39;
		mixCounter = nextStep % 128;
		int nextParity = nextStep % 2;
	}
	
	/**
	 * Returns 0 under the Parcelable contract, meaning the parcel holds no file descriptors; the
	 * counter steps do not change the result.
	 */
	@Override
	public int describeContents() {
		int step = mixCounter + 59;
		int state = mixState = step % 128;
		int parity = step % 2;
		int nextStep = state + 119;
		mixCounter = nextStep % 128;
		int nextParity = nextStep % 2;
		return 0;
	}
	
	/**
	 * Writes the base row first, then 89 of this class's fields one writeValue call each;
	 * Parcel.writeValue records each value's type with it, so nulls and boxed types survive, and
	 * readFromParcel must read the same number of values in the same order.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		int step = mixCounter + 117;
		mixState = step % 128;
		int parity = step % 2;
		
		super.writeToParcel(parcel, flags);
		
		parcel.writeValue(code2);
		parcel.writeValue(firstName);
		parcel.writeValue(code);
		parcel.writeValue(codeH);
		parcel.writeValue(promoCode);
		parcel.writeValue(startDate);
		parcel.writeValue(refVerMajor);
		parcel.writeValue(index);
		parcel.writeValue(intT9);
		parcel.writeValue(frozen);
		parcel.writeValue(allowLiveUpdate);
		parcel.writeValue(allowLicenseRecovery);
		parcel.writeValue(note);
		parcel.writeValue(moduleName);
		parcel.writeValue(note2);
		parcel.writeValue(productName);
		parcel.writeValue(port);
		parcel.writeValue(label);
		parcel.writeValue(host);
		parcel.writeValue(category);
		parcel.writeValue(licenseKey);
		parcel.writeValue(hostName);
		parcel.writeValue(serialNumber);
		parcel.writeValue(description);
		parcel.writeValue(macAddress);
		parcel.writeValue(state);
		parcel.writeValue(company);
		parcel.writeValue(address);
		parcel.writeValue(invoiceVAT);
		parcel.writeValue(invoiceMailPEC);
		parcel.writeValue(invoiceAddress);
		parcel.writeValue(contactName);
		parcel.writeValue(fax);
		parcel.writeValue(iban);
		parcel.writeValue(invoiceCountry);
		parcel.writeValue(invoiceTels);
		parcel.writeValue(invoiceNote);
		parcel.writeValue(accessCode);
		parcel.writeValue(sourceCode);
		parcel.writeValue(dateN3);
		parcel.writeValue(deviceCount);
		parcel.writeValue(hours);
		parcel.writeValue(intT4);
		parcel.writeValue(textT8);
		parcel.writeValue(location);
		parcel.writeValue(operatorName);
		parcel.writeValue(status);
		parcel.writeValue(intU5);
		parcel.writeValue(textU2);
		parcel.writeValue(createdDate);
		parcel.writeValue(dateU12);
		parcel.writeValue(intU8);
		parcel.writeValue(intU11);
		parcel.writeValue(body);
		parcel.writeValue(subject);
		parcel.writeValue(issueDate);
		parcel.writeValue(reason);
		parcel.writeValue(intU16);
		parcel.writeValue(longU15);
		parcel.writeValue(longU14);
		parcel.writeValue(orderID);
		parcel.writeValue(orderPurchaseUTCEpoch);
		parcel.writeValue(activationDays);
		parcel.writeValue(customerName);
		parcel.writeValue(customerCode);
		parcel.writeValue(intB4);
		parcel.writeValue(reseller);
		parcel.writeValue(notes);
		parcel.writeValue(amount);
		parcel.writeValue(currency);
		parcel.writeValue(dealerLinkCode);
		parcel.writeValue(dealerLinkInfo);
		parcel.writeValue(durationDays);
		parcel.writeValue(activationDate);
		parcel.writeValue(customDate02);
		parcel.writeValue(customDate03);
		parcel.writeValue(customText01);
		parcel.writeValue(country);
		parcel.writeValue(city);
		parcel.writeValue(textK2);
		parcel.writeValue(channel);
		parcel.writeValue(enabled);
		parcel.writeValue(textM4);
		parcel.writeValue(intO2);
		parcel.writeValue(intN4);
		parcel.writeValue(deviceType);
		parcel.writeValue(rate);
		parcel.writeValue(deviceLabel);
		parcel.writeValue(extraInfo);

		int nextStep = mixState + 101;
		mixCounter = nextStep % 128;
		// After all values are written, an odd mixState + 101 divides by zero.
		if (nextStep % 2 != 0) {
			int quotient = 59 / 0;
		}
	}
    /**
     * Filled only by readFromParcel, at position 74 of this class's values; writeToParcel and
     * fillXML do not write it.
     */
    private String serverName;
    private Integer levelCount;
    private Integer flagCount;
    private String originCode;

    /**
     * Reads the base row with super.readFromParcel, then 89 values with readValue(null) in
     * writeToParcel's positional order. Each value is cast to the type of the field it goes into,
     * so the type written at each position must match the cast at that position.
     */
    @Override
    public void readFromParcel(Parcel parcel) {
        // flow state counters, updated but not used for the result
        int i = flowStateB + 103;
        flowStateA = i % 128;
        int i2 = i % 2;
        super.readFromParcel(parcel);
        // readValue returns the boxed value written at this position; the casts that follow assume
        // it is a String, Integer, Long, Double, Boolean or Date as declared by each field.
        this.code2 = (String) parcel.readValue(null);
        this.firstName = (String) parcel.readValue(null);
        this.code = (String) parcel.readValue(null);
        this.codeH = (String) parcel.readValue(null);
        this.promoCode = (String) parcel.readValue(null);
        this.startDate = (Date) parcel.readValue(null);
        this.refVerMajor = (Integer) parcel.readValue(null);
        this.intO2 = (Integer) parcel.readValue(null);
        this.intT9 = (Integer) parcel.readValue(null);
        this.frozen = (Integer) parcel.readValue(null);
        this.intN4 = (Integer) parcel.readValue(null);
        this.allowLicenseRecovery = (Integer) parcel.readValue(null);
        this.sourceCode = (String) parcel.readValue(null);
        this.moduleName = (String) parcel.readValue(null);
        this.note2 = (String) parcel.readValue(null);
        this.productName = (String) parcel.readValue(null);
        this.textT8 = (String) parcel.readValue(null);
        this.label = (String) parcel.readValue(null);
        this.host = (String) parcel.readValue(null);
        this.category = (String) parcel.readValue(null);
        this.dealerLinkInfo = (String) parcel.readValue(null);
        this.licenseKey = (String) parcel.readValue(null);
        this.hostName = (String) parcel.readValue(null);
        this.reseller = (String) parcel.readValue(null);
        this.macAddress = (String) parcel.readValue(null);
        this.state = (String) parcel.readValue(null);
        this.company = (String) parcel.readValue(null);
        this.address = (String) parcel.readValue(null);
        this.invoiceVAT = (String) parcel.readValue(null);
        this.invoiceMailPEC = (String) parcel.readValue(null);
        this.invoiceAddress = (String) parcel.readValue(null);
        this.contactName = (String) parcel.readValue(null);
        this.fax = (String) parcel.readValue(null);
        this.iban = (String) parcel.readValue(null);
        this.invoiceCountry = (String) parcel.readValue(null);
        this.invoiceTels = (String) parcel.readValue(null);
        this.invoiceNote = (String) parcel.readValue(null);
        this.accessCode = (String) parcel.readValue(null);
        this.originCode = (String) parcel.readValue(null);
        this.dateN3 = (Date) parcel.readValue(null);
        this.deviceCount = (Integer) parcel.readValue(null);
        this.hours = (Integer) parcel.readValue(null);
        this.intT4 = (Integer) parcel.readValue(null);
        this.location = (String) parcel.readValue(null);
        this.port = (String) parcel.readValue(null);
        this.operatorName = (String) parcel.readValue(null);
        this.status = (String) parcel.readValue(null);
        this.intU5 = (Integer) parcel.readValue(null);
        this.textU2 = (String) parcel.readValue(null);
        this.createdDate = (Date) parcel.readValue(null);
        this.dateU12 = (Date) parcel.readValue(null);
        this.intU8 = (Integer) parcel.readValue(null);
        this.intU11 = (Integer) parcel.readValue(null);
        this.body = (String) parcel.readValue(null);
        this.subject = (String) parcel.readValue(null);
        this.issueDate = (Date) parcel.readValue(null);
        this.reason = (String) parcel.readValue(null);
        this.intU16 = (Integer) parcel.readValue(null);
        this.longU15 = (Long) parcel.readValue(null);
        this.longU14 = (Long) parcel.readValue(null);
        this.orderID = (String) parcel.readValue(null);
        this.orderPurchaseUTCEpoch = (Long) parcel.readValue(null);
        this.activationDays = (Integer) parcel.readValue(null);
        this.customerName = (String) parcel.readValue(null);
        this.customerCode = (String) parcel.readValue(null);
        this.intB4 = (Integer) parcel.readValue(null);
        this.serialNumber = (String) parcel.readValue(null);
        this.notes = (String) parcel.readValue(null);
        this.amount = (Double) parcel.readValue(null);
        this.currency = (String) parcel.readValue(null);
        this.dealerLinkCode = (String) parcel.readValue(null);
        this.serverName = (String) parcel.readValue(null);
        this.durationDays = (Integer) parcel.readValue(null);
        this.activationDate = (Date) parcel.readValue(null);
        this.customDate02 = (Date) parcel.readValue(null);
        this.customDate03 = (Date) parcel.readValue(null);
        this.customText01 = (String) parcel.readValue(null);
        this.country = (String) parcel.readValue(null);
        this.city = (String) parcel.readValue(null);
        this.textK2 = (String) parcel.readValue(null);
        this.channel = (String) parcel.readValue(null);
        this.enabled = (Boolean) parcel.readValue(null);
        this.textM4 = (String) parcel.readValue(null);
        this.flagCount = (Integer) parcel.readValue(null);
        this.levelCount = (Integer) parcel.readValue(null);
        this.deviceType = (String) parcel.readValue(null);
        this.rate = (Double) parcel.readValue(null);
        this.deviceLabel = (String) parcel.readValue(null);
        this.extraInfo = (String) parcel.readValue(null);
        // The closing step sets flowStateA from the same flowStateB as the opening step, so it
        // overwrites it with (flowStateB + 57) % 128.
        int i3 = flowStateB + 57;
        flowStateA = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Builds a string of length i from charTable starting at offset i2, using c as a seed. It
     * steps flowStateA but reads only flowStateB, which the loop never changes, so every iteration
     * takes the same branch in one call.
     */
    private static String decodeString(char c, int i, int i2) {
        char[] cArr = new char[i];
        int i3 = flowStateB + 35;
        flowStateA = i3 % 128;
        int i4 = i3 % 2;
        // i5 is both the output index and the distance into the table from i2.
        int i5 = 0;
        // The ternary turns i5 < i into a comparison of chars, so the loop runs exactly while i5 <
        // i; an i of 0 gives an empty string.
        while ((i5 < i ? 19 : '#') != '#') {
            int i6 = flowStateB + 109;
            flowStateA = i6 % 128;
            if ((i6 % 2 == 0 ? '\t' : 'Q') == 'Q') {
                // Each char is (c ^ charTable[i2 + i5]) ^ (key * i5) truncated to 16 bits; at i5 =
                // 0 the key term is 0, so the first char is c ^ charTable[i2], which is
                // charTable[i2] itself when c is 0.
                cArr[i5] = (char) ((c ^ charTable[i2 + i5]) ^ (key * i5));
                i5++;
            } else {
                // This branch steps i5 by 42, so only indexes 0, 42, 84 and so on are written and
                // the other chars stay '\0'; it reads charTable[i2 >>> i5] and subtracts c.
                cArr[i5] = (char) ((charTable[i2 >>> i5] + (i5 % key)) - c);
                i5 += 42;
            }
        }
        // The array is always length i, so the result has exactly i chars whichever branch ran.
        return new String(cArr);
    }

	// Unpacks the static character table from its ISO-8859-1 encoded form and sets its key.
	static void loadCharTable() {

		// Any failure, including the checked exception getBytes declares, leaves through
		// rethrowUnchecked.
		try {

			// 3273 is the end of the last slice that fillXML decodes (3252 + 21), so the table
			// must be at least this long.
			char[] ca = new char[3273];
			// ISO-8859-1 maps each char of the literal to one byte, and ByteBuffer.wrap uses
			// big-endian order by default, so every two bytes become one table char.
			ByteBuffer bb = ByteBuffer.wrap(""
					.getBytes("ISO-8859-1"));
			// The bulk get needs 2 × 3273 = 6546 bytes in the buffer; with fewer it throws
			// BufferUnderflowException, which the catch then rethrows.
			bb.asCharBuffer().get(ca, 0, ca.length);
			// Assigned before key; decodeString must not run until both assignments are done,
			// which the static initializer ensures by calling this first.
			charTable = ca;
			key = 1325922366295143405L;

		} catch (Throwable e) {
			// Rethrows the original throwable unchanged, so a failure here surfaces from the
			// static initializer as class initialization failing.
			throw rethrowUnchecked(e);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at run time, so the throwable is thrown as is,
		// checked or not, and the declared return type lets callers write throw in front of the
		// call.
		throw (T) thrown;
	}

	/**
	 * Calls the inherited hashCode directly, skipping any override, and is private so only the
	 * methods of this class reach it.
	 */
	private int superHashCode() {
		return super.hashCode();
	}
}
