package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcelable;
import java.util.Date;

/**
 * License row holding many nullable columns. Every accessor below advances the static counters
 * flowStateA and flowStateB modulo 128 and branches on the parity of the result. Some branches
 * always end in an exception, so a call's outcome depends on the history of earlier calls.
 */
public class mrjLicSeLicenseRowData extends LicenseRecord {
    // Counters for the opaque predicates evaluated by every accessor
    private static int flowStateA = 1;
    private static char[] charTable;
    private static int flowStateB;
    /**
     * The counters are static and unsynchronized. They are shared by every instance and every
     * thread, so concurrent calls can interleave updates.
     */
    private static long key;

    public static final Parcelable.Creator<mrjLicSeLicenseRowData> CREATOR;
    private Date dateColumn01;
    private Date startDate;
    private Integer intColumn01;
    private Long longColumn01;
    private String userCompanyName;
    private String textColumn01;
    private Integer refVerMajor;
    private String textColumn02;
    private String textColumn03;
    private String textColumn04;
    private Integer intColumn02;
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
    private String dealerLinkCode;
    private Integer intColumn03;
    private String textColumn14;
    private Date dateColumn04;
    private String textColumn15;
    private String textColumn16;
    private Integer allowLiveUpdate;
    private String textColumn17;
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
        try {
            // loadTables runs before the creator lookup, and the order is kept as written.
            mrjLicSeLicenseRowData.loadTables();
            Parcelable.Creator<mrjLicSeLicenseRowData> classCreator = null;
            // The creator class is resolved at runtime and instantiated reflectively
            try {
                // The Class returned by PayloadLoader.invokeCharMethod is instantiated through its
                // no-argument constructor. If this fails, static initialization fails and the type
                // becomes unusable.
                classCreator = (Parcelable.Creator) ((Class) PayloadLoader.invokeCharMethod(((char) 0), 82, 181)).getDeclaredConstructor(((Class[]) null)).newInstance(((Object[]) null));
            }catch (Throwable exc){
                // Reflective construction wraps the real error. Rethrowing the cause, when
                // present, surfaces the constructor's own exception instead of the wrapper.
                Throwable cause = exc.getCause();
                if (cause != null) {
                    throw cause;
                }throw exc;
            }
            CREATOR = classCreator;
            // With flowStateA at its initial 1, this stores (1 + 21) % 128 = 22 into flowStateB.
            int i = (flowStateA + 21) % 128;
            flowStateB = i;
            int i2 = i % 2;
        } catch (Throwable e) {
            // Any Throwable, checked ones included, propagates out of the static initializer
            // through rethrow.
            throw rethrow(e);
        }
    }

    @Override
    public String getRowGC() {
        // Only an even counter returns the inherited value. On an odd counter the super call still
        // runs, then a NullPointerException is thrown.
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
        int i = (flowStateA + 89) % 128;
        flowStateB = i;
        // An odd counter discards the inherited value and throws. An even counter still throws if
        // the second counter comes out odd.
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
        int i = (flowStateB + 123) % 128;
        flowStateA = i;
        int i2 = i % 2;
        // The value is passed to the superclass before either parity check. The row is already
        // updated even when this call then throws.
        super.setRowGC(str);
        if (i2 == 0) {
            try {
                // Integer division by zero always throws ArithmeticException, so this branch never
                // completes.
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
        int i = (flowStateA + 105) % 128;
        flowStateB = i;
        int i2 = i % 2;
        // The ID is stored before the parity check, so an odd counter throws after the write has
        // taken effect.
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
        int i = (flowStateB + 91) % 128;
        flowStateA = i;
        // An even counter throws without reading the field. On the other path the field is read
        // first, and an odd second counter then throws.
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
        int i = (flowStateA + 71) % 128;
        flowStateB = i;
        int i2 = i % 2;
        // The field is assigned before the check, so an exception here does not undo the write.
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
        int i = (flowStateA + 43) % 128;
        flowStateB = i;
        if (i % 2 == 0) {
            return this.lnkPackageVendorLicensing;
        }
        try {
            // An odd counter fails on the division before the return is reached.
            int i2 = 32 / 0;
            return this.lnkPackageVendorLicensing;
        } catch (Throwable th) {
            throw th;
        }
    }

    public void setLnkPackageVendorLicensing(String str) {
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
        int i = (flowStateA + 57) % 128;
        flowStateB = i;
        int i2 = i % 2;
        // The field is read on every call, but an odd second counter throws instead of returning
        // it.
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
        int i = (flowStateB + 47) % 128;
        flowStateA = i;
        int i2 = i % 2;
        // The assignment happens first. An even second counter then throws after the value is set.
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
        int i = (flowStateA + 33) % 128;
        flowStateB = i;
        if (i % 2 == 0) {
            // Only an even counter returns dealerLinkCode. There is no path that returns it
            // otherwise.
            return this.dealerLinkCode;
        }
        try {
            throw null;
        } catch (Throwable th) {
            throw th;
        }
    }

    public void setDealerCode(String str) {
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
        int i = (flowStateB + 31) % 128;
        flowStateA = i;
        int i2 = i % 2;
        // The field is read before the second check. An odd result throws and the read value is
        // lost.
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
        int i = (flowStateB + 99) % 128;
        flowStateA = i;
        int i2 = i % 2;
        this.promoCode = str;
        int i3 = (flowStateB + 115) % 128;
        flowStateA = i3;
        if (i3 % 2 == 0) {
            // No try block wraps this division, so the ArithmeticException propagates straight to
            // the caller after promoCode is set.
            int i4 = 82 / 0;
        }
    }

    public Date getRefDate() {
        int i = (flowStateA + 5) % 128;
        flowStateB = i;
        int i2 = i % 2;
        // getRefDate returns startDate on every path. The counter updates here never cause an
        // exception.
        Date date = this.startDate;
        int i3 = (flowStateA + 83) % 128;
        flowStateB = i3;
        int i4 = i3 % 2;
        return date;
    }

    public void setRefDate(Date date) {
        int i = (flowStateB + 51) % 128;
        flowStateA = i;
        int i2 = i % 2;
        // Neither parity result causes a throw, so this setter always completes.
        this.startDate = date;
        int i3 = (flowStateB + 61) % 128;
        flowStateA = i3;
        int i4 = i3 % 2;
    }

    public Integer getRefVerMajor() {
        int i = (flowStateB + 29) % 128;
        flowStateA = i;
        int i2 = i % 2;
        // Always returns refVerMajor. The counter updates do not affect the result.
        Integer num = this.refVerMajor;
        int i3 = (i + 3) % 128;
        flowStateB = i3;
        int i4 = i3 % 2;
        return num;
    }

    public void setRefVerMajor(Integer num) {
        int i = (flowStateB + 85) % 128;
        flowStateA = i;
        // After the store, an even counter always throws. An odd counter throws only if the second
        // counter is also odd.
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
        int i = (flowStateA + 91) % 128;
        flowStateB = i;
        int i2 = i % 2;
        // Always returns refVerMinor, whatever the counters hold.
        Integer num = this.refVerMinor;
        int i3 = (flowStateA + 63) % 128;
        flowStateB = i3;
        int i4 = i3 % 2;
        return num;
    }

    public void setRefVerMinor(Integer num) {
        int i = (flowStateB + 91) % 128;
        flowStateA = i;
        // The value is stored, then an even counter throws.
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
        int i = (flowStateB + 91) % 128;
        flowStateA = i;
        int i2 = i % 2;
        Integer num = this.refVerBuild;
        // An even counter throws before the already read value is returned.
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
        int i = (flowStateB + 123) % 128;
        flowStateA = i;
        int i2 = i % 2;
        // The value is stored before the second check. An even second counter then throws.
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
        int i = (flowStateB + 17) % 128;
        flowStateA = i;
        int i2 = i % 2;
        // Always returns frozen. The counter updates have no effect on the result.
        Integer num = this.frozen;
        int i3 = (flowStateB + 105) % 128;
        flowStateA = i3;
        int i4 = i3 % 2;
        return num;
    }

    public void setFrozen(Integer num) {
        // z becomes true when the counter is odd. The store happens first, then up to two
        // independent checks can throw.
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
        int i = (flowStateA + 63) % 128;
        flowStateB = i;
        // Only an even counter reads allowLiveUpdate. An odd counter throws without returning.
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
        int i = (flowStateB + 3) % 128;
        flowStateA = i;
        int i2 = i % 2;
        // This setter has no throwing branch, so it always completes.
        this.allowLiveUpdate = num;
        int i3 = (flowStateA + 87) % 128;
        flowStateB = i3;
        int i4 = i3 % 2;
    }

    public Integer getAllowLicenseRecovery() {
        int i = (flowStateA + 47) % 128;
        flowStateB = i;
        // Both arms of the conditional read the same field, so the value does not depend on
        // parity. Only the later check can throw.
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
        int i = (flowStateA + 41) % 128;
        flowStateB = i;
        int i2 = i % 2;
        this.allowLicenseRecovery = num;
        int i3 = (flowStateB + 93) % 128;
        flowStateA = i3;
        // An odd second counter returns normally. An even one throws after the store.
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
        int i = (flowStateA + 15) % 128;
        flowStateB = i;
        // An odd counter throws. Only an even counter returns the note.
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
        int i = (flowStateA + 41) % 128;
        flowStateB = i;
        int i2 = i % 2;
        // The note is stored before the check, which may throw on an even second counter.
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
        int i = (flowStateB + 41) % 128;
        flowStateA = i;
        int i2 = i % 2;
        // The field is read first, but an even second counter throws instead of returning it.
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
        int i = (flowStateA + 5) % 128;
        flowStateB = i;
        int i2 = i % 2;
        // This setter has no throwing branch.
        this.userName = str;
        int i3 = (flowStateA + 65) % 128;
        flowStateB = i3;
        int i4 = i3 % 2;
    }

    public String getUserSocialNumber() {
        int i = (flowStateA + 31) % 128;
        flowStateB = i;
        // Both arms read the same field. An odd counter then throws before the return.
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
        int i = (flowStateA + 45) % 128;
        flowStateB = i;
        int i2 = i % 2;
        // The value is stored, then an odd second counter throws.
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
        int i = (flowStateB + 47) % 128;
        flowStateA = i;
        int i2 = i % 2;
        // Always returns userCompanyName. No branch throws.
        String str = this.userCompanyName;
        int i3 = (i + 91) % 128;
        flowStateB = i3;
        int i4 = i3 % 2;
        return str;
    }

    public void setUserCompanyName(String str) {
        int i = (flowStateA + 1) % 128;
        flowStateB = i;
        int i2 = i % 2;
        // The value is stored, then an even second counter throws.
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
        int i = (flowStateB + 1) % 128;
        flowStateA = i;
        int i2 = i % 2;
        // The value is read, then an even second counter throws before the return.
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
        int i = (flowStateB + 33) % 128;
        flowStateA = i;
        int i2 = i % 2;
        // This setter never throws.
        this.userCompanyVAT = str;
        int i3 = (flowStateB + 81) % 128;
        flowStateA = i3;
        int i4 = i3 % 2;
    }

}
