package com.quadarix.mapssdk.errors;

/**
 * Suppresses spell-check warnings for constant names; it has no effect at runtime.
 */
@SuppressWarnings("SpellCheckingInspection")
public enum MIErrorEnum {
    NETWORK_ERROR(10, "NETWORK_ERROR"),

    DATALOADER_OFFLINE_DATA_NOT_FOUND(11, "DATALOADER_OFFLINE_DATA_NOT_FOUND"),

    UNKNOWN_ERROR(20, "UNKNOWN_ERROR"),
    PARSE_ERROR(21, "PARSE_ERROR"),

    /**
     * Invalid API key
     */
    INVALID_API_KEY(100, "INVALID_API_KEY"),

    /**
     * DATALOADER - network error
     */
    DATALOADER_SOLUTION_NETWORK_ERROR(1001, "DATALOADER_SOLUTION_NETWORK_ERROR"),

    /**
     * DATALOADER - data not found in offline cache
     */
    DATALOADER_SOLUTION_OFFLINE_DATA_NOT_FOUND(1002, "DATALOADER_SOLUTION_OFFLINE_DATA_NOT_FOUND"),

    /**
     * DATALOADER - Exception happened during downloading data
     */
    DATALOADER_SOLUTION_UNKNOWN_ERROR(1035, "DATALOADER_SOLUTION_UNKNOWN_ERROR"),

    /**
     * DATALOADER - appconfig network error
     */
    DATALOADER_APPCONFIG_NETWORK_ERROR(1003, "DATALOADER_APPCONFIG_NETWORK_ERROR"),

    /**
     * DATALOADER - data not found in offline cache
     */
    DATALOADER_APPCONFIG_OFFLINE_DATA_NOT_FOUND(1004, "DATALOADER_APPCONFIG_OFFLINE_DATA_NOT_FOUND"),

    /**
     * DATALOADER - Exception happened during downloading data
     */
    DATALOADER_APPCONFIG_UNKNOWN_ERROR(1006, "DATALOADER_APPCONFIG_UNKNOWN_ERROR"),

    /**
     * DATALOADER - venues network error
     */
    DATALOADER_VENUES_NETWORK_ERROR(1007, "DATALOADER_VENUES_NETWORK_ERROR"),

    /**
     * DATALOADER - offline data not found
     */
    DATALOADER_VENUES_OFFLINE_DATA_NOT_FOUND(1008, "DATALOADER_VENUES_OFFLINE_DATA_NOT_FOUND"),

    /**
     * DATALOADER - buildings network error
     */
    DATALOADER_BUILDINGS_NETWORK_ERROR(1009, "DATALOADER_BUILDINGS_NETWORK_ERROR"),

    /**
     * OfflineData not found
     */
    DATALOADER_BUILDINGS_OFFLINE_DATA_NOT_FOUND(1010, "DATALOADER_BUILDINGS_OFFLINE_DATA_NOT_FOUND"),

    /**
     * DATALOADER - categories network error
     */
    DATALOADER_CATEGORIES_NETWORK_ERROR(1011, "DATALOADER_CATEGORIES_NETWORK_ERROR"),

    /**
     * DATALOADER - offline data not found
     */
    DATALOADER_CATEGORIES_OFFLINE_DATA_NOT_FOUND(1012, "DATALOADER_CATEGORIES_OFFLINE_DATA_NOT_FOUND"),

    /**
     * DATALOADER.
     * Network error
     */
    DATALOADER_LOCATIONS_NETWORK_ERROR(1013, "DATALOADER_LOCATIONS_NETWORK_ERROR"),

    /**
     * DATALOADER. No offline data
     */
    DATALOADER_LOCATIONS_OFFLINE_DATA_NOT_FOUND(1015, "DATALOADER_LOCATIONS_OFFLINE_DATA_NOT_FOUND"),

    /**
     * The enum constant order does not need to follow code order; getEnum searches by value.
     */
    DATALOADER_LOCATIONS_OFFLINE_LOCATION_ID_NOT_FOUND(1016, "DATALOADER_LOCATIONS_OFFLINE_LOCATION_ID_NOT_FOUND"),

    /**
     * Location details, Search, near-by. Convert exception while parsing result,
     * Exception while getting offline version of data.
     */
    DATALOADER_LOCATIONS_ONLINE_QUERY_UNKNOWN_ERROR(1017, "DATALOADER_LOCATIONS_ONLINE_QUERY_UNKNOWN_ERROR"),

