/*
 * Pairs a display rule name with the pixel size requested for its icon; a width and height of zero
 * mean no size was requested.
 */
package com.quadarix.mapssdk;

final class DisplayRuleIcon{
    String name;
    int height;
    int width;
    boolean scaled;

    DisplayRuleIcon(String name){
        this.name = name;
        height = 0;
        width = 0;
        scaled = false;
    }
};
