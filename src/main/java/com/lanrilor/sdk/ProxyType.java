package com.lanrilor.sdk;

/**
 * Kind of proxy session token the agent keeps (the service takes the int value).
 */
public enum ProxyType {
    /**
     * The service reads these int values, so they must not be renumbered.
     */
    DEFAULT(0), F5(1);

    private final int mValue;

    ProxyType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
