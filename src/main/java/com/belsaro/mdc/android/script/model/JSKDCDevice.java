/*
 * Wraps a device name that is fixed at construction and read through getName; contributes no
 * JavaScript source.
 */
package com.belsaro.mdc.android.script.model;

public class JSKDCDevice extends AJSModel {

    private String name;

    public JSKDCDevice(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getScript() {
        return "";
    }

}
