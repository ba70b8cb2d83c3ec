package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Class that manages a LocationDisplayRule collection.
 *
 */
final class LocationDisplayRuleManager
{
    /**
     * The tag is used as given. Other classes in the package use the same kind of short tag.
     */
    static final String TAG = "ak";

    static final int defaultMarkerIcon = R.drawable.misdk_default_marker;

    // Store for rules added as non-dynamic.
    DisplayRuleStore staticRules = new DisplayRuleStore();

    // Store for rules added as dynamic.
    DisplayRuleStore dynamicRules = null;

    // Store for rules added one at a time with addRule.
    DisplayRuleStore pendingRules = null;

    // Combination of the static and dynamic Display Rules as a list.
    List<LocationDisplayRule> rulesList = new ArrayList<>();

    // Combination of the static and dynamic Display Rules, keyed by lower case name.
    HashMap<String, LocationDisplayRule> rulesByName = new HashMap<>();

    /**
     * The lock is static, so every manager instance shares one read/write lock.
     */
    private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    /**
     * This is the lowest positive zoomLevelOn seen so far. It stays 13 until some rule supplies a
     * smaller positive value.
     */
    float minZoomLevel = 13.0f;

    /**
     * The dynamic store is created lazily. It is never null after the first call here or to
     * hasPendingChanges.
     */
    final DisplayRuleStore getDynamicRules()
    {
        if ( dynamicRules == null )
        {
            dynamicRules = new DisplayRuleStore();
        }
        return dynamicRules;
    }

    // Default rule used by the SDK.
    LocationDisplayRule defaultRule = new LocationDisplayRule.Builder("sdk_default_displayrule")
            .setVectorDrawableIcon( defaultMarkerIcon, 20, 20)
            .setVisible( true )
            .setZoomLevelOn( 18f )
            .build();

    LocationDisplayRule selectedRule = null;

    /**
     * The pending store is created lazily. Rules added through addRule go only here and are never
     * merged into rulesList or rulesByName.
     */
    private DisplayRuleStore getPendingRules()
    {
        if ( pendingRules == null )
        {
            pendingRules = new DisplayRuleStore();
        }
        return pendingRules;
    }

    // Gets the in memory DisplayRules.
    final List<LocationDisplayRule> getRules()
    {
        // Make sure any potential changes have been applied before the list is returned.
        refresh(true);
        try
        {
            rwLock.readLock().lock();
            // Lock acquired, obtain a copy of the list.
            return new ArrayList<>(rulesList);
        }
        finally
        {
            // Make sure to unlock, or else all other threads will stall.
            rwLock.readLock().unlock();
        }
    }

    /**
     * The lookup is case-insensitive because keys are stored lower-cased with Locale.ROOT. This
     * reads the combined map as last rebuilt.
     */
    final LocationDisplayRule getRule( String name )
    {
        return name != null ? rulesByName.get(name.toLowerCase(Locale.ROOT)) : null;
    }

    final LocationDisplayRule getPendingRule( String name )
    {
        return name != null ? getPendingRules().getRule(name) : null;
    }

    /**
     * Adds a collection of LocationDisplayRules.
     *
     * @param rules The collection of LocationDisplayRules to add.
     * @param dynamic When true, the rules go to the dynamic store, else to the static store.
     *
     * @return True if any rule was added.
     */
    final boolean addRules( List<LocationDisplayRule> rules, final boolean dynamic )
    {
        if ( rules == null || rules.isEmpty() )
        {
            return false;
        }

        boolean added = false;
        // Only the chosen store is marked dirty, and that store alone causes a rebuild.
        if ( dynamic )
        {
            added = getDynamicRules().addRules(rules);
        }
        else
        {
            added = staticRules.addRules(rules);
        }
        if ( added )
        {
            // Apply the changes while holding the write lock.
            refresh(true);
        }

        return added;
    }

    /**
     * Returns true only when the rule has a non-null name.
     */
    final boolean addRule( LocationDisplayRule rule )
    {
        if ( rule == null )
        {
            return false;
        }

        // Adds to the pending set.
        boolean added = getPendingRules().addRule(rule);
        if ( added )
        {
            // Apply the changes while holding the write lock.
            refresh(true);
        }

        return added;
    }

    /**
     * Does nothing unless the static or dynamic store is dirty. With lock false the rebuild runs
     * unguarded.
     */
    final void refresh( boolean lock )
    {
        if ( hasPendingChanges() )
        {
            if ( lock )
            {
                try
                {
                    rwLock.writeLock().lock();
                    // Lock is acquired here.
                    rebuildRuleList();
                    updateMinZoomLevel();
                }
                finally
                {
                    // Make sure to unlock, or else all other threads won't be able to acquire a lock, running into a dead lock!
                    rwLock.writeLock().unlock();
                }
            }
            else
            {
                rebuildRuleList();
                updateMinZoomLevel();
            }
        }
    }

    private boolean hasPendingChanges()
    {
        // Creates the dynamic store here too, because rebuildRuleList dereferences it without a
        // null check.
        if ( dynamicRules == null )
        {
            dynamicRules = new DisplayRuleStore();
        }
        return staticRules.dirty || dynamicRules.dirty;
    }

    private void rebuildRuleList()
    {
        // Clear and repopulate.
        rulesList.clear();

        rulesByName.clear();
        // Static rules have lowest priority, dynamic rules come last, overriding previous rules.
        rulesByName.putAll(staticRules.rulesByName);
        // With the same lower-cased name in both stores, the dynamic rule replaces the static one.
        rulesByName.putAll(dynamicRules.rulesByName);
        // The list order follows HashMap iteration, not the order the rules were added.
        rulesList.addAll(rulesByName.values());

        // Finally reset their dirty bits:
        staticRules.dirty = false;
        dynamicRules.dirty = false;
    }

    private void updateMinZoomLevel()
    {        
        // The search starts at 21. Only levels in the open range (0, 21) can lower it, so a rule
        // at 21 or above never changes minZoomLevel.
        float newLevel = 21.0f;

        boolean foundMax = false;

        // Calculate the lowest defined 'zoom level on' value that defines visibility for a LocationDisplayRule, e.g the zoom
        // level threshold above which a group of Locations gets turned on and shown on the map.
        for ( LocationDisplayRule rule : rulesList )
        {
            float level = rule.getZoomLevelOn();
            // Levels of zero or below count as unset and are skipped. For example, with levels {0,
            // 18, 16} the result is 16.
            if ( level < newLevel && level > 0 )
            {
                newLevel = level;
                foundMax = true;
            }
        }

        // If no rule qualifies, the previous minZoomLevel is kept rather than reset.
        if ( foundMax)
        {
            minZoomLevel = newLevel;
        }
    }
}