    /**
     * ILoad.No offline data
     */
    DATALOADER_LOCATIONS_ILOAD_DATA_NOT_FOUND(1018, "DATALOADER_LOCATIONS_ILOAD_DATA_NOT_FOUND"),

    /**
     * Generic ILoad error (i.e. json, bad reference, etc.)
     */
    DATALOADER_LOCATIONS_ILOAD_UNKNOWN_ERROR(1019, "DATALOADER_LOCATIONS_ILOAD_UNKNOWN_ERROR"),

    /**
     * ILoad data parse error (bad stream, json, decompression exceptions etc.)
     */
    DATALOADER_LOCATIONS_ILOAD_PARSE_ERROR(1020, "DATALOADER_LOCATIONS_ILOAD_PARSE_ERROR"),

    /**
     * ILoad - error converting loaded JSON data to Locations
     */
    DATALOADER_LOCATIONS_ILOAD_LOCATION_LIST_ERROR(1021, "DATALOADER_LOCATIONS_ILOAD_LOCATION_LIST_ERROR"),

    /**
     * LocationService not available
     */
    DATALOADER_LOCATIONS_SERVICE_NOT_AVAILABLE_ERROR(1040, "DATALOADER_LOCATIONS_SERVICE_NOT_AVAILABLE_ERROR"),

    /**
     * Graphs load error while trying to download data
     */
    DATALOADER_GRAPHS_NETWORK_ERROR(1022, "DATALOADER_GRAPHS_NETWORK_ERROR"),
    /**
     * Graphs offline data not found locally
     */
    DATALOADER_GRAPHS_OFFLINE_DATA_NOT_FOUND(1023, "DATALOADER_GRAPHS_OFFLINE_DATA_NOT_FOUND"),

    /**
     * Gateway network error
     */
    DATALOADER_GATEWAY_NETWORK_ERROR(1024, "DATALOADER_GATEWAY_NETWORK_ERROR"),

    /**
     * DATALOADER - location display rules load error
     */
    DATALOADER_LOCDISPRULE_ICONLOAD_ERROR(1025, "DATALOADER_LOCDISPRULE_ICONLOAD_ERROR"),

    /**
     * DATALOADER - location display rule icon nourl error
     */
    DATALOADER_LOCDISPRULE_ICONLOAD_NOURL_ERROR(1026, "DATALOADER_LOCDISPRULE_ICONLOAD_NOURL_ERROR"),

    /**
     * DATALOADER - location display rule icon nullbmp error
     */
    DATALOADER_LOCDISPRULE_ICONLOAD_NULLBMP_ERROR(1027, "DATALOADER_LOCDISPRULE_ICONLOAD_NULLBMP_ERROR"),

    /**
     * DATALOADER - location display rule icon no icon url error
     */
    DATALOADER_LOCDISPRULE_ICONLOAD_NO_ICON_URL_ERROR(1028, "DATALOADER_LOCDISPRULE_ICONLOAD_NO_ICON_URL_ERROR"),
    /**
     * DATALOADER - location display rule icon same url error
     */
    DATALOADER_LOCDISPRULE_ICONLOAD_SAME_ICON_URL_WARN(1029, "DATALOADER_LOCDISPRULE_ICONLOAD_SAME_ICON_URL_WARN"),

    /**
     * DATALOADER - location display rule getIcon() error
     */
    DATALOADER_LOCDISPRULE_GETICON_NO_ICON_URL_ERROR(1030, "DATALOADER_LOCDISPRULE_GETICON_NO_ICON_URL_ERROR"),

    /**
     * DATALOADER - push messages error
     */
    DATALOADER_PUSH_MESSAGES_UNKOWN_ERROR(1031, "DATALOADER_PUSH_MESSAGES_UNKOWN_ERROR"),

    /**
     * DataLoader push messages 304 Not modified
     */
    DATALOADER_PUSH_MESSAGES_NOT_MODIFIED(1032, "DATALOADER_PUSH_MESSAGES_NOT_MODIFIED"),

    /**
     * DataLoader. No network connectivity for check push messages
     */
    DATALOADER_PUSH_MESSAGES_NO_NETWORK_ERROR(1033, "DATALOADER_PUSH_MESSAGES_NO_NETWORK_ERROR"),

    /**
     * DataLoader. Push messages network error
     */
    DATALOADER_PUSH_MESSAGES_NETWORK_ERROR(1036, "DATALOADER_PUSH_MESSAGES_NETWORK_ERROR"),

