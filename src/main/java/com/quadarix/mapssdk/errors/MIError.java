package com.quadarix.mapssdk.errors;

import android.text.TextUtils;

import com.quadarix.mapssdk.dbglog;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * An MIError object carries the error description information.
 */
@SuppressWarnings("ALL")
public class MIError {
    /**
     * Only checked at source level, because the annotation is dropped at compile time; any int
     * still compiles here.
     */
    @MISDKErrorCode
    public int code;

    /**
     * Starts as "" rather than null from the private constructor. Only the constructors taking a
     * caller-supplied msg can set it to null.
     */
    public String message;

    // Optional extras

    /**
     * Communication status code.<br>
     *     With 200, 401, etc. being valid and known HTTP status codes associated with error different to 0.
     */
    public int status;

    /**
     * Optional arbitrary error tag.
     */
    public Object tag = null;

    /**
     * Declares data as a QuadaRix SDK error code.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Documented
    public @interface MISDKErrorCode {}

    /**
     * A status for representing normal operation, no errors
     */
    public static final MIError NO_ERROR = null;

    /**
     * Generic network error
     */
    public static final int NETWORK_ERROR = 10;

    /**
     * Generic Network error - when data is not found in the offline cache
     */
    public static final int DATALOADER_OFFLINE_DATA_NOT_FOUND = 11;

    /**
     * Generic error when some exception happens
     */
    public static final int UNKNOWN_ERROR = 20;

    /**
     * Generic error when parsing fails
     */
    public static final int PARSE_ERROR = 21;

    /**
     * Invalid API key
     */
    public static final int INVALID_API_KEY = 100;

    /**
     * DATALOADER - network error
     */
    public static final int DATALOADER_SOLUTION_NETWORK_ERROR = 1001;
    /**
     * DATALOADER - data not found in offline cache
     */
    public static final int DATALOADER_SOLUTION_OFFLINE_DATA_NOT_FOUND = 1002;
    /**
     * DATALOADER - Exception happened during downloading data
     */
    public static final int DATALOADER_SOLUTION_UNKNOWN_ERROR = 1035;
    /**
     * DATALOADER - appconfig network error
     */
    public static final int DATALOADER_APPCONFIG_NETWORK_ERROR = 1003;
    /**
     * DATALOADER - data not found in offline cache
     */
    public static final int DATALOADER_APPCONFIG_OFFLINE_DATA_NOT_FOUND = 1004;

    /**
     * DATALOADER - Exception happened during downloading data
     */
    public static final int DATALOADER_APPCONFIG_UNKNOWN_ERROR = 1006;
    /**
     * DATALOADER - venues network error
     */
    public static final int DATALOADER_VENUES_NETWORK_ERROR = 1007;
    /**
     * DATALOADER - offline data not found
     */
    public static final int DATALOADER_VENUES_OFFLINE_DATA_NOT_FOUND = 1008;
    /**
     * DATALOADER - buildings network error
     */
    public static final int DATALOADER_BUILDINGS_NETWORK_ERROR = 1009;
    /**
     * OfflineData not found
     */
    public static final int DATALOADER_BUILDINGS_OFFLINE_DATA_NOT_FOUND = 1010;
    /**
     * DATALOADER - categories network error
     */
    public static final int DATALOADER_CATEGORIES_NETWORK_ERROR = 1011;
    /**
     * DATALOADER - offline data not found
     */
    public static final int DATALOADER_CATEGORIES_OFFLINE_DATA_NOT_FOUND = 1012;
    /**
     * DATALOADER
     */
    public static final int DATALOADER_LOCATIONS_NETWORK_ERROR = 1013;
    /**
     * Codes inside one feature group are not contiguous or ordered: 1014 is unused, and 1035 and
     * 1040 sit apart from their neighbours. Before picking a number, check the whole list and
     * MIErrorEnum for clashes.
     */
    public static final int DATALOADER_LOCATIONS_OFFLINE_DATA_NOT_FOUND = 1015;
    public static final int DATALOADER_LOCATIONS_OFFLINE_LOCATION_ID_NOT_FOUND = 1016;
    /**
     * (Locationdetails, Search, NearBy) Convert exception while parsing result,
     * Exception while getting offline version of data.
     */
    public static final int DATALOADER_LOCATIONS_ONLINE_QUERY_UNKNOWN_ERROR = 1017;

    /**
     * DATALOADER
     */
    public static final int DATALOADER_LOCATIONS_ILOAD_DATA_NOT_FOUND = 1018;
    /**
     * Generic ILoad error (i.e. json, bad reference, etc.)
     */
    public static final int DATALOADER_LOCATIONS_ILOAD_UNKNOWN_ERROR = 1019;
    /**
     * ILoad data parse error (bad stream, json, decompression exceptions etc.)
     */
    public static final int DATALOADER_LOCATIONS_ILOAD_PARSE_ERROR = 1020;
    /**
     * ILoad - error converting loaded JSON data to Locations
     */
    public static final int DATALOADER_LOCATIONS_ILOAD_LOCATION_LIST_ERROR = 1021;

