/*
 * Pairs an HTTP status code with the response body as text; getScript returns an empty string, so
 * it contributes no JavaScript source.
 */
package com.belsaro.mdc.android.script.model;

public class JSHttpRequestResponse extends AJSModel {

    public int httpResponseCode;
    public String responseData;

    public JSHttpRequestResponse() {
    }

    public JSHttpRequestResponse(int httpResponseCode, String responseData) {
        this.httpResponseCode = httpResponseCode;
        this.responseData = responseData;
    }

    @Override
    public String getScript() {
        return "";
    }

}
