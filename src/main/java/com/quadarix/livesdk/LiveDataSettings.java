package com.quadarix.livesdk;

/**
 * Where the live data services are: the REST API (states, active live data) and the MQTT broker.
 * The defaults are the SDK's own addresses; the system properties
 * {@code quadarix.liveRestUrl} / {@code quadarix.liveBrokerUrl} point them elsewhere (e.g. a local
 * server). The REST setting replaces the scheme and host of the SDK's URLs, keeping their paths.
 */
public final class LiveDataSettings {

    public static final String REST_URL_PROPERTY = "quadarix.liveRestUrl";
    public static final String BROKER_URL_PROPERTY = "quadarix.liveBrokerUrl";
    static final String DEFAULT_BROKER_URL = "ssl://livedata-mq.example:8883";

    private LiveDataSettings() {
    }

    /** The given SDK URL, on the configured REST host if one is set. */
    static String rest(String sdkUrl) {
        String base = System.getProperty(REST_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            return sdkUrl;
        }
        int path = sdkUrl.indexOf('/', sdkUrl.indexOf("://") + 3);
        String tail = path < 0 ? "" : sdkUrl.substring(path);
        // The trailing slash is dropped so that the path's leading slash is not doubled.
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + tail;
    }

    static String broker() {
        String url = System.getProperty(BROKER_URL_PROPERTY);
        // An empty property counts as unset.
        return url == null || url.isEmpty() ? DEFAULT_BROKER_URL : url;
    }
}
