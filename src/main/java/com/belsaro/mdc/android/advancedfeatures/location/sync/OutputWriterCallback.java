/*
 * OutputWriter reports a running record count through onProcess, then passes the finished text
 * through onFinish.
 */
package com.belsaro.mdc.android.advancedfeatures.location.sync;

interface OutputWriterCallback {
    public void onFinish(String output);
    public void onProcess(int outRecordIndex);
}
