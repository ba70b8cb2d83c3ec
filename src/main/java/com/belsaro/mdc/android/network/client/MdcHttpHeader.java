/*
 * Builds an identification header value for a sync command, carrying command, app version with OS
 * and device model, protocol version, area, debug flag, device id and language. Every value is
 * captured in the constructor from Build, App and AppLang, so later changes to language or device
 * id are not reflected. getFormattedHeader renders it either as dash-joined text or as JSON
 * through Gson.
 */
package com.belsaro.mdc.android.network.client;

import android.os.Build;

import com.google.gson.Gson;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppLang;
import com.belsaro.mdc.android.log.Logger;

import java.io.Serializable;

public class MdcHttpHeader implements Serializable {

    private static final String TAG = "SYNC_HEADER";
    /**
     * This is an instance field, not a static one, so Gson includes it in toJson output, as it
     * does mHeaderFormat.
     */
    private final boolean DEBUG_SYNC = false;

    public enum HeaderFormat {NORMAL, JSON}

    private String
        command,
        appversion,
        area,
        deviceId,
        lang;

    private int protocolversion;
    private boolean debugsync;

    private MdcHttpHeader.HeaderFormat mHeaderFormat;

    @SuppressWarnings("WeakerAccess")
    public MdcHttpHeader(String command, String area, MdcHttpHeader.HeaderFormat headFrmt) {
        this.command = command;
        this.mHeaderFormat = headFrmt;

        this.appversion = getAppVersion();
        this.protocolversion = 6;
        this.area = area;
        this.debugsync = DEBUG_SYNC;
        this.deviceId = App.getInstance().getDeviceIdAsString();
        this.lang = AppLang.getInstance().getLang();
    }

    /**
     * Dashes are replaced because dashes separate fields in the NORMAL format; only the app
     * version goes through this.
     */
    private String normalizeValue(String str){
        return StringUtils.replace(str, "-", "_");
    }

    private String getAppVersion(){
        // device model is truncated to 30 characters
        String deviceModel = StringUtils.trim(Build.MODEL);
        if(deviceModel.length() > 30)
            deviceModel = deviceModel.substring(0, 30);

        return "6.1.1.22954 [Android '"+Build.VERSION.RELEASE+"',Device '"+ deviceModel +"']";
    }

    public String getCommand() {
        return command;
    }

    public String getAppversion() {
        return appversion;
    }

    public int getProtocolversion() {
        return protocolversion;
    }

    public String getArea() {
        return area;
    }

    public boolean isDebugsync() {
        return debugsync;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLang() {
        return lang;
    }

    /**
     * Gson writes every non-static, non-transient field, so the format setting appears in the JSON
     * as well.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @SuppressWarnings("WeakerAccess")
    public String getFormattedHeader(){
        // Stays empty when mHeaderFormat is null.
        String headStr = "";

        if (mHeaderFormat ==  HeaderFormat.NORMAL){
            // Example: command "SYNC", area "A1", device "d1", lang "en" gives
            // "SYNC-<version>-SYV:6-A1-false-d1-en", with any dashes in the version turned into
            // underscores. The device id and the other fields are not normalized.
            headStr = command + "-" + normalizeValue(appversion) + "-SYV:"+ protocolversion +"-" + area + "-" + debugsync + "-" + deviceId + "-" + lang;
        }else if (mHeaderFormat ==  HeaderFormat.JSON)
            headStr = toJson();

        Logger.d(TAG, headStr);
        return headStr;
    }


}
