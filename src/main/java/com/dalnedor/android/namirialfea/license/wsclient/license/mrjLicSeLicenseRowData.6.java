package com.dalnedor.android.namirialfea.license.wsclient.license;

import android.os.Parcel;

import com.dalnedor.android.connection.WSHelper;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * Row of license data that is written both as an XML element for the web service and into an
 * Android Parcel. The XML order in fillXML and the Parcel order in writeToParcel list the fields
 * in the same sequence after the superclass part.
 */
public class mrjLicSeLicenseRowData extends PackageRow {

	// Rolling counters, advanced on every call of the methods below
	private static int mixState = 1;
	private static int mixCounter;

	private String code;
	private String firstName;
	private String company;
	private String category;
	private String note;
	private String host;
	private String port;
	private String label;
	private String productName;
	private Date startDate;
	private Integer refVerMajor;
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
	private Date customDate03;
	private String note2;
	private Integer intT9;
	private String textT8;
	private Integer durationDays;
	private Integer hours;
	private String location;
	private Integer intT4;
	private Integer frozen;
	private Integer allowLiveUpdate;
	private Integer allowLicenseRecovery;
	private Boolean enabled;
	private String moduleName;
	private String contactName;
	private String fax;
	private String invoiceVAT;
	private String invoiceCountry;
	private String invoiceTels;
	private String invoiceAddress;
	private String invoiceNote;
	private String invoiceMailPEC;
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
	private String promoCode;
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
	private Long orderPurchaseUTCEpoch;

	private String orderID;
	private String reseller;
	private Long longU15;
	private Long longU14;
	private Integer intU16;
	private Double amount;
	private String currency;
	private String dealerLinkCode;
	private String dealerLinkInfo;
	private Integer activationDays;
	private Date customDate02;
	private String customText01;
	private Integer intB4;
	private String deviceType;
	private Integer intO2;
	private Integer intN4;
	private Date dateN3;
	private String deviceLabel;
	private Double rate;
	private String extraInfo;

	@Override
	public Element toXMLElement(WSHelper ws, Element parentElement)
	{
		// The counter updates at the start and end of each method only change mixState and
		// mixCounter. They never affect the element that is built or the value that is returned.
		int step = mixCounter + 95;
		mixState = step % 128;
		int parity = step % 2;
		// The tag name comes from decodeString and is interned. The row element is created before
		// fillXML so the superclass and field children land inside it.
		Element rowElement = ws.createElement(/*NON NLS*/decodeString('\0', 26, 1441).intern());
		
		// All child content, including the superclass part, is added by fillXML. Subclasses that
		// override fillXML change what this method emits.
		fillXML(ws, rowElement);
		
		int nextStep = mixState + 99;
		mixCounter = nextStep % 128;
		int nextParity = nextStep % 2;
		return rowElement;
	}
	
	@Override
	public void fillXML(WSHelper ws, Element rowElement)
	{
		int step = mixState + 125;
		mixCounter = step % 128;
		int parity = step % 2;
		// Superclass children are appended first, so they always precede this class's fields
		// inside the row element.
		super.fillXML(ws, rowElement);

		// String.valueOf on a null field yields the text "null", so unset fields are still emitted
		// as a child rather than skipped. Each call passes false as the last argument to addChild
		// throughout this method.
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 15, 1467).intern(), String.valueOf(code2), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u8df8', 29, 1482).intern(), String.valueOf(firstName), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 8, 1511).intern(), String.valueOf(code), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 14, 1519).intern(), String.valueOf(codeH), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u6004', 13, 1533).intern(), String.valueOf(promoCode), false);
		// Dates go through ws.stringValueOf rather than String.valueOf, so their text format is
		// whatever WSHelper produces. The same applies to every Date field below.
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
		// amount and rate are Doubles rendered with String.valueOf. For example, 12.5 becomes
		// "12.5" and 1.0E7 becomes "1.0E7", with no currency or locale formatting.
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
		// enabled is the only field written through a branch. It is unboxed with booleanValue, so
		// a null enabled throws NullPointerException here, after every earlier child has already
		// been appended.
		String enabledTag = /*NON NLS*/decodeString('\0', 31, 3019).intern();
		String enabledValue;
		if (enabled.booleanValue()) {
			// The true and false cases each pick a separately decoded constant of lengths 4 and 5.
			// The element value is never produced by String.valueOf(enabled).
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
		// The tag is decoded before the branch and shared by both cases, so exactly one enabled
		// child is added.
		ws.addChild(rowElement, enabledTag, enabledValue, false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u2462', 33, 3059).intern(), String.valueOf(textM4), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u6a07', 30, 3092).intern(), String.valueOf(intO2), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\uc773', 33, 3122).intern(), String.valueOf(intN4), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\0', 31, 3155).intern(), String.valueOf(deviceType), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u8095', 32, 3186).intern(), String.valueOf(rate), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\ufb62', 34, 3218).intern(), String.valueOf(deviceLabel), false);
		ws.addChild(rowElement, /*NON NLS*/decodeString('\u7546', 21, 3252).intern(), String.valueOf(extraInfo), false);

		int nextStep = mixState + 39;
		mixCounter = nextStep % 128;
		int nextParity = nextStep % 2;
	}
	
	@Override
	public int describeContents() {
		// Always returns 0, meaning no special objects such as file descriptors are reported in
		// the parcelled contents.
		int step = mixCounter + 59;
		int state = mixState = step % 128;
		int parity = step % 2;
		int nextStep = state + 119;
		mixCounter = nextStep % 128;
		int nextParity = nextStep % 2;
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The counter step here runs before any parcel data is written.
		int step = mixCounter + 117;
		mixState = step % 128;
		int parity = step % 2;
		
		// The superclass writes its part first. Whatever reads this Parcel back must consume the
		// superclass part before these fields.
		super.writeToParcel(parcel, flags);
		
		// writeValue tags each value with its type and accepts null. A reader must call readValue
		// in exactly this order, because inserting, removing or reordering a line shifts every
		// later field. The sequence mirrors the addChild order in fillXML.
		parcel.writeValue(code2);
		parcel.writeValue(firstName);
		parcel.writeValue(code);
		parcel.writeValue(codeH);
		parcel.writeValue(promoCode);
		// Date values go through writeValue's Serializable path, unlike the fixed string form used
		// in the XML.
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
		// enabled is written with writeValue here, so a null enabled is stored as null. This
		// differs from fillXML, which throws on a null enabled.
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
		if (nextStep % 2 != 0) {
			int quotient = 59 / 0;
		}
	}
}
