/*
 * Callback that receives the index of the selected route leg.
 */
package com.quadarix.mapssdk;

public interface OnLegSelectedListener {
    void onLegSelected(int legIndex);
}
