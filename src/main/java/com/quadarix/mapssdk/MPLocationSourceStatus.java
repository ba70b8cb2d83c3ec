/*
 * Status of a location source, with each constant paired to the same-named MILocationSourceStatus.
 * toString returns the label, which equals the constant's name.
 */
package com.quadarix.mapssdk;

import com.mapspeople.micommon.MILocationSourceStatus;

public enum MPLocationSourceStatus
{
    /**
     * code holds the ordinal of the same-named MILocationSourceStatus constant, so it follows that
     * enum's declaration order.
     */
    NOT_INITIALIZED ( MILocationSourceStatus.NOT_INITIALIZED.ordinal(), "NOT_INITIALIZED" ),
    INITIALISING ( MILocationSourceStatus.INITIALISING.ordinal(), "INITIALISING" ),
    AVAILABLE ( MILocationSourceStatus.AVAILABLE.ordinal(), "AVAILABLE" ),
    UNAVAILABLE ( MILocationSourceStatus.UNAVAILABLE.ordinal(), "UNAVAILABLE" );

    private int code;
    private String label;
    MPLocationSourceStatus(int c, String l)
    {
        code = c;
        label = l;
    }

    @Override
    public final String toString() {
        return label;
    }
}
