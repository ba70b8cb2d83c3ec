/*
 * Callback receiving a list of Boolean results or an MIError.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.errors.MIError;

import java.util.List;

interface OnDirectionContainsResultListener {
    void onContainsResult(List<Boolean> contained, MIError error);
}
