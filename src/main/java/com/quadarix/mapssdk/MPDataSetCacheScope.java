package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An enum used to specify how much data should be cached on the local device.
 * More data requires more storage, but queries run faster since data needs to be fetched
 * less often (if at all).
 *
 */
public enum MPDataSetCacheScope
{
    /**
     * When a bare-bones solution is needed without including external resources.
     * Only the JSON files and images will be available on-device
     * after the MPDataSetCacheManager has synced.
     *
     */
    BASIC   ( UrlResourceGroupType.TYPE_JSON, UrlResourceGroupType.TYPE_IMAGES ),
    /**
     * The DETAILED scope also includes pre-caching external images.
     *
     */
    DETAILED( UrlResourceGroupType.TYPE_JSON, UrlResourceGroupType.TYPE_IMAGES, UrlResourceGroupType.TYPE_EXT_IMAGES ),
    /**
     * The FULL scope includes the same resources that are included in DETAILED scope, but also includes the map tiles.
     *
     */
    FULL    ( UrlResourceGroupType.TYPE_JSON, UrlResourceGroupType.TYPE_IMAGES, UrlResourceGroupType.TYPE_EXT_IMAGES, UrlResourceGroupType.TYPE_TILES );


    private List<UrlResourceGroupType>  includedTypes   = new ArrayList<>( 3 );


    MPDataSetCacheScope( UrlResourceGroupType... inTypes )
    {
        includedTypes.addAll( Arrays.asList( inTypes ) );
    }


    public final boolean typeIsIncluded( UrlResourceGroupType type )
    {
        return includedTypes.contains( type );
    }


    public final boolean hasTiles()
    {
        return typeIsIncluded( UrlResourceGroupType.TYPE_TILES );
    }
}
