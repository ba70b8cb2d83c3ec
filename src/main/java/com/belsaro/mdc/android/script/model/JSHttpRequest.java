/*
 * Plain serializable description of an HTTP request: every field is public and starts null or 0,
 * with no checks or defaults.
 */
package com.belsaro.mdc.android.script.model;

import java.io.Serializable;
import java.util.HashMap;

public class JSHttpRequest implements Serializable {
    public String url;
    public String method;
    public int timeout;
    public HashMap<String, String> headers;
    public String body;
    public String b64Body;
    public String contentType;
    public String user;
    public String password;
    public int tokenType;
}
