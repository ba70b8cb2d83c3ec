package com.quadarix.mapssdk;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Solution is a class representing the venues solution.
 */
public class Solution implements MPModelBase {

    @SerializedName( "id" )
    String mId;

    @SerializedName( "customerId" )
    private String mCustomerId;

    @SerializedName("name")
    String mName;

    @SerializedName( "implementationType" )
    private String mImplementationType;

    @SerializedName("availableLanguages")
    List<String> mAvailableLanguages;

    @SerializedName( "defaultLanguage" )
    String mDefaultLanguage;

    @SerializedName( "minimumVersion" )
    private int mMinimumVersion;

    @SerializedName( "locationTemplate" )
    private String mLocationTemplate;

    @SerializedName( "mapClientUrl" )
    private String mMapClientUrl;

    @SerializedName( "modules" )
    private List<String> mModules;

    @SerializedName( "expirationDate" )
    private String mExpirationDate;

    @SerializedName( "types" )
    private List<POIType> mTypes;

    @SerializedName( "whitelabel" )
    boolean mWhitelabel;

    /**
     * Keyed by provider name; each value is that provider's raw configuration as parsed by Gson.
     */
    @SerializedName( "positionProviderConfigs" )
    private Map< String, Map<String, Object>> mPositionProviderConfigs;

    Solution(){}

    private static final String IMPLEMENTATION_TYPE_SANDBOX  = "sandbox";
    private static final String IMPLEMENTATION_TYPE_POC  = "poc";
    private static final String IMPLEMENTATION_TYPE_FULL_SCALE  = "fullScale";
    private static final String IMPLEMENTATION_TYPE_DEVELOP = "develop";

    /**
     * Get the id property of the solution.
     * @return A solution id.
     */
    public String getId()
    {
        return mId;
    }

    /**
     * Get the customer id property of the solution.
     * @return A customer id.
     */
    public String getCustomerId()
    {
        return mCustomerId;
    }

    /**
     * Get the name property of the solution.
     * @return The solution name.
     */
    public String getName()
    {
        return mName;
    }

    /**
     * Get the default language property of the solution.
     * @return The default language.
     */
    public String getDefaultLanguage()
    {
        return mDefaultLanguage;
    }

    /**
     * Get the available languages property of the solution.
     * @return A list of available languages.
     */

    public List<String> getAvailableLanguages()
    {
        return mAvailableLanguages;
    }

    /**
     *
     * @return A list of available POI Types.
     */
    public List<POIType> getTypes(){ return mTypes; }


    /**
     * Get the URL at which the QuadaRix Map Client is available for the solution.
     *
     * @return The solution MapClient url prefix.
     */
    public String getMapClientUrl()
    {
        return( mMapClientUrl );
    }

    public String getLocationTemplate()  { return( mLocationTemplate ); }


    /**
     *
     * @param venueId The containing venue identifier.
     * @param locationId The identifier of the location to get the URL for.
     * @return A URL to the corresponding location in the browser-based QuadaRix Map Client.
     */
    public String parseMapClientUrl( String venueId, String locationId )
    {
        // A null is returned unless the template and both ids are non-empty. The template is
        // expanded with exactly the variables venueId and locationId.
        if ( (mMapClientUrl != null) && !TextUtils.isEmpty( venueId ) && !TextUtils.isEmpty( locationId ))
        {
            URITemplate uriTemplate = new URITemplate( mMapClientUrl );
            HashMap<String, String> variables = new HashMap<>(2);
            variables.put( "venueId", venueId );
            variables.put( "locationId", locationId );

            return( uriTemplate.generate( variables ));
        }

        return( null );
    }


    /**
     * Comparison is exact and case-sensitive; a missing languages list from the server would throw
     * here.
     */
    public boolean hasLanguage( String language )
    {
        if ( language == null )
            return( false );

        else
            return( mAvailableLanguages.contains( language ));
    }

    /**
     * Get the positioning provider configuration as a map.
     * @return a key-value pair containing the provider configurations.
     */
    public Map<String, Map<String, Object>>  getPositionProviderConfig() {
        return mPositionProviderConfigs;
    }
}
