package com.quadarix.mapssdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

	  /** @deprecated This constant is no longer being set correctly.  It cannot
	   * be relied upon and may not reflect the actual package name.
	   * The actual package name is {@link #LIBRARY_PACKAGE_NAME}.
	   */
	  @Deprecated
	  public static final String APPLICATION_ID = "com.quadarix.mapssdk";
	  public static final String LIBRARY_PACKAGE_NAME = "com.quadarix.mapssdk";
  	  /** Whether the library is a debug library (true) or a release one (false). */
	  public static final boolean DEBUG = false;
  	  /** The value of the gradle build type */
	  public static final String BUILD_TYPE = "release";
  	  /** The value of the product flavor. */
	  public static final String FLAVOR = "prod";
  	  public static final String apiURL = "https://api.vendor.example";
  	  public static final String liveDataApi = "https://liveapi.vendor.example";
  	  public static final String liveDataMqtt = "ssl://livedata-mq.vendor.example:8883";
	  public static final int VERSION_CODE = 402;
	  public static final String VERSION_NAME = "3.10.0";
}