    /**
     * LocationService not available
     */
    public static final int DATALOADER_LOCATIONS_SERVICE_NOT_AVAILABLE_ERROR = 1040;

    /**
     * Graphs load error while trying to download data
     */
    public static final int DATALOADER_GRAPHS_NETWORK_ERROR = 1022;
    /**
     * Graphs offline data not found locally
     */
    public static final int DATALOADER_GRAPHS_OFFLINE_DATA_NOT_FOUND = 1023;
    /**
     * Gateway network error
     */
    public static final int DATALOADER_GATEWAY_NETWORK_ERROR = 1024;
    /**
     * DATALOADER - location display rules load error
     */
    public static final int DATALOADER_LOCDISPRULE_ICONLOAD_ERROR = 1025;
    /**
     * DATALOADER - location display rule icon nourl error
     */
    public static final int DATALOADER_LOCDISPRULE_ICONLOAD_NOURL_ERROR = 1026;
    /**
     * DATALOADER - location display rule icon nullbmp error
     */
    public static final int DATALOADER_LOCDISPRULE_ICONLOAD_NULLBMP_ERROR = 1027;
    /**
     * DATALOADER - location display rule icon no icon url error
     */
    public static final int DATALOADER_LOCDISPRULE_ICONLOAD_NO_ICON_URL_ERROR = 1028;
    /**
     * DATALOADER - location display rule icon same url error
     */
    public static final int DATALOADER_LOCDISPRULE_ICONLOAD_SAME_ICON_URL_WARN = 1029;
    /**
     * DATALOADER - location display rule getIcon() error
     */
    public static final int DATALOADER_LOCDISPRULE_GETICON_NO_ICON_URL_ERROR = 1030;
    /**
     * DATALOADER - push messages error
     */
    public static final int DATALOADER_PUSH_MESSAGES_UNKOWN_ERROR = 1031;
    /**
     * DataLoader push messages 304 Not modified
     */
    public static final int DATALOADER_PUSH_MESSAGES_NOT_MODIFIED = 1032;
    /**
     * DataLoader. No network connectivity for check push messages
     */
    public static final int DATALOADER_PUSH_MESSAGES_NO_NETWORK_ERROR = 1033;
    /**
     * DataLoader. Push messages network error
     */
    public static final int DATALOADER_PUSH_MESSAGES_NETWORK_ERROR = 1036;
    /**
     * DataLoader. There are no offline data downloaded to get push messages
     */
    public static final int DATALOADER_PUSH_MESSAGES_OFFLINE_DATA_NOT_FOUND = 1037;
    /**
     * DataLoader.MultiCall sync data download error
     */
    public static final int DATALOADER_SYNC_MULTI = 1000;

    /**
     * LocationDataSource download error (generic)
     */
    public static final int DATALOADER_LOCATION_DATA_SOURCES_ERROR = 5000;
    /**
     * Invalid formatted LocationDataSourceId encountered during parsing.
     */
    public static final int DATALOADER_LOCATION_DATA_SOURCES_INVALID_SOURCE_ID = 5001;
    /**
     * LocationDataSource not available for DefaultLocationDataSource (i.e. BFV)
     */
    public static final int DATALOADER_DEFAULT_LOCATION_DATA_SOURCES_BFV_DATA_NOT_AVAILABLE = 5002;

    /**
     * Floor tiles
     */
    public static final int FLOORTILES_ERROR_1 = 2001;
    /**
     * Every int here is matched against MIErrorEnum by numeric value. A constant with no matching
     * enum entry falls back to UNKNOWN_ERROR_CODE in the int-based constructors.
     */
    public static final int FLOORTILES_ERROR_2 = 2002;
    public static final int FLOORTILES_HTTP_NOT_MODIFIED = 2003;

    /**
     * Floor tiles HTTP response error.
     */
    public static final int FLOORTILES_HTTP_ERROR = 2004;

    public static final int FLOORTILES_ERROR_4 = 2005;
    public static final int FLOORTILES_EXTRACT_CANCELED = 2006;
    public static final int FLOORTILES_EXTRACT_ABORTED = 2007;
    /**
     * Floor tiles check for updates.<br>
     * HTTP status 304 Not modified.
     */
    public static final int FLOORTILES_CHECK_FOR_UPDATES_HTTP_STATUS_NOT_MODIFIED = 2008;
    /**
     * Floor tiles check for updates.<br>
     * HTTP response error.
     */
    public static final int FLOORTILES_CHECK_FOR_UPDATES_HTTP_STATUS_ERROR = 2009;
    /**
     * Floor tiles check for updates.<br>
     * JSON parse error.
     */
    public static final int FLOORTILES_CHECK_FOR_UPDATES_PARSE_ERROR = 2010;

