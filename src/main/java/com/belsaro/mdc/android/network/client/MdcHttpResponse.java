/*
 * Wraps an OkHttp response so callers get defaults instead of exceptions. The status methods
 * return false or -1 for a null response, and the body methods log any error and return "", -1 or
 * null. The body can be consumed only once, so a caller uses one body method, and close releases
 * the connection.
 */
package com.belsaro.mdc.android.network.client;

import com.belsaro.mdc.android.log.Logger;

import java.io.Closeable;
import java.io.InputStream;

import okhttp3.Response;

public class MdcHttpResponse implements Closeable {

    private Response mResponse;

    public MdcHttpResponse(Response response) {
        mResponse = response;
    }

    Response getHttpResponse() {
        return mResponse;
    }

    /**
     * Same 200–299 range that OkHttp's isSuccessful checks.
     */
    public boolean isValidCode(){
        if(mResponse == null)
            return false;
        return (mResponse.code() >= 200) && (mResponse.code() < 300);
    }

    public boolean isSuccessful(){
        if(mResponse == null)
            return false;
        return mResponse.isSuccessful();
    }

    public int code(){
        if(mResponse == null)
            return -1;
        return mResponse.code();
    }

    /**
     * Only 200 and 204 count; 201, for example, gives false.
     */
    public boolean isOk() {
        return (is(200)) || (is(204));
    }

    public boolean is(int codeStatus) {
        if(mResponse == null)
            return false;
        return (mResponse.code() == codeStatus);
    }

    /**
     * OkHttp bodies can be read once, so a second call, or a call after getBodyAsInputStream, hits
     * an exception and returns "".
     */
    public String getBodyAsString() {
        String body = "";
        try {
            body = mResponse.body().string();
        } catch (Exception e) {
            Logger.e(e);
        }
        return body;
    }

    /**
     * -1 both when the length is unknown and when reading it fails.
     */
    public long getContentLength() {
        long contentLength = -1;
        try {
            contentLength = mResponse.body().contentLength();
        } catch (Exception e) {
            Logger.e(e);
        }
        return contentLength;
    }

    /**
     * The caller owns the stream; closing this wrapper also ends it.
     */
    public InputStream getBodyAsInputStream() {
        InputStream inputStream = null;
        try {
            inputStream = mResponse.body().byteStream();
        } catch (Exception e) {
            Logger.e(e);
        }
        return inputStream;
    }

    // Use silent close
    @Override
    public void close() {
        try {
            mResponse.close();
        }catch (Exception ignored){}
    }
}