    /**
     * DataLoader. There are no offline data downloaded to get push messages
     */
    DATALOADER_PUSH_MESSAGES_OFFLINE_DATA_NOT_FOUND(1037, "DATALOADER_PUSH_MESSAGES_OFFLINE_DATA_NOT_FOUND"),

    /**
     * DataLoader.MultiCall sync data download error
     */
    DATALOADER_SYNC_MULTI(1000, "DATALOADER_SYNC_MULTI"),

    /**
     * LocationDataSource download error (generic)
     */
    DATALOADER_LOCATION_DATA_SOURCES_ERROR(5000, "DATALOADER_LOCATION_DATA_SOURCES_ERROR"),

    /**
     * Invalid formatted LocationDataSourceId encountered during parsing.
     */
    DATALOADER_LOCATION_DATA_SOURCES_INVALID_SOURCE_ID(5001, "DATALOADER_LOCATION_DATA_SOURCES_INVALID_SOURCE_ID"),

    /**
     * LocationDataSource not available for DefaultLocationDataSource (i.e. BFV)
     */
    DATALOADER_DEFAULT_LOCATION_DATA_SOURCES_BFV_DATA_NOT_AVAILABLE(5002, "DATALOADER_DEFAULT_LOCATION_DATA_SOURCES_BFV_DATA_NOT_AVAILABLE"),

    /**
     * Floor tiles.
     */
    FLOORTILES_ERROR_1(2001, "FLOORTILES_ERROR_1"),
    /**
     * The message strings repeat the constant names. MIError compares them case-insensitively
     * against caller messages to avoid duplicate text.
     */
    FLOORTILES_ERROR_2(2002, "FLOORTILES_ERROR_2"),
    FLOORTILES_HTTP_NOT_MODIFIED(2003, "FLOORTILES_HTTP_NOT_MODIFIED"),
    FLOORTILES_HTTP_ERROR(2004, "FLOORTILES_HTTP_ERROR"),
    FLOORTILES_ERROR_4(2005, "FLOORTILES_ERROR_4"),
    FLOORTILES_EXTRACT_CANCELED(2006, "FLOORTILES_EXTRACT_CANCELED"),
    FLOORTILES_EXTRACT_ABORTED(2007, "FLOORTILES_EXTRACT_ABORTED"),
    FLOORTILES_CHECK_FOR_UPDATES_HTTP_STATUS_NOT_MODIFIED(2008, "FLOORTILES_CHECK_FOR_UPDATES_HTTP_STATUS_NOT_MODIFIED"),
    FLOORTILES_CHECK_FOR_UPDATES_HTTP_STATUS_ERROR(2009, "FLOORTILES_CHECK_FOR_UPDATES_HTTP_STATUS_ERROR"),
    FLOORTILES_CHECK_FOR_UPDATES_PARSE_ERROR(2010, "FLOORTILES_CHECK_FOR_UPDATES_PARSE_ERROR"),

    /**
     * Route or direction errors when network request problem.
     */
    ROUTING_NETWORK_ERROR(3001, "ROUTING_NETWORK_ERROR"),
    /**
     * Codes must be unique across the whole enum. getEnum returns the first match in declaration
     * order, so a duplicate would hide every later entry with that code.
     */
    ROUTING_UNKNOWN_ERROR(3002, "ROUTING_UNKNOWN_ERROR"),
    ROUTING_OFF_NETWORK_AND_NO_OFFLINE_DATA(3003, "ROUTING_OFF_NETWORK_AND_NO_OFFLINE_DATA"),
    ROUTING_OFF_NETWORK_CANNOT_CALCULATE_INTERNAL_ROUTE(3004, "ROUTING_OFF_NETWORK_CANNOT_CALCULATE_INTERNAL_ROUTE"),
    ROUTING_OFF_NETWORK_CANNOT_CREATE_INTERNAL_ROUTE(3005, "ROUTING_OFF_NETWORK_CANNOT_CREATE_INTERNAL_ROUTE"),
    ROUTING_ROUTE_NOT_FOUND(3006, "ROUTING_ROUTE_NOT_FOUND"),
    /** Destination or origin location is null-island (0,0). */
    ROUTING_EITHER_ORIGIN_OR_DESTINATION_IS_NULL(3007, "ROUTING_EITHER_ORIGIN_OR_DESTINATION_IS_NULL"),
    /** Response error from Distance-Matrix API */
    ROUTING_DISTANCE_MATRIX_RESPONSE_ERROR(3008, "ROUTING_DISTANCE_MATRIX_RESPONSE_ERROR"),
    /** Result parse error */
    ROUTING_ROUTE_RESULT_PARSE_ERROR(3009, "ROUTING_ROUTE_RESULT_PARSE_ERROR"),
    /** Result parse error */
    ROUTING_DISTANCE_MATRIX_RESPONSE_PARSE_ERROR(3010, "ROUTING_DISTANCE_MATRIX_RESPONSE_PARSE_ERROR"),
    /** Entry point(s) validation failure while routing) */
    ROUTING_ENTRY_POINTS_ERROR(3011, "ROUTING_ENTRY_POINTS_ERROR"),

