/*
 * Fetches the public IP information document on a new background thread, and refresh itself
 * returns at once. The whole response body is decoded as UTF-8 and handed to the callback on that
 * worker thread. The callback is called only when the service answers 200 and the body is read
 * without error. Any other status, or any exception, ends the thread without calling the callback,
 * and an exception is only logged.
 */
package com.belsaro.mdc.android.advancedfeatures.ipinfo;

import com.belsaro.mdc.android.advancedfeatures.ipinfo.callback.IpInfoCallback;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the device's public IP information (a JSON document) from the IP-info service whose address is the
 * config value "ipinfourl"; nothing is asked while that value is empty.
 */
public class IpInfo {

    private static final String TAG = "IP_INFO";

    public void refresh(IpInfoCallback callback) {
        String url = AppConfig.getInstance().getStringValue("ipinfourl");
        if (url.isEmpty()) return;
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Connecting and reading each give up after 10 s instead of blocking the worker
                // thread.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != 200) return;
                try (InputStream in = connection.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                    callback.onIpInfo(new String(out.toByteArray(), StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                Logger.e(TAG, "refresh", e);
            } finally {
                // Runs on every path, including the early return on a non-200 status.
                if (connection != null) connection.disconnect();
            }
        }).start();
    }
}