    /**
     * Routing or directions error when network request problem
     */
    public static final int ROUTING_NETWORK_ERROR = 3001;
    /**
     * These values must equal the codes of the MIErrorEnum entries with the same names, or the
     * messages resolve to a different entry.
     */
    public static final int ROUTING_UNKNOWN_ERROR = 3002;
    public static final int ROUTING_OFF_NETWORK_AND_NO_OFFLINE_DATA = 3003;
    public static final int ROUTING_OFF_NETWORK_CANNOT_CALCULATE_INTERNAL_ROUTE = 3004;
    public static final int ROUTING_OFF_NETWORK_CANNOT_CREATE_INTERNAL_ROUTE = 3005;
    public static final int ROUTING_ROUTE_NOT_FOUND = 3006;
    /**
     * Destination or origin location is null-island (0,0)
     */
    public static final int ROUTING_EITHER_ORIGIN_OR_DESTINATION_IS_NULL = 3007;
    /**
     * Routing codes run in sequence from 3001 to 3011; keep new routing errors in this range.
     */
    public static final int ROUTING_DISTANCE_MATRIX_RESPONSE_ERROR = 3008;
    public static final int ROUTING_ROUTE_RESULT_PARSE_ERROR = 3009;
    public static final int ROUTING_DISTANCE_MATRIX_RESPONSE_PARSE_ERROR = 3010;
    /** Entry point(s) validation failure while routing) */
    public static final int ROUTING_ENTRY_POINTS_ERROR = 3011;

    /**
     * An unspecified error occurred while loading image data
     */
    public static final int IMAGEPROVIDER_UNKNOWN_ERROR = 4000;
    /**
     * The async callback was invoked with a null value
     */
    public static final int IMAGEPROVIDER_LOADER_NO_RESULT_ERROR = 4001;
    /**
     * No bitmap was provided to show for the icon
     */
    public static final int IMAGEPROVIDER_MISSING_BITMAP_ERROR = 4002;

    /**
     * User roles network error
     */
    public static final int DATALOADER_USER_ROLES_NETWORK_ERROR = 1038;
    /**
     * User roles offline data not found
     */
    public static final int DATALOADER_USER_ROLES_OFFLINE_DATA_NOT_FOUND = 1039;

    /**
     * Live data
     */
    public static final int LIVEDATA_CONNECTION_LOST = 6000;
    /**
     * Declared out of numeric order: 6005 appears before 6004. Lookup is by value, so the
     * declaration order has no effect.
     */
    public static final int LIVEDATA_CONNECTION_FAILED = 6001;
    public static final int LIVEDATA_SUBSCRIPTION_FAILED = 6002;
    public static final int LIVEDATA_UNSUBSCRIPTION_FAILED = 6003;
    public static final int LIVEDATA_STATE_NETWORK_FAILURE = 6005;
    public static final int LIVEDATA_NOT_MODIFIED = 6004;


    /**
     * Booking Service
     */
    public static final int BOOKING_SERVICE_NETWORK_ERROR = 7000;
    /**
     * Looked up through MIErrorEnum.getEnum like every other int code, so the value must exist
     * there to get a specific message.
     */
    public static final int BOOKING_SERVICE_DATA_ERROR = 7001;
    public static final int BOOKING_SERVICE_BAD_REQUEST_ERROR = 7002;


    /**
     * All public constructors start from this baseline: status 0 means no HTTP status, code 0
     * means no SDK code, and the message is empty. asString and toString treat code 0 as "nothing
     * to report".
     */
    private MIError() {
        status = 0;
        code = 0;
        message = "";
        tag = null;
    }

    /**
     * The message is the enum's fixed text, which is the constant's own name, for example
     * "NETWORK_ERROR" for code 10.
     */
    public MIError( MIErrorEnum err ) {
        this();
        code = err.getCode();
        message = err.getMessage();
    }

    /**
     * An unknown int becomes UNKNOWN_ERROR_CODE, so code is rewritten to Integer.MAX_VALUE - 1
     * with the message "UNKNOWN ERROR". The value passed in is not kept.
     */
    public MIError( @MISDKErrorCode int errCode ) {
        this();
        MIErrorEnum err = MIErrorEnum.getEnum( errCode );
        code = err.getCode();
        message = err.getMessage();
    }

    /**
     * The status is stored as given and is not checked against HTTP ranges. Non-zero values are
     * appended by asString and toString.
     */
    public MIError( MIErrorEnum err, int httpStatus ) {
        this();
        code = err.getCode();
        message = err.getMessage();
        status = httpStatus;
    }

