/*
 * Script-facing IoT command made of a target client id, command, pin, value and interval. The Java
 * fields have no defaults; the JavaScript constructor sets all five from its arguments in that
 * order.
 */
package com.belsaro.mdc.android.script.model;

public class JSIoTMessage extends AJSModel {

    public String destinationClientId;
    public String command;
    public String pin;
    public String value;
    public int interval;

    public String getScript() {
        return "function JSIoTMessage(destinationClientId,command,pin,value,interval) {\n" +
                "     this.destinationClientId = destinationClientId;\n" +
                "     this.command = command;\n" +
                "     this.pin = pin;\n" +
                "     this.value = value;\n" +
                "     this.interval = interval;\n" +
                "}\n\n";
    }

}
