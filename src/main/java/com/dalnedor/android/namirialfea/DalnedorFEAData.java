/*
 * Holds the data types the signature code passes around: raw pen samples, a captured signature
 * with its ink and text settings, and two descriptions of signature fields that convert to and
 * from JSON text through JsonSerializable. The field types build an org.json JSONObject in
 * serialize and read it back with opt getters in deserialize, so keys missing from the input get
 * default values instead of failing. Any JSONException is printed and turned into a null result,
 * so callers must check for null.
 */
package com.dalnedor.android.namirialfea;

import com.dalnedor.android.utils.JsonSerializable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DalnedorFEAData {

	static final class SignaturePoint {
		/**
		 * Arguments come as x, y, time, pressure, which differs from the order the fields are
		 * declared in.
		 */
		public SignaturePoint(float posX, float posY, long time, float pressure) {
			this.posX = posX;
			this.posY = posY;
			this.timestamp = time;
			this.pressure = pressure;
		}

		public float posX, posY, pressure;
		public long timestamp;
	}

	public static class SignatureData {

		/**
		 * A null reason is ignored, so the field keeps its current value, which starts as
		 * DEFAULT_REASON; an empty string is stored as given.
		 */
		public void setReason(String reason) {
			if (reason != null) {
				this.reason = reason;
			}
		}

		/**
		 * Same null rule as setReason: null keeps the current contact info, starting from
		 * DEFAULT_CONTACT_INFO.
		 */
		public void setContactInfo(String info) {
			if (info != null) {
				contactInfo = info;
			}
		}
		

		/**
		 * Unlike the string setters, any int is stored unchecked, replacing the 0xFF000000
		 * default.
		 */
		public void setInkColor(int color) {
			inkColor = color;
		}

		FCUtils.Device device;
		ArrayList<SignaturePoint> points;
		int penWidth, inkColor = 0xFF000000, pointCount;
		String reason = DEFAULT_REASON,
				contactInfo = DEFAULT_CONTACT_INFO,
				name = "";

		public static final String DEFAULT_REASON = "DalnedorFEA SDK Android",
				DEFAULT_CONTACT_INFO = "Firma Grafometrica";

	}

	public static class SignatureFieldEmpty implements JsonSerializable<SignatureFieldEmpty>, Comparable<SignatureFieldEmpty> {
		public String name;
		public String description;
		public boolean required;
		public float x, y, width, height;
		public int page;
		
		/**
		 * org.json rejects NaN or infinite numbers with JSONException, so a non-finite x, y, width
		 * or height makes this return null. A null name or description is left out, since putting
		 * null removes the key.
		 */
		@Override
		public String serialize() {

			JSONObject json = new JSONObject();

			try {
				json.put("name", name);
				json.put("description", description);
				json.put("required", required);
				json.put("x", x);
				json.put("y", y);
				json.put("width", width);
				json.put("height", height);
				json.put("page", page);
				
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return json.toString();
		}
		
		/**
		 * Ignores this object and returns a new one, or null if the text is not a JSON object.
		 * Absent keys give "" for strings, false for required, 0 for page and NaN for the
		 * coordinates, so a name dropped by serialize comes back as "", not null.
		 */
		@Override
		public SignatureFieldEmpty deserialize(String serialized) {

			JSONObject json;
			SignatureFieldEmpty field;
			try {
				json = new JSONObject(serialized);
				field = new SignatureFieldEmpty();

				field.name = json.optString("name");
				field.description = json.optString("description");
				field.required = json.optBoolean("required", false);
				field.x = (float)json.optDouble("x");
				field.y = (float)json.optDouble("y");
				field.width = (float)json.optDouble("width");
				field.height = (float)json.optDouble("height");
				field.page = json.optInt("page");
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

			return field;
		}

		/**
		 * Orders by page ascending, then y descending, then x ascending: on page 2, a field at y
		 * 700 sorts before one at y 100, and at equal y, x 50 precedes x 300. Name and size are
		 * not compared, so fields at the same page and point compare as 0.
		 */
		@Override
		public int compareTo(SignatureFieldEmpty signatureFieldEmpty) {
			
			if (this.page < signatureFieldEmpty.page) {
				return -1;
			}
			if (this.page > signatureFieldEmpty.page) {
				return 1;
			}
			
			if (this.y > signatureFieldEmpty.y) {
				return -1;
			}
			if (this.y < signatureFieldEmpty.y) {
				return 1;
			}
			
			if (this.x < signatureFieldEmpty.x) {
				return -1;
			}
			if (this.x > signatureFieldEmpty.x) {
				return 1;
			}
			
			return 0;
		}
	}

	public static class SignatureFieldSigned implements JsonSerializable<SignatureFieldSigned> {

		public String name;
		public boolean valid;
		public String hashAlgorithm;
		public boolean coverWholeDocument;
		public Calendar date;
		public Date certNotBefore;
		public Date certNotAfter;
		public String certAlgorithm;
		public String certRootState;
		public String certRootOrganization;
		public String certRootOrganizationUnity;
		public String certRootAuthority;
		public String certUserState;
		public String certUserOrganization;
		public String certUserName;
		public String certUserSerialNumber;
		public String location;
		public String reason;
		public String contactInfo;
		public int page;

		/**
		 * Three keys differ from the field names and must match deserialize: "validity",
		 * "hashHalgorithm" and "certRootOrganizationUnit". Dates become millisecond numbers; a
		 * null date puts null, which drops the key. Any JSONException gives null.
		 */
		@Override
		public String serialize() {

			JSONObject json = new JSONObject();

			try {
				json.put("validity", valid);
				json.put("name", name);
				json.put("hashHalgorithm", hashAlgorithm);
				json.put("coverWholeDocument", coverWholeDocument);
				json.put("date", date != null ? date.getTime().getTime() : null);
				json.put("timezone", date != null ? date.getTimeZone().getDisplayName() : null);
				json.put("certNotBefore", certNotBefore != null ? certNotBefore.getTime() : null);
				json.put("certNotAfter", certNotAfter != null ? certNotAfter.getTime() : null);
				json.put("certAlgorithm", certAlgorithm);
				json.put("certRootState", certRootState);
				json.put("certRootOrganization", certRootOrganization);
				json.put("certRootOrganizationUnit", certRootOrganizationUnity);
				json.put("certRootAuthority", certRootAuthority);
				json.put("certUserState", certUserState);
				json.put("certUserOrganization", certUserOrganization);
				json.put("certUserName", certUserName);
				json.put("certUserSerialNumber", certUserSerialNumber);
				json.put("location", location);
				json.put("reason", reason);
				json.put("contactInfo", contactInfo);
				json.put("page", page);
				
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return json.toString();
		}
		
		/**
		 * Reads back the keys serialize writes. Missing keys give "" for strings, false for flags
		 * and 0 for page, and missing dates become new Date(0) rather than null, so a null date
		 * comes back at the epoch.
		 */
		@Override
		public SignatureFieldSigned deserialize(String serialized) {

			JSONObject json;
			SignatureFieldSigned field;
			try {
				json = new JSONObject(serialized);
				field = new SignatureFieldSigned();

				field.valid = json.optBoolean("validity");
				field.name = json.optString("name");
				field.hashAlgorithm = json.optString("hashHalgorithm");
				field.coverWholeDocument = json.optBoolean("coverWholeDocument");
				Date date = new Date(json.optLong("date"));
				field.date = Calendar.getInstance(TimeZone.getTimeZone(json.optString("timezone")));
				field.date.setTime(date);
				field.certNotBefore = new Date(json.optLong("certNotBefore"));
				field.certNotAfter = new Date(json.optLong("certNotAfter"));
				field.certAlgorithm = json.optString("certAlgorithm");
				field.certRootState = json.optString("certRootState");
				field.certRootOrganization = json.optString("certRootOrganization");
				field.certRootOrganizationUnity = json.optString("certRootOrganizationUnit");
				field.certRootAuthority = json.optString("certRootAuthority");
				field.certUserState = json.optString("certUserState");
				field.certUserOrganization = json.optString("certUserOrganization");
				field.certUserName = json.optString("certUserName");
				field.certUserSerialNumber = json.optString("certUserSerialNumber");
				field.location = json.optString("location");
				field.reason = json.optString("reason");
				field.contactInfo = json.optString("contactInfo");
				field.page = json.optInt("page");
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

			return field;
		}

	}
}
