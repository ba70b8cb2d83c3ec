/*
 * Builds location display rules from the solution's POI types and attaches their icons, guarding
 * the rule store, the icon request map and the location-to-rule-name map with one read-write lock.
 * addDisplayRules creates or updates a rule per type and records which rule names wait on each
 * icon URL. loadIcons, run afterwards, fetches those URLs as one batch and attaches the bitmaps to
 * the matching static rules. Lookups such as getRuleForLocation resolve a location first by an
 * explicitly assigned rule name, then by its type.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quadarix.mapssdk.errors.MIError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class DisplayRuleManager {

    static final String TAG = DisplayRuleManager.class.getSimpleName();

    /**
     * Checked between the steps of loadIcons and its callback; once set, the load stops without
     * calling the listener.
     */
    final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * The write lock covers changes to rules and maps; the read lock covers lookups and the walk
     * over iconRequests in the image callback.
     */
    final ReadWriteLock lock = new ReentrantReadWriteLock();
    LocationDisplayRuleManager store;
    /**
     * Maps an icon URL to every rule icon that needs it, so one download serves several types
     * sharing a URL; null is a valid key here and is skipped when loading.
     */
    HashMap<String, List<DisplayRuleIcon>> iconRequests;
    /**
     * Keyed by location parentId, not by location id.
     */
    HashMap<Integer, String> locationRuleNames;

    /**
     * Density read once at construction; multiplies the image sizes from the display rules into
     * pixels.
     */
    private float iconScale;

    DisplayRuleManager() {
        this.store = new LocationDisplayRuleManager();
        this.iconRequests = new HashMap<>();
        this.locationRuleNames = new HashMap<>();

        this.iconScale = DisplayDensity.getDensity();
    }

    /**
     * Needs the data manager's solution; without its type list the listener gets UNKNOWN_ERROR and
     * nothing changes. New rules are collected and added in one addRules call, while existing
     * rules are edited in place, all under the write lock.
     */
    final void addDisplayRules(OnResultReadyListener listener) {

        Solution solution = QuadaRix.getDataManager().getSolution();
        List<POIType> typeList = solution != null ? solution.getTypes() : null;
        if (typeList != null) {
            Iterator<POIType> iter;

            lock.writeLock().lock();

            try {
                final int listSize = typeList.size();

                LocationDisplayRuleManager ruleManager = store;
                List<LocationDisplayRule> rules = new ArrayList<>(listSize);

                iter = typeList.iterator();

                // 1-based position in the type list, used as the default cluster id.
                int iterationCount = 0;
                while (iter.hasNext()) {
                    POIType poiType;

                    poiType = iter.next();
                    iterationCount++;

                    String typeName = poiType.getName();
                    DisplayRule drule = poiType.getDisplayRule();

                    LocationDisplayRule.Builder builder;

                    LocationDisplayRule rule = ruleManager.getRule(typeName);
                    if (rule == null) {
                        int clusteringId = iterationCount;

                        // -10000 keeps the default and any other value overrides it. Example: the
                        // third type gets cluster 3 when its clusteringId is -10000, and 7 when it
                        // is 7.
                        if (drule.clusteringId != -10000) {
                            clusteringId = drule.clusteringId;
                        }

                        int zoomFrom = drule.getZoomFrom();
                        int zoomTo = drule.getZoomTo();

                        String labelTemplate = drule.label;

                        boolean locationVisible = drule.isVisible();

                        builder = new LocationDisplayRule.Builder(typeName)
                                .setZoomLevelOn(zoomFrom)
                                .setZoomLevelOff(zoomTo)
                                .setLabel(labelTemplate)
                                .setVisible(locationVisible)
                                .setDisplayRank(drule.displayRank)
                                .setLocationClusterId(clusteringId);

                        // These two are nullable; null leaves the builder's default in place.
                        if (drule.iconVisible != null) {
                            builder.setShowIcon(drule.iconVisible);
                        }
                        if (drule.labelVisible != null) {
                            builder.setShowLabel(drule.labelVisible);
                        }

                        String typeDisplayableName = poiType.getName();
                        DisplayRule typeDrule = poiType.getDisplayRule();
                        DisplayRuleIcon displayRuleIcon = new DisplayRuleIcon(typeDisplayableName);

                        ImageSize size = typeDrule.imageSize;
                        // Example: at density 2.0 an image size of 24 by 32 becomes a 48 by 64
                        // icon, rounded to the nearest pixel.
                        final boolean assignScale = (size != null);
                        if (assignScale) {

                            displayRuleIcon.width = Math.round(iconScale * (float)size.width);
                            displayRuleIcon.height = Math.round(iconScale * (float)size.height);

                            // This is used to update the icon URL to include the requested dimensions
                            displayRuleIcon.scaled = true;
                        }

                        String iconUrl = typeDrule.icon;
                        if (iconUrl != null) {
                            // Only an icon from the display rule gets the sized URL; the POI
                            // type's own icon, used when the rule has none, stays unchanged.
                            if (assignScale) {
                                iconUrl = Utils.getScaledImageUrl(iconUrl, displayRuleIcon.height, displayRuleIcon.width, Utils.UrlScaleMode.DEFAULT);
                            }
                        } else {
                            iconUrl = poiType.getIcon();
                        }

                        // The icon is registered even when iconUrl is null, under the null key,
                        // which loadIcons leaves out of the batch.
                        List<DisplayRuleIcon> rc = iconRequests.get(iconUrl);
                        if (rc == null) {
                            rc = new ArrayList<>();
                        }
                        rc.add(displayRuleIcon);
                        iconRequests.put(iconUrl, rc);

                        // Flag 4096 is cleared here and set again by loadIcons once a bitmap is
                        // attached to the rule.
                        if (iconUrl != null) {
                            Preconditions.checkArgument((iconUrl != null && !iconUrl.isEmpty()), "Expected a valid String");
                            builder.iconUrl = iconUrl;
                            builder.iconInfo = null;
                            builder.removeFlag(4096);
                            builder.checkFlagNotSet(2);
                        }
                        builder.setPolygonDisplayRule(drule.polygonDisplayRule);
                        rules.add(builder.build());
                    } else {
                        // Update the existing rule from the POIType
                        int clusteringId = iterationCount;

                        if (drule.clusteringId != -10000) {
                            clusteringId = drule.clusteringId;
                        }

                        if (dbglog.isDeveloperMode()) {
                            if (!rule.name.equals(poiType.getName())) {
                                dbglog.Assert(false, "Edited name not the same");
                            }
                        }

                        DisplayRule displayRule = poiType.getDisplayRule();
                        // Flag 2 follows the display rule's visibility, but may be cleared again
                        // below.
                        if (displayRule.isVisible()) {
                            rule.addFlag(2);
                        } else {
                            rule.removeFlag(2);
                        }
                        rule.zoomLevelOn = displayRule.getZoomFrom();
                        rule.zoomLevelOff = displayRule.getZoomTo();
                        // An empty label becomes null, which also keeps flag 4 off below.
                        rule.labelTemplate = !TextUtils.isEmpty(displayRule.label) ? displayRule.label : null;

                        rule.polygonDisplayRule = displayRule.getPolygonDisplayRule();
                        rule.locationClusterId = clusteringId;
                        rule.displayRank = displayRule.displayRank;
                        // Flag 4 is recomputed from scratch: set only when a label template exists
                        // and labelVisible is null or true.
                        rule.removeFlag(4);

                        boolean isLabelVisible = (!(rule.labelTemplate == null));
                        if (isLabelVisible && (displayRule.labelVisible == null || displayRule.labelVisible)) {
                            rule.addFlag(4);
                        }

                        // 0x0C tests flags 4 and 8 together. Example: a visible type with an empty
                        // label and no flag 8 ends with flag 2 cleared.
                        boolean hasContent = ((rule.flags & 0x0C) != 0);
                        if (!hasContent) {
                            rule.removeFlag(2);
                        }
                    }
                }

                // Only rules created in this pass go through addRules, with false as the second
                // argument.
                if (!rules.isEmpty()) {
                    ruleManager.addRules(rules, false);
                }
            } finally {
                lock.writeLock().unlock();
            }



            // Success is reported after the write lock is released, with a null error.
            if (listener != null) {
                listener.onResultReady(null);
            }
        } else if (listener != null) {
            listener.onResultReady(new MIError(MIError.UNKNOWN_ERROR, "Unknown internal error while reading solution data"));
        }
    }

    /**
     * Collects the icon urls under the read lock, then loads images outside it; the callback reads
     * iconRequests under the read lock.
     */
    final void loadIcons(OnResultReadyListener listener) {

        // The URL snapshot is taken under the read lock so the batch request runs without holding
        // it.
        lock.readLock().lock();

        List<String> uris = null;
        try {
            if (iconRequests == null) {
                if (listener != null) {
                    listener.onResultReady(new MIError(MIError.UNKNOWN_ERROR, "MapControl.addDisplayRules() displayRules is null"));
                }
                return;
            }

            if (!iconRequests.isEmpty()) {
                uris = new ArrayList<>(iconRequests.size());
                List<String> internalUrls = uris;

                Iterator<String> it = iconRequests.keySet().iterator();
                while (it.hasNext()) {
                    String ur = it.next();
                    // Null and empty keys, registered for types without any icon, are left out of
                    // the batch.
                    if (ur != null && !ur.isEmpty()) {
                        internalUrls.add(ur);
                    }
                }
            }

            if (cancelled.get()) {
                return;
            }

        } finally {
            lock.readLock().unlock();

        }

        // Updates the icon info for each display rule for the given URI
        LocationDisplayRuleManager ruleManager = store;
        // Icons are attached to rules from the store's staticRules; an icon whose rule name is
        // absent there is skipped.
        final DisplayRuleStore dynamicStore = ruleManager.staticRules;

        if (uris != null) {
            // The callback walks the live iconRequests map under the read lock rather than the URL
            // snapshot, so requests added since the snapshot are matched against the batch too.
            MPImageProvider.get().loadImagesAsync(uris, (imageCollection, imageError) -> {

                if (cancelled.get()) {
                    return;
                }

                boolean foundError = false;
                StringBuilder errors = null;
                if (imageCollection != null) {
                    if (cancelled.get()) {
                        return;
                    }

                    Bitmap defaultBitmap = null;

                    // The default marker is decoded at most once per callback, only when some
                    // batch item has no bitmap, with the default label character limit as both
                    // width and height.
                    int labelSize = LocationDisplayRule.getDefaultLabelCharLimit();

                    lock.readLock().lock();
                    try {
                    Set<Map.Entry<String, List<DisplayRuleIcon>>> unresolvedIcons;
                    unresolvedIcons = iconRequests.entrySet();

                    for (Map.Entry<String, List<DisplayRuleIcon>> entry : unresolvedIcons) {

                        String imageUrl = entry.getKey();

                        List<DisplayRuleIcon> icons = entry.getValue();
                        MPImageBatchItem batchEntry = imageCollection.get(imageUrl);

                        // A URL missing from the batch counts as an error; one present without a
                        // bitmap gets the default marker.
                        if (batchEntry != null) {
                            Bitmap bitmap;
                            if (batchEntry.getBitmap() != null) {
                                bitmap = batchEntry.getBitmap();
                            } else {
                                if (defaultBitmap == null) {
                                    defaultBitmap = BitmapDecoder.decodeBitmap(LocationDisplayRuleManager.defaultMarkerIcon, 0, labelSize, labelSize, true);
                                }
                                bitmap = defaultBitmap;
                            }

                            for (int n = icons.size(); --n >= 0; ) {
                                DisplayRuleIcon dri = icons.get(n);
                                LocationDisplayRule rule = dynamicStore.getRule(dri.name);
                                if (rule == null) {
                                    continue;
                                }

                                int width = dri.width;
                                int height = dri.height;

                                // When even the default marker failed to decode, both 4096 and
                                // 2048 are cleared (6144 is their sum) and 2048 alone is set.
                                if (bitmap == null) {
                                    if (dbglog.isDeveloperMode()) {
                                        dbglog.LogW(LocationDisplayRule.logTag, "setDeferredIcon: bitmap is NULL");
                                    }
                                    rule.removeFlag(6144);
                                    rule.addFlag(2048);
                                    continue;
                                }

                                // A nonzero size, set only when the type had an image size, goes
                                // to setBitmapWithOffset; otherwise setBitmap is used with no
                                // size.
                                if (width != 0 && height != 0) {

                                    // Add the icon as an already scaled icon container to the LocationDisplayRule
                                    rule.getOrCreateIconInfo().setBitmapWithOffset(bitmap, width, height);

                                } else {
                                    // Add the icon as an normal non already scaled icon container to the LocationDisplayRule
                                    rule.getOrCreateIconInfo().setBitmap(bitmap);
                                }

                                // The reverse of the failure case above: 4096 set and 2048
                                // cleared.
                                rule.addFlag(4096);
                                rule.removeFlag(2048);

                            }
                        } else {
                            // Per-rule details are gathered only in developer mode, but foundError
                            // is set in every mode.
                            if (dbglog.isDeveloperMode()) {
                                if (errors == null) {
                                    errors = new StringBuilder();
                                }

                                int count = icons.size();
                                for (int m = 0; m < count; ++m) {

                                    errors.append("\nDisplayRule Name: ");
                                    errors.append(icons.get(m).name);
                                    errors.append(", URL: ").append(imageUrl);
                                }
                            }
                            foundError = true;
                        }
                    }
                    } finally {
                        lock.readLock().unlock();
                    }

                    if (cancelled.get()) {
                        return;
                    }
                }

                // The image provider's own error wins; otherwise a missing URL yields
                // IMAGEPROVIDER_MISSING_BITMAP_ERROR, with the details appended only in developer
                // mode, and full success passes null. A null collection with no provider error
                // also passes null.
                if (listener != null) {
                    MIError responseError = imageError;

                    if (responseError == null) {
                        String errorMessage = "MapControl: Error loading display rule icons";
                        if (dbglog.isDeveloperMode() && foundError && errors != null) {
                            errorMessage += errors;
                        }
                        responseError = !foundError ? null : new MIError(MIError.IMAGEPROVIDER_MISSING_BITMAP_ERROR, errorMessage);
                    }
                    listener.onResultReady(responseError);
                }
            });
        } else {
            // Having no URLs to load counts as success.
            if (listener != null) {
                listener.onResultReady(null);
            }
        }
    }

    /**
     * Returns what Utils.toList builds from the store's rules while the read lock is held.
     */
    final List<LocationDisplayRule> getAllRules() {
        lock.readLock().lock();

        List<LocationDisplayRule> rules = null;
        try {
            rules = Utils.toList(store.getRules());
        } finally {
            lock.readLock().unlock();
        }

        return rules;
    }

    /**
     * Builds the default rule on first use from store.defaultRule, wrapping it twice under the
     * same name, and stores it in store.selectedRule so later calls return that same object.
     */
    final LocationDisplayRule getDefaultRule() {
        lock.readLock().lock();

        LocationDisplayRule rule;
        try {
            rule = store.selectedRule;
            if (rule == null) {
                LocationDisplayRule defaultMasterRule = new LocationDisplayRule("sdk_default_displayrule", store.defaultRule);
                rule = new LocationDisplayRule("sdk_default_displayrule", defaultMasterRule);
                store.selectedRule = rule;
            }
        } finally {
            lock.readLock().unlock();
        }
        return rule;
    }

    final LocationDisplayRule getRule(String ruleName) {
        LocationDisplayRule rule = null;

        lock.readLock().lock();
        try {
            rule = store.getRule(ruleName);
        } finally {
            lock.readLock().unlock();
        }
        return rule;
    }

    /**
     * A null rule returns false; otherwise the rule manager is refreshed only when the dynamic
     * store's addRule returns true.
     */
    final boolean removeRule(LocationDisplayRule rule) {
        boolean removed;
        lock.writeLock().lock();

        try {
            LocationDisplayRuleManager ruleManager = store;
            //noinspection ConstantConditions
            if (rule == null) {
                removed = false;
            } else {
                DisplayRuleStore ruleStore = ruleManager.getDynamicRules();
                removed = ruleStore.addRule(rule);
                if (removed) {
                    ruleManager.refresh(true);
                }
            }
        } finally {
            lock.writeLock().unlock();
        }

        return removed;
    }

    /**
     * Delegates to addRules with true as the second argument, where addDisplayRules passes false.
     */
    final boolean removeRules(List<LocationDisplayRule> rules) {
        boolean removed = false;

        lock.writeLock().lock();
        try {
            LocationDisplayRuleManager ruleManager = store;
            removed = ruleManager.addRules(rules, true);

        } finally {
            lock.writeLock().unlock();
        }

        return removed;
    }

    static boolean isVisibleFlag(int flags) {
        return LocationDisplayRule.setDefaultLabelCharLimit(flags);
    }

    static boolean isIconFlag(int flags) {
        return LocationDisplayRule.setDefaultIconSize(flags);
    }

    /**
     * Keyed by location.parentId, so every location sharing a parentId resolves to the same rule
     * name, and a later assignment for that parentId replaces the earlier name.
     */
    final void assignRule(LocationDisplayRule rule, MPLocation location) {

        lock.writeLock().lock();
        try {
            String assignedRuleName = rule.getName();
            locationRuleNames.put(location.parentId, assignedRuleName);

            LocationDisplayRuleManager ruleManager = store;
            ruleManager.addRule(rule);

        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Expects a parentId, the key assignRule stores under.
     */
    final boolean hasLocationRule(int locationId) {
        lock.readLock().lock();
        try {
            String assignedRuleName = locationRuleNames.get(locationId);
            return (assignedRuleName != null);
        } finally {
            lock.readLock().unlock();
        }
    }

    final LocationDisplayRule getRuleForLocation(MPLocation location) {
        lock.readLock().lock();
        try {
            return findRule(location);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Callers must hold the lock. An assigned name is looked up in pending, then dynamic, then
     * static rules, and the first match wins.
     */
    private final LocationDisplayRule findRule(MPLocation location) {
        LocationDisplayRule selectedRule;
        String assignedRuleName = locationRuleNames.get(location.parentId);

        if (assignedRuleName != null) {

            selectedRule = store.getPendingRule(assignedRuleName);
            if (selectedRule == null) {
                DisplayRuleStore dynamicStore = store.getDynamicRules();
                selectedRule = dynamicStore.getRule(assignedRuleName);
                if (selectedRule == null) {
                    DisplayRuleStore defaultStore = store.staticRules;
                    selectedRule = defaultStore.getRule(assignedRuleName);
                }
            }

        } else if (location.hasDisplayRule()) {
            // Not looking up the locations rule by type name for this location - Location has its own rule set
            selectedRule = null;
        } else {
            // Look up the rule by the location's type
            String referenceId = location.getType();
            selectedRule = store.getRule(referenceId);
        }
        return selectedRule;
    }

    /**
     * Locations without a rule are left out rather than mapped to null; keys are location ids, so
     * two locations with the same id keep one entry.
     */
    final HashMap<String, LocationDisplayRule> getRulesForLocations(List<MPLocation> locations) {
        lock.readLock().lock();

        HashMap<String, LocationDisplayRule> result = null;
        try {
            result = new HashMap<>();
            for (MPLocation location : locations) {
                LocationDisplayRule rule = findRule(location);
                if (rule != null) {
                    result.put(location.id, rule);
                }
            }

        } finally {
            lock.readLock().unlock();
        }

        return result;
    }
}