    /**
     * An unspecified error occurred while loading image data.
     */
    IMAGEPROVIDER_UNKNOWN_ERROR(4000, "IMAGEPROVIDER_UNKNOWN_ERROR"),

    /**
     * The async callback was invoked with a null value.
     */
    IMAGEPROVIDER_LOADER_NO_RESULT_ERROR(4001, "IMAGEPROVIDER_LOADER_NO_RESULT_ERROR"),

    /**
     * No bitmap was provided to show for the icon.
     */
    IMAGEPROVIDER_MISSING_BITMAP_ERROR(4002, "IMAGEPROVIDER_MISSING_BITMAP_ERROR"),

    /**
     * DATALOADER.
     * Network error
     */
    DATALOADER_USER_ROLES_NETWORK_ERROR(1038, "DATALOADER_USER_ROLES_NETWORK_ERROR"),

    /**
     * DATALOADER. No offline data
     */
    DATALOADER_USER_ROLES_OFFLINE_DATA_NOT_FOUND(1039, "DATALOADER_USER_ROLES_OFFLINE_DATA_NOT_FOUND"),

    /**
     * An error caused by not finding a matching code for a given code (and thus setting the code to UNKNOWN_ERROR_CODE).
     */
    UNKNOWN_ERROR_CODE(Integer.MAX_VALUE - 1, "UNKNOWN ERROR"),
    /**
     * Live data
     */
    LIVEDATA_CONNECTION_LOST(6000, "LIVEDATA_CONNECTION_LOST"),
    /**
     * Keep these numbers equal to the MIError int constants of the same name so int-based lookups
     * find them.
     */
    LIVEDATA_CONNECTION_FAILED(6001, "LIVEDATA_CONNECTION_FAILED"),
    LIVEDATA_SUBSCRIPTION_FAILED(6002, "LIVEDATA_SUBSCRIPTION_FAILED"),
    LIVEDATA_UNSUBSCRIPTION_FAILED(6003, "LIVEDATA_UNSUBSCRIPTION_FAILED"),
    LIVEDATA_NOT_MODIFIED(6004, "LIVEDATA_NOT_MODIFIED"),
    LIVEDATA_STATE_NETWORK_FAILURE(6005, "LIVEDATA_STATE_NETWORK_FAILURE"),
    /**
     * Booking Service
     */
    BOOKING_SERVICE_NETWORK_ERROR(7001, "BOOKING_SERVICE_NETWORK_ERROR"),
    /**
     * The last constant ends with ';' before the fields. New constants go before it, or the
     * semicolon must move.
     */
    BOOKING_SERVICE_DATA_ERROR(7002, "BOOKING_SERVICE_DATA_ERROR");

    /**
     * Stable numeric identity of the error. It is read by MIError to fill its public code field.
     */
    private final int code;
    /**
     * Fixed human-readable text. It is used as MIError's default message and in its string output.
     */
    private final String message;

    /**
     * Protected and final. The enum is implicitly final, so in practice this is reachable from
     * this package, which is how MIError reads it.
     */
    protected final int getCode() { return code; }
    protected final String getMessage() { return message; }

    /**
     * Linear scan over values(), which builds a new array on each call. With about 70 entries this
     * is cheap, and it runs once per int-based MIError or per string conversion.
     */
    protected static MIErrorEnum getEnum( int code ) {
        for ( MIErrorEnum item : values() ) {
            if ( item.getCode() == code ) {
                return item;
            }
        }

        // Never returns null. An unmatched code such as 9999 yields UNKNOWN_ERROR_CODE
        // (Integer.MAX_VALUE - 1, "UNKNOWN ERROR"), so callers can call getCode() and getMessage()
        // directly.
        return MIErrorEnum.UNKNOWN_ERROR_CODE;
    }

    /**
     * Enum constructors are implicitly private; values are fixed at class load and never change.
     */
    MIErrorEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
