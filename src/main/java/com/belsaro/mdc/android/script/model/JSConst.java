/*
 * Builds one JavaScript text of global constants: lookup separators, sync types, and enumeration
 * objects for video, camera, token, signature, dialog button, fetch result, record type and health
 * device values. Sync type numbers and signature names are read from SyncClient.SyncType and
 * JSMSecurity.SignatureAlgo on each call, so the script follows those Java definitions; every
 * other value is a literal. The text is rebuilt on every getScript call and the class holds no
 * state.
 */
package com.belsaro.mdc.android.script.model;

import com.belsaro.mdc.android.script.js.JSMSecurity;
import com.belsaro.mdc.android.sync.SyncClient;

public class JSConst extends AJSModel {
	
	public String getScript() {
		String result = "";
		// Each separator is a JavaScript string literal in single quotes, so characters such as
		// the slashes and carets in '/^0^/' are plain text, not a regular expression.
		result = result + "const LOOKUP_KEY_FIELD_VALUE_SEPARATOR='||';\n";
		result = result + "const LOOKUP_APP_SEPARATOR='<<>>';\n";
		result = result + "const LOOKUP_RECORD_SEPARATOR='/^0^/';\n";
		result = result + "const LOOKUP_RECORD_KEY_START='/^TGK=';\n";
		result = result + "const LOOKUP_RECORD_KEY_END='TGK^/';\n\n";
		// new_line is reset before each group and collects that group's key and value lines, which
		// are then wrapped in braces as one object literal.
		String new_line = "";
		// SyncType
		result = result + "const SYNC_TYPE_SYNC_DATA="+SyncClient.SyncType.SYNC_DATA.getValue()+";\n";
		result = result + "const SYNC_TYPE_SYNC_ALL_DATA="+SyncClient.SyncType.SYNC_DATA_ALL.getValue()+";\n";
		result = result + "const SYNC_TYPE_SYNC_SEND_DATA_ONLY="+SyncClient.SyncType.SYNC_DATA_SEND_DATA_ONLY.getValue()+";\n";
		result = result + "const SYNC_TYPE_SYNC_DATA_SEND_MEDIA_ONLY="+SyncClient.SyncType.SYNC_DATA_SEND_MEDIA_ONLY.getValue()+";\n";
		result = result + "const SYNC_TYPE_SYNC_DATA_SEND_MEDIA_ONLY_BACKGROUND="+SyncClient.SyncType.SYNC_DATA_SEND_MEDIA_ONLY_BACKGROUND.getValue()+";\n";
		result = result + "const SYNC_TYPE_SYNC_LIVE_DATA="+SyncClient.SyncType.SYNC_DATA_GET_DATA_ONLY.getValue()+";\n";

		// Video orientation
		new_line = "";
		new_line = new_line + "   \"AUTOROTATE\": 0,\n";
		new_line = new_line + "   \"LANDSCAPE\" : 1,\n";
		new_line = new_line + "   \"PORTRAIT\"  : 2,\n";
		new_line = new_line + "   \"CURRENT\"   : 3 \n";
		// Because every declaration uses const, evaluating this script a second time in the same
		// JavaScript global scope raises a redeclaration error.
		result = result + "\nconst VIDEO_ORIENTATION = {\n" + new_line + "};\n\n";

		// Video type
		new_line = "";
		// Video type values are strings, unlike the numeric orientation codes above.
		new_line = new_line + "   \"MP4\"     : \"streaming_video\", \n";
		new_line = new_line + "   \"YOUTUBE\" : \"youtube_video\"\n";
		result = result + "const VIDEO_TYPE = {\n" + new_line + "};\n\n";

		// Capture Camera Picture
		new_line = "";
		new_line = new_line + "   \"BACK_CAMERA\" : 1,\n";
		new_line = new_line + "   \"FRONT_CAMERA\": 2,\n";
		new_line = new_line + "   \"GALLERY\"     : 3 \n";
		result = result + "const CAPTURE_CAMERA_PICTURE = {\n" + new_line + "};\n";
		
		// HttpRequest Token Type
		new_line = "";
		new_line = new_line + "   \"NONE\"         : 0,\n";
		new_line = new_line + "   \"ACCESS_TOKEN\" : 1,\n";
		new_line = new_line + "   \"ID_TOKEN\"     : 2 \n";
		result = result + "const HTTP_REQUEST_TOKEN_TYPE = {\n" + new_line + "};\n\n";

		// OAuth : signature algorithm
		new_line = "";
		// Each entry maps an enum constant name to itself, so HS256 yields "HS256" : "HS256";
		// renaming a SignatureAlgo constant changes both key and value here.
		new_line = new_line + "   \"" + JSMSecurity.SignatureAlgo.HS256.name() + "\" : \"" + JSMSecurity.SignatureAlgo.HS256.name() + "\",\n";
		new_line = new_line + "   \"" + JSMSecurity.SignatureAlgo.HS384.name() + "\" : \"" + JSMSecurity.SignatureAlgo.HS384.name() + "\",\n";
		new_line = new_line + "   \"" + JSMSecurity.SignatureAlgo.HS512.name() + "\" : \"" + JSMSecurity.SignatureAlgo.HS512.name() + "\",\n";
		new_line = new_line + "   \"" + JSMSecurity.SignatureAlgo.RS256.name() + "\" : \"" + JSMSecurity.SignatureAlgo.RS256.name() + "\",\n";
		new_line = new_line + "   \"" + JSMSecurity.SignatureAlgo.RS384.name() + "\" : \"" + JSMSecurity.SignatureAlgo.RS384.name() + "\",\n";
		new_line = new_line + "   \"" + JSMSecurity.SignatureAlgo.RS512.name() + "\" : \"" + JSMSecurity.SignatureAlgo.RS512.name() + "\",\n";
		new_line = new_line + "   \"" + JSMSecurity.SignatureAlgo.ES256.name() + "\" : \"" + JSMSecurity.SignatureAlgo.ES256.name() + "\",\n";
		new_line = new_line + "   \"" + JSMSecurity.SignatureAlgo.ES384.name() + "\" : \"" + JSMSecurity.SignatureAlgo.ES384.name() + "\",\n";
		new_line = new_line + "   \"" + JSMSecurity.SignatureAlgo.ES512.name() + "\" : \"" + JSMSecurity.SignatureAlgo.ES512.name() + "\" \n";
		result = result + "const SIGNATURE_ALGORITHM = {\n" + new_line + "};\n\n";
		
		// CLOSE_FORM_DIALOG_BUTTON_CLICK
		new_line = "";
		new_line = new_line + "   \"NONE\"             : 0,\n";
		new_line = new_line + "   \"POSITIVE_BUTTON\"  : 1,\n";
		new_line = new_line + "   \"NEGATIVE_BUTTON\"  : 2 \n";
		result = result + "const CLOSE_FORM_DIALOG_BUTTON_CLICK = {\n" + new_line + "};\n\n";
		
		// FETCH_AND_STORE_RESULT_CODE
		new_line = "";
		new_line = new_line + "   \"OK\"              : 0,\n";
		new_line = new_line + "   \"ERROR_GENERAL\"   : 1,\n";
		new_line = new_line + "   \"ERROR_NETWORK\"   : 2 \n";
		result = result + "const FETCH_AND_STORE_RESULT_CODE = {\n" + new_line + "};\n\n";
		
		// RECTYPE_INDEX
		new_line = "";
		new_line = new_line + "   \"LIST\"   : 1,\n";
		new_line = new_line + "   \"DETAIL\" : 2 \n";
		result = result + "const RECTYPE_INDEX = {\n" + new_line + "};\n\n";
		
		// HEALTH_DEVICE_MODEL
		new_line = "";
        // Health device model and event type values are strings equal to their own keys.
        new_line = new_line + "   \"OXY_ADF_B06\"   : \"OXY_ADF_B06\" \n";
        result = result + "const HEALTH_DEVICE_MODEL = {\n" + new_line + "};\n\n";

		// HEALTH_DEVICE_EVENT_TYPE
		new_line = "";
		new_line = new_line + "   \"ON_CONNECTED\"     : \"ON_CONNECTED\", \n";
        new_line = new_line + "   \"ON_SCAN_TIMEOUT\"  : \"ON_SCAN_TIMEOUT\", \n";
        new_line = new_line + "   \"ON_DISCONNECTED\"  : \"ON_DISCONNECTED\", \n";
        new_line = new_line + "   \"ON_DATA_CHANGED\"  : \"ON_DATA_CHANGED\", \n";
        new_line = new_line + "   \"ON_ERROR\"         : \"ON_ERROR\"  \n";
		result = result + "const HEALTH_DEVICE_EVENT_TYPE = {\n" + new_line + "};\n\n";
		
		// SYNC_TYPE 
		new_line = "";
		// Keys drop the SYNC_DATA_ prefix: DEFAULT maps to SYNC_DATA and LIVE_DATA to
		// SYNC_DATA_GET_DATA_ONLY.
		new_line = new_line + "   \"DEFAULT\"                     : "+ SyncClient.SyncType.SYNC_DATA.getValue() + ",\n";
		new_line = new_line + "   \"DATA_ALL\"                    : "+ SyncClient.SyncType.SYNC_DATA_ALL.getValue() + ",\n";
		new_line = new_line + "   \"SEND_DATA_ONLY\"              : "+ SyncClient.SyncType.SYNC_DATA_SEND_DATA_ONLY.getValue() + ",\n";
		new_line = new_line + "   \"SEND_MEDIA_ONLY\"             : "+ SyncClient.SyncType.SYNC_DATA_SEND_MEDIA_ONLY.getValue() + ",\n";
		new_line = new_line + "   \"SEND_MEDIA_ONLY_BACKGROUND\"  : "+ SyncClient.SyncType.SYNC_DATA_SEND_MEDIA_ONLY_BACKGROUND.getValue() + ",\n";
		new_line = new_line + "   \"LIVE_DATA\"                   : "+ SyncClient.SyncType.SYNC_DATA_GET_DATA_ONLY.getValue() + " \n";
		result = result + "const SYNC_TYPE = {\n" + new_line + "};\n\n";
		
		return result;
	}

}
