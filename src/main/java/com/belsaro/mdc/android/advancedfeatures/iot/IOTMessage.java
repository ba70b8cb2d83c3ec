package com.belsaro.mdc.android.advancedfeatures.iot;

import com.belsaro.android.lib.model.JSONModel;

/**
 * A message for another IoT client (a board or a device known to the server by its client id): the
 * command for it, sent as JSON through {@link IOTClient}.
 */
public class IOTMessage extends JSONModel {

    private String destinationClientId;
    private IOTPayload payload;

    public IOTMessage(String destinationClientId, IOTPayload payload) {
        this.destinationClientId = destinationClientId;
        this.payload = payload;
    }

    public String getDestinationClientId() {
        return destinationClientId;
    }

    /** The command: what to do (e.g. "SET", "PULSE"), on which pin, with which value, for how long (ms). */
    public static class IOTPayload extends JSONModel {
        private String command;
        private String pin;
        private String value;
        /**
         * Only interval is a number; command, pin and value are strings even when they hold
         * numbers.
         */
        private int interval;

        /**
         * No value is checked here, so a null command, pin or value is passed on in the JSON as
         * given.
         */
        public IOTPayload(String command, String pin, String value, int interval) {
            this.command = command;
            this.pin = pin;
            this.value = value;
            this.interval = interval;
        }
    }
}
