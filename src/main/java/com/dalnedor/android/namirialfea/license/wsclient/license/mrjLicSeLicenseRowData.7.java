package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;
import java.util.Date;

// Row data of a license. Reads the row fields from a Parcel and decodes strings
// from a static character table.
public class mrjLicSeLicenseRowData extends PackageRow
{
    private static char[] charTable;
    private static long key;
    private static int flowStateA = 1;
    private static int flowStateB = 0;

    private Date issueDate;
    private Date startDate;
    private Integer activationDays;
    private Long orderPurchaseUTCEpoch;
    private String productName;
    private String orderID;
    private Integer refVerMajor;
    private String customerName;
    private String customerCode;
    private String dealerLinkInfo;
    private Integer intB4;
    private Integer frozen;
    private Double amount;
    private String currency;
    private String reseller;
    private String notes;
    private String hostName;
    private String serialNumber;
    private String licenseKey;
    private String serverName;
    private String macAddress;
    private Date activationDate;
    private String invoiceMailPEC;
    private Date customDate02;
    private String codeH;
    private Integer durationDays;
    private String dealerLinkCode;
    private Date customDate03;
    private String invoiceVAT;
    private String address;
    private Integer intN4;
    private String company;
    private String promoCode;
    private String country;
    private String city;
    private String customText01;
    private String state;
    private String fax;
    private String sourceCode;
    private String contactName;
    private String invoiceCountry;
    private String textK2;
    private String iban;
    private String firstName;
    private String invoiceAddress;
    private String invoiceNote;
    private String textM4;
    private String code;
    private String invoiceTels;
    private Date dateN3;
    private Integer levelCount;
    private Integer allowLicenseRecovery;
    private String accessCode;
    private Integer flagCount;
    private String moduleName;
    private Boolean enabled;
    private String channel;
    private String originCode;
    private String deviceType;
    private Integer deviceCount;
    private String deviceLabel;
    private Double rate;
    private String extraInfo;
    private String code2;
    private Integer hours;
    private String port;
    private Integer intT4;
    private String note2;
    private String host;
    private String textT8;
    private String location;
    private Integer intT9;
    private String label;
    private Integer intO2;
    private String textU2;
    private String operatorName;
    private String category;
    private Integer intU5;
    private Date createdDate;
    private String status;
    private Integer intU8;
    private String subject;
    private String body;
    private Integer intU11;
    private Date dateU12;
    private String reason;
    private Long longU14;
    private Long longU15;
    private Integer intU16;

    @Override
    public void readFromParcel(Parcel parcel) {
        // flow state counters, updated but not used for the result
        int i = flowStateB + 103;
        flowStateA = i % 128;
        int i2 = i % 2;
        // The base class fields come first in the parcel, so this call must stay ahead of the
        // field reads below, or every later value would be read from the wrong position.
        super.readFromParcel(parcel);
        // Each field is read in a fixed order and the writer must emit the same order and types.
        // Inserting, removing or swapping a line shifts every later value and usually fails with a
        // ClassCastException on the cast.
        this.code2 = (String) parcel.readValue(null);
        this.firstName = (String) parcel.readValue(null);
        this.code = (String) parcel.readValue(null);
        this.codeH = (String) parcel.readValue(null);
        this.promoCode = (String) parcel.readValue(null);
        // A Date arrives as a Serializable value. It is read with the same readValue call as the
        // other fields.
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
        // longU15 is read before longU14, the reverse of their declaration order. The parcel order
        // is what counts here, not the field order.
        this.longU15 = (Long) parcel.readValue(null);
        this.longU14 = (Long) parcel.readValue(null);
        this.orderID = (String) parcel.readValue(null);
        // This is a Long epoch value, not a Date, so it must be written as a Long for the cast to
        // hold.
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
        // enabled is a boxed Boolean, so it can be null as well as true or false.
        this.enabled = (Boolean) parcel.readValue(null);
        this.textM4 = (String) parcel.readValue(null);
        this.flagCount = (Integer) parcel.readValue(null);
        this.levelCount = (Integer) parcel.readValue(null);
        this.deviceType = (String) parcel.readValue(null);
        this.rate = (Double) parcel.readValue(null);
        this.deviceLabel = (String) parcel.readValue(null);
        this.extraInfo = (String) parcel.readValue(null);
        // This updates the flow state counters again. The fields already read do not depend on
        // them.
        int i3 = flowStateB + 57;
        flowStateA = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Builds a string of length i from charTable, starting at offset i2, using c and the static
     * key. The caller must keep i2 + i within charTable, or the read throws
     * ArrayIndexOutOfBoundsException. A negative i fails on the array allocation.
     */
    private static String decodeString(char c, int i, int i2) {
        char[] cArr = new char[i];
        int i3 = flowStateB + 35;
        flowStateA = i3 % 128;
        int i4 = i3 % 2;
        int i5 = 0;
        // The loop runs while i5 < i. When i is 0, the body never runs and the result is an empty
        // string.
        while ((i5 < i ? 19 : '#') != '#') {
            int i6 = flowStateB + 109;
            flowStateA = i6 % 128;
            // The branch taken depends on the parity of flowStateB + 109. With flowStateB at its
            // initial 0, the sum is 109, which is odd, so the first branch runs.
            if ((i6 % 2 == 0 ? '\t' : 'Q') == 'Q') {
                // Each output char is the table char XORed with c and with key * i5, then narrowed
                // to 16 bits. For example, at i5 = 0 the key term is 0, so the result is c ^
                // charTable[i2].
                cArr[i5] = (char) ((c ^ charTable[i2 + i5]) ^ (key * i5));
                i5++;
            } else {
                cArr[i5] = (char) ((charTable[i2 >>> i5] + (i5 % key)) - c);
                i5 += 42;
            }
        }
        return new String(cArr);
    }

}
