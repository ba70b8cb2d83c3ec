package com.quadarix.mapssdk;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Class that backs a named LocationDisplayRule collection.
 *
 */
final class DisplayRuleStore
{
    static final String TAG = "al";

    HashMap<String, LocationDisplayRule> rulesByName = new HashMap<>();

    // When true, indicates that the store has been modified since the combined rule set was last rebuilt.
    boolean dirty;

    /**
     * The counter is static and shared by all stores. It is not synchronized.
     */
    private static int idCounter = 0;

    /**
     * Clearing also resets dirty, so a cleared store does not by itself trigger a rebuild.
     */
    public final void clear()
    {
        rulesByName.clear();
        dirty = false;
    }

    final LocationDisplayRule getRule( String name )
    {
        return name != null ? rulesByName.get(name.toLowerCase(Locale.ROOT)) : null;
    }

    /**
     * Adds a new rule into the collection.
     *
     * @param rule    The LocationDisplayRule to add to the store.
     */
    final boolean addRule(LocationDisplayRule rule)
    {
        if ( rule == null )
        {
            return false;
        }

        String ruleName = rule.getName();
        if ( ruleName != null )
        {
            // Keeps any cluster id the rule already has. Only rules without one get a fresh id.
            if ( !rule.hasClusterId() )
            {
                rule.clusterId = nextId();
            }
            // Keys are lower-cased, so "Room" and "room" replace each other and the last one added
            // wins.
            rulesByName.put(ruleName.toLowerCase(Locale.ROOT), rule);
            dirty = true;
            return true;
        }
        return false;
    }

    /**
     * Adds a collection of new rules into the store.
     *
     * @param rules   List of LocationDisplayRule to add to the store.
     *
     * @return True if any rule was successfully added to the collection.
     */
    final boolean addRules(List<LocationDisplayRule> rules)
    {
        if ( rules == null )
        {
            return false;
        }
        // An empty list returns false and leaves dirty unchanged.
        if ( !rules.isEmpty() )
        {
            boolean rulesAdded = false;
            for (LocationDisplayRule rule : rules)
            {
                if (addRule(rule))
                {
                    rulesAdded = true;
                }
            }

            if (rulesAdded)
            {
                // Mark as dirty as some data has been added.
                dirty = true;
                return true;
            }
        }
        return false;
    }

    static int nextId()
    {
        // After Integer.MAX_VALUE the counter wraps to 1, so 0 is never handed out. Ids can repeat
        // after wrapping.
        if ( idCounter == Integer.MAX_VALUE )
        {
            idCounter = 0;
        }
        return ++idCounter;
    }
}
