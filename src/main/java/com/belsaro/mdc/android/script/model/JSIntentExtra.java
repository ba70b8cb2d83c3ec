package com.belsaro.mdc.android.script.model;

/**
 * One extra of a broadcast intent as scripts see it: a name and its value as text. Scripts build a JSON list of these
 * for JSMIntent.sendBroadcast, and q_onbroadcastreceiver_app receives the extras of a received broadcast the same way.
 */
public class JSIntentExtra extends AJSModel {

    /**
     * These field names are the JSON keys scripts use; getScript declares the same two names.
     */
    public String name;
    public String value;

    public JSIntentExtra() {
    }

    public JSIntentExtra(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The JavaScript constructor must keep the same property names as the Java fields so that a
     * list converts both ways.
     */
    public String getScript() {
        return "function JSIntentExtra(name,value) {\n" +
                "     this.name = name;\n" +
                "     this.value = value;\n" +
                "}\n\n";
    }

}
