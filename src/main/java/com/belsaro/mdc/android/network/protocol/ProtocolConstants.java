/*
 * Fixed values for the sync protocol: the protocol and data-file versions, a version prefix
 * string, numeric opcodes for insert, update and delete, and two delimiter strings.
 */
package com.belsaro.mdc.android.network.protocol;

public class ProtocolConstants {

    public static final int SYNC_PROTOCOL_VERSION = 6;
    public static final String SYNC_PROTOCOL_VERSION_PREFIX = "SYV:";

    public static final int SYNC_DATAFILE_VERSION = 2;

    public static final int SYNC_OPCODE_INSERT    = 1;
    public static final int SYNC_OPCODE_UPDATE    = 2;
    public static final int SYNC_OPCODE_DELETE    = 3;

    public static final String SYNC_FIELD_VALUE_SEPARATOR   = "|?|";
    public static final String NEW_LINE_REPLACEMENT         = "$#!NL!#$";
}
