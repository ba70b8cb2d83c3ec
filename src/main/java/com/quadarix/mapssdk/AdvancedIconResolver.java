package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.List;

final class AdvancedIconResolver
{
    final static String TAG = "aw";
    final static int errorIconResId = R.drawable.misdk_ic_error_24dp;

    private volatile static AdvancedIconResolver instance = null;

    private List<String> pendingIconIds = new ArrayList<>();

    private AdvancedIconResolver()
    {
    }

    /**
     * The volatile field makes the double-checked locking publish the instance correctly.
     */
    public static AdvancedIconResolver getInstance()
    {
        // Double checked locking will do just fine for this:
        if ( instance == null )
        {
            synchronized ( AdvancedIconResolver.class)
            {
                if (instance == null)
                {
                    instance = new AdvancedIconResolver();
                }
            }
        }
        return instance;
    }

    static boolean resolveAdvancedIcon( MPLocation location, final MapDisplayController mapController )
    {
        if ( location == null )
        {
            if ( dbglog.isDeveloperMode() )
            {
                dbglog.LogI(TAG, "resolveLocationAdvancedIcon location is null : returning false");
            }
            return false;
        }

        DisplayRule rule = location.properties.displayRule;
        if ( rule == null )
        {
            return false;
        }

        final String locationId = location.getId();

        final String url;

        DisplayRuleIcon ruleIcon = new DisplayRuleIcon(locationId);

        // Get sizing for the advanced icon 1st.
        if ( rule.imageSize == null )
        {
            // Returns before any load starts, so a rule without a size gets no icon.
            return false;
        }

        float density = DisplayDensity.getDensity();
        // Sizes are scaled to pixels. For example, 20 × 2.5 density gives 50.
        int width  = Math.round((rule.imageSize.width * density));
        int height = Math.round((rule.imageSize.height * density));

        // Use the density to calculate the size of the Bitmap from the icon (url). Both provided and calculated sizes
        // need to be provided to the cache (or API client) in order to resolve a Bitmap to add to the Location, e.g.
        // to have it rendered on the map/canvas.
        ruleIcon.width = width;
        ruleIcon.height = height;

        // When the type flag is set, the icon URL gets the calculated width and height applied. If not, it is used as is.
        boolean isExtruded = (location.typeFlags & 2) != 0;

        String protoUrl = rule.icon;
        if ( isExtruded )
        {
            url = Utils.getSizedImageUrl(protoUrl, height, width, Utils.ImageUrlMode.DEFAULT);
        }
        else
        {
            url = protoUrl;
        }

        // A null url loads from "". The result handling below then applies.
        QuadaRix.getImageProvider().loadImageAsync(url != null ? url : "", (bitmap, err) ->
        {
            if (ruleIcon == null)
            {
                return;
            }

            // Looks the location up again by id, because it may have been removed while loading.
            MPLocation mpLoc = QuadaRix.getLocationById(ruleIcon.name);

            if (mpLoc != null)
            {
                if (bitmap == null)
                {
                    int labelLimit = LocationDisplayRule.getDefaultLabelCharLimit();

                    // The error icon is used only in developer mode. Otherwise a failed load
                    // strips the rule from the location.
                    if (dbglog.isDeveloperMode())
                    {
                        bitmap = BitmapDecoder.decodeResource(errorIconResId, 0, labelLimit, labelLimit, true);
                    }
                }
                if (bitmap != null)
                {
                    // Bitmap is non-null and should be used for marker.
                    mpLoc.setIconBitmap(bitmap, ruleIcon.width, ruleIcon.height );

                    if (mapController != null  )
                    {
                        mapController.requestRender(256);
                    }
                }
                else
                {
                    mpLoc.properties.displayRule = null;
                    // Remove the rule and the related flags from the location.
                    mpLoc.clearDirtyFlags(1);
                    mpLoc.dirtyFlags &= ~0x10;
                    mpLoc.typeFlags &= ~0x17;
                    if ( mpLoc.view != null )
                    {
                        mpLoc.view.parentLocationProperties &= ~0x60;
                    }
                }
            }
        });

        // The icon is loaded asynchronously.
        return true;
    }
}
