/*
 * Event built from an incoming Uri, copying its full text, scheme, authority (exposed as path) and
 * query parameters. Each query name maps to getQueryParameter's result, which is the first value
 * when a name repeats, e.g. "?a=1&a=2" stores a="1".
 */
package com.belsaro.mdc.android.model.eventbus;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class OpenSchemeEvent {
    private String uri;
    private String scheme;
    private String path;
    private Map<String,Object> params;

    public OpenSchemeEvent(Uri intentData){
        uri = intentData.toString();
        scheme = intentData.getScheme();
        path = intentData.getAuthority();
        params = new HashMap<>();
        for (String key: intentData.getQueryParameterNames()){
            params.put(key, intentData.getQueryParameter(key));
        }
    }
    public String getUri() {
        return uri;
    }

    public String getScheme() {
        return scheme;
    }

    public String getPath() {
        return path;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
