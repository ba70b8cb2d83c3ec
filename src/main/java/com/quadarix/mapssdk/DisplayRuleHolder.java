package com.quadarix.mapssdk;

/**
 * Holds the display rule manager of one MapControl.
 */
final class DisplayRuleHolder {
    final DisplayRuleManager ruleManager;

    DisplayRuleHolder() {
        // Each holder makes its own manager, so rules are not shared between MapControls.
        this.ruleManager = new DisplayRuleManager();
    }
}
