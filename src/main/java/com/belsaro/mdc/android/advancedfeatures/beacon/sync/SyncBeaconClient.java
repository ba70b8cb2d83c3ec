/*
 * Pushes beacon data from the device to the sync server over two separate requests that share the
 * HTTP client and the bearer-plus-MDC headers. The readings path snapshots the shared store, wraps
 * the readings in one JSON document with user, area and device id, posts it, and only after a
 * successful answer removes exactly the snapshot's objects from the store. The alarm path packs
 * one position into a table text, gzips it inside a binary frame, and judges success by two status
 * integers that the server writes back. Every failure, thrown exceptions included, ends as false.
 */
package com.belsaro.mdc.android.advancedfeatures.beacon.sync;

import android.content.Context;

import com.belsaro.android.lib.util.GZipUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.beacon.model.AlarmBeaconLocationSendData;
import com.belsaro.mdc.android.advancedfeatures.beacon.model.LocationAndDistanceBeaconSendData;
import com.belsaro.mdc.android.advancedfeatures.beacon.store.LocationAndDistanceBeaconStore;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.network.client.MdcHttpClient;
import com.belsaro.mdc.android.network.client.MdcHttpHeader;
import com.belsaro.mdc.android.network.client.MdcHttpRequest;
import com.belsaro.mdc.android.network.client.MdcHttpResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends what the beacon service collected to the sync server. Both calls block (BeaconService calls them
 * from its scheduler and alarm threads) and report whether the server took the data.
 * <ul>
 * <li>{@link #sendBeaconDistanceAndLocationData(String)}: the readings buffered in
 * {@link LocationAndDistanceBeaconStore}, as JSON to {base}/api/beacons; the sent readings leave the store
 * only when the server answered 2xx.</li>
 * <li>{@link #sendLocationData(String, String, String, AlarmBeaconLocationSendData)}: an alarm with the
 * last known position, as one row of the gpstracker table (loctype 40) through the binary
 * CMD_SYNCLOCATIONDATA command, like the location tracker's points.</li>
 * </ul>
 */
public class SyncBeaconClient {

    private static final String TAG = "SYNC_BEACON_CLIENT";

    private static final String API_BEACONS = "/api/beacons";
    private static final String CMD_SYNCLOCATIONDATA = "CMD_SYNCLOCATIONDATA";
    /**
     * The alarm send succeeds only when the first reply integer equals this and the second equals
     * SRV_RET_CODE_LOADDATA_OK.
     */
    private static final int SRV_RET_CODE_LOGIN_OK = 1;
    private static final int SRV_RET_CODE_LOADDATA_OK = 10;
    /**
     * Field separator of the table text; clean reduces it to a single bar inside values, so a
     * value can't split into extra fields.
     */
    private static final String SEP = "|?|";

    private final Context mContext;

    public SyncBeaconClient(Context context) {
        mContext = context;
    }

    /**
     * Sends the stored distance/location readings.
     *
     * @return true when there was nothing to send or the server took them
     */
    public boolean sendBeaconDistanceAndLocationData(String baseUrl) {
        LocationAndDistanceBeaconStore store = LocationAndDistanceBeaconStore.getInstance();
        // get returns a copy, so this is a snapshot: readings added while the request runs are not
        // in it and stay for the next call.
        ArrayList<LocationAndDistanceBeaconSendData> readings = store.get();
        // An empty store counts as success before the URL is checked, so a blank URL is reported
        // only when something is waiting.
        if (readings.isEmpty()) return true;
        // Without a server URL the readings stay in the store.
        if (StringUtils.trim(baseUrl).isEmpty()) {
            Logger.d(TAG, "sendBeaconDistanceAndLocationData: no server url");
            return false;
        }
        JsonObject body = new JsonObject();
        body.addProperty("user", AppLogin.getInstance().getUserParams().getServerUser());
        body.addProperty("area", AppLogin.getInstance().getConnectionParams().getServerArea());
        body.addProperty("deviceId", AppConfig.getInstance().getDeviceId());
        JsonArray beacons = new JsonArray();
        for (LocationAndDistanceBeaconSendData data : readings) {
            JsonObject o = new JsonObject();
            o.addProperty("type", data.getType());
            o.addProperty("uuid", data.getUuid());
            o.addProperty("major", data.getMajor());
            o.addProperty("minor", data.getMinor());
            o.addProperty("rssi", data.getRssi());
            o.addProperty("distance", data.getDistance());
            o.addProperty("ts", data.getTs());
            o.addProperty("extraData", data.getExtraData());
            beacons.add(o);
        }
        body.add("beacons", beacons);
        try {
            Request request = new Request.Builder().url(baseUrl + API_BEACONS)
                    .post(RequestBody.create(body.toString(), MdcHttpClient.MEDIA_TYPE_JSON)).build();
            MdcHttpResponse response = MdcHttpClient.getInstance()
                    .execute(new MdcHttpRequest(baseUrl, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC));
            // The status is taken first, then the response is closed on both the success and the
            // failure path.
            boolean ok = response.isOk();
            response.close();
            if (ok) {
                // Removal compares by identity, so only the snapshot's objects go: with 3 readings
                // sent and 2 added meanwhile, the store keeps the 2, and a sent reading that the
                // cap already dropped is just not found.
                store.remove(readings);
                Logger.d(TAG, "sendBeaconDistanceAndLocationData: sent " + readings.size());
            } else {
                Logger.d(TAG, "sendBeaconDistanceAndLocationData: http " + response.code());
            }
            // After a non-success status the readings remain and are sent again, with any newer
            // ones, on the next call.
            return ok;
        } catch (Exception e) {
            Logger.e(TAG, "sendBeaconDistanceAndLocationData", e);
            return false;
        }
    }

    /**
     * Sends an alarm position.
     *
     * @return true when the server logged the user in and loaded the row
     */
    public boolean sendLocationData(String baseUrl, String area, String user, AlarmBeaconLocationSendData data) {
        // A blank URL or missing data returns false without any request.
        if (StringUtils.trim(baseUrl).isEmpty() || data == null) return false;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The server reads the frame in this order: the formatted command header for the area,
            // the trimmed user, a fixed "-", the gzip length as a 4-byte int, then the gzip bytes;
            // writeUTF prefixes each string with its 2-byte length.
            dos.writeUTF(new MdcHttpHeader(CMD_SYNCLOCATIONDATA, area, MdcHttpHeader.HeaderFormat.NORMAL).getFormattedHeader());
            dos.writeUTF(StringUtils.trim(user));
            dos.writeUTF("-");
            byte[] gzip = GZipUtils.compress(toGpsTrackerText(data));
            dos.writeInt(gzip.length);
            dos.write(gzip);
            dos.flush();
            Request request = new Request.Builder().url(baseUrl + "/syncserver?gpstracker")
                    .post(RequestBody.create(baos.toByteArray())).build();
            MdcHttpResponse response = MdcHttpClient.getInstance()
                    .execute(new MdcHttpRequest(baseUrl, request, MdcHttpRequest.RequestHeader.BEARER_AND_MDC));
            // The finally closes the response on every path, including the early false.
            try {
                if (!response.isOk()) {
                    Logger.d(TAG, "sendLocationData: http " + response.code());
                    return false;
                }
                DataInputStream dis = new DataInputStream(response.getBodyAsInputStream());
                // The reply starts with two big-endian ints, the login result and then the load
                // result; a body shorter than 8 bytes throws and the outer catch turns that into
                // false.
                int loggedIn = dis.readInt();
                int loaded = dis.readInt();
                Logger.d(TAG, "sendLocationData: loggedIn " + loggedIn + ", loaded " + loaded);
                return loggedIn == SRV_RET_CODE_LOGIN_OK && loaded == SRV_RET_CODE_LOADDATA_OK;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, "sendLocationData", e);
            return false;
        }
    }

    /** The gpstracker table with one row; "direction" carries the accuracy, as in the tracker's rows. */
    static String toGpsTrackerText(AlarmBeaconLocationSendData d) {
        // TF names the ten fields, TFT gives one type code per field in the same order, TKF/TKT
        // make millis the key, V holds the row joined by SEP, and VK repeats the key. Altitude and
        // accuracy are cast to int, so 12.9 becomes 12, and distance is always 0.
        return "VERSION=2\n"
                + "TH=gpstracker" + SEP + "1\n"
                + "T=gpstracker\n"
                + "TF=millis|?|timezone|?|latitude|?|longitude|?|altitude|?|speed|?|direction|?|distance|?|loctype|?|extra\n"
                + "TFT=3|?|3|?|2|?|2|?|2|?|2|?|2|?|2|?|1|?|3\n"
                + "TKF=millis\n"
                + "TKT=3\n"
                + "RO=0\n"
                + "V=" + d.getMillis() + SEP + clean(d.getTimeZone()) + SEP + d.getLatitude() + SEP + d.getLongitude()
                + SEP + (int) d.getAltitude() + SEP + d.getSpeed() + SEP + (int) d.getHorizontalAccuracy() + SEP + 0
                + SEP + d.getLocationType() + SEP + clean(d.getExtra()) + "\n"
                + "VK=" + d.getMillis() + "\n";
    }

    /**
     * A newline would end the V row and "|?|" would start a new field, so "a|?|b\nc" becomes "a|b
     * c".
     */
    private static String clean(String value) {
        return StringUtils.trim(value).replace("\n", " ").replace("|?|", "|");
    }
}