    /**
     * Same lookup as the int constructor: an unmatched errCode is replaced by UNKNOWN_ERROR_CODE,
     * and httpStatus is still kept.
     */
    public MIError( @MISDKErrorCode int errCode, int httpStatus ) {
        this();
        MIErrorEnum err = MIErrorEnum.getEnum( errCode );
        code = err.getCode();
        message = err.getMessage();
        status = httpStatus;
    }

    /**
     * A caller message replaces the enum text. asString then shows both unless the two match,
     * ignoring case.
     */
    public MIError( MIErrorEnum err, String msg ) {
        this();
        code = err.getCode();
        message = msg;
    }

    /**
     * Does not chain to this(). status and tag keep the Java field defaults of 0 and null, and
     * code is normalised through getEnum like the other int overloads.
     */
    public MIError( @MISDKErrorCode int errCode, String msg ) {
        code = MIErrorEnum.getEnum( errCode ).getCode();
        message = msg;
    }

    public MIError( MIErrorEnum err, String msg, int httpStatus ) {
        this();
        code = err.getCode();
        message = msg;
        status = httpStatus;
    }

    /**
     * Unlike the other int overloads, errCode is stored as given with no enum lookup. An unknown
     * value survives until asString or toString maps it to "UNKNOWN ERROR" for display.
     */
    public MIError( @MISDKErrorCode int errCode, String msg, int httpStatus ) {
        this();
        code = errCode;
        message = msg;
        status = httpStatus;
    }

    /**
     * Delegates to the int/list constructor, so the list is formatted in one place.
     */
    public MIError( MIErrorEnum code, List<MIError> errs ) {
        this( code.getCode(), errs );
    }

    /**
     * Builds a combined message from the child errors. errs must not be null because isEmpty() is
     * called directly. The status stays 0.
     */
    public MIError( @MISDKErrorCode int errCode, List<MIError> errs) {
        this();
        code = errCode;
        // An empty list gives the fixed text "Empty error list?" instead of an empty message.
        if ( !errs.isEmpty() ) {
            StringBuilder sb = new StringBuilder();

            // Each non-null child adds a newline and then its asString text, so the message starts
            // with '\n'. For example, two children give "\nA\nB". Null entries are skipped, and a
            // child with code 0 adds only the newline.
            for ( int i = 0, len = errs.size(); i < len; i++ ) {
                MIError err = errs.get( i );
                if ( err != null ) {
                    sb.append( '\n' );
                    sb.append( err.asString() );
                }
            }

            message = sb.toString();
        }
        else {
            message = "Empty error list?";
        }
    }

    /**
     * Copies status, code and message but not tag, so the copy's tag is null. err must not be
     * null. The message is shared by reference, which is harmless because String is immutable.
     */
    public MIError( MIError err ) {
        status = err.status;
        code = err.code;
        message = err.message;
    }

    /**
     * Compact form used when nesting errors. It is independent of developer mode, unlike toString,
     * and returns "" when code is 0.
     */
    private String asString() {
        String msg = "";

        // With code 0, even a message and status produce "", so such errors vanish from a combined
        // list message.
        if ( code != 0 ) {
            MIErrorEnum miErr = MIErrorEnum.getEnum( code );

            // If the message equals the enum text, ignoring case, it is shown once. For example,
            // code 10 with message "network_error" gives "network_error".
            if ( !TextUtils.isEmpty( message ) && message.equalsIgnoreCase( miErr.getMessage() ) ) {
                msg = message;
            } else {
                if ( !TextUtils.isEmpty( message ) ) {
                    // Otherwise both are shown. For example, code 10 with message "timeout" gives
                    // "code=NETWORK_ERROR, timeout".
                    msg = "code=" + ( miErr.getMessage() + ", " + message );
                }
                else {
                    msg = "code=" + miErr.getMessage();
                }
            }

            // Status is appended only when it is non-zero. For example, status 404 adds ",
            // (HTTP)status= 404".
            if ( status != 0 ) {
                msg += ", (HTTP)status= " + status;
            }
        }

        return msg;
    }

    /**
     * Gives readable text only in developer mode with a non-zero code. Otherwise it falls back to
     * Object's class@hash form.
     */
    public String toString() {
        if( dbglog.isDeveloperMode() && code != 0 ) {
            String msg;
            MIErrorEnum miErr = MIErrorEnum.getEnum( code );

            if ( !TextUtils.isEmpty( message ) && message.equalsIgnoreCase( miErr.getMessage() ) ) {
                msg = message;
            } else {
                // Unlike asString, an empty or null message is not handled separately. A null
                // message gives "code= NAME, null", and an empty one leaves a trailing ", ".
                msg = "code= " + miErr.getMessage() + ", " + message;
            }

            if ( status != 0 ) {
                msg += ", (HTTP)status= " + status;
            }

            return msg;
        }
        // Outside developer mode the details stay hidden from string output.
        return super.toString();
    }
}
